package dk.taltaren.webservice.models;

/**
 * Result callbacks of a web service task, called on the main thread.
 */
public interface NApiAsyncListener
{
	public void onSuccess(int responseCode);

	public void onError(int responseCode);

	public void onConnectionError(int responseCode);

	/**
	 * Called after whichever of the other three ran.
	 */
	public void onAlways();
}
