package dk.taltaren.tasks;

import android.os.AsyncTask;

import dk.taltaren.utils.NLog;

/**
 * Base of the web service tasks: runs a call in the background and hands its response code to
 * onPostExecute.
 */
public abstract class NAsync extends AsyncTask<String, Void, Integer>
{
	/**
	 * Fixed to NAsync, so every subclass logs under this tag with its own class name in the text.
	 */
	private String TAG = NAsync.class.getSimpleName();

	@Override
	protected void onPreExecute()
	{
		NLog.d(TAG, getClass().getSimpleName() + " started");
	}

	@Override
	protected void onCancelled()
	{
		NLog.d(TAG, getClass().getSimpleName() + " cancelled");
	}

	/**
	 * Empty because the progress type is Void.
	 */
	@Override
	protected void onProgressUpdate(Void... values)
	{
	}
}
