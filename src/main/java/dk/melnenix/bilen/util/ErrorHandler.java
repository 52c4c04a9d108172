/*
 * Static helpers that show fixed-text alert dialogs for network, parse and general errors. Each
 * helper sends the user's button choice to a small callback interface. Callers may pass null for
 * the listener, and the dialog then just closes with no callback.
 */
package dk.melnenix.bilen.util;

import android.app.Activity;

import dk.taltaren.widgets.dialogs.alert.NBasicAlertDialog;

public class ErrorHandler {

	/**
	 * Shows a Retry/Cancel dialog. The left button (Retry) calls onRetry, and the right button
	 * (Cancel) calls onCancel.
	 */
	public static void onAPIConnectionError(final Activity mActivity, final OnRetryDialogListener mOnRetryDialog)
	{
		new NBasicAlertDialog(
				mActivity,
				"Error with internet",
				null,
				"Retry",
				"Cancel",
				false,
				new NBasicAlertDialog.NBasicAlertDialogListener()
				{
					// The fourth constructor argument, "Cancel", labels the right button, so this
					// branch is the cancel path.
					@Override
					public void onRightBtnClicked()
					{
						if (mOnRetryDialog != null)
							mOnRetryDialog.onCancel();
					}

					@Override
					public void onLeftBtnClicked()
					{
						if (mOnRetryDialog != null)
							mOnRetryDialog.onRetry();
					}

				}).show();
	}

	/**
	 * Shows a single "Ok" dialog. It is built with exactly the same arguments as onRandomError, so
	 * the user sees the same thing for both.
	 */
	public static void onAPIParseError(final Activity mActivity, final OnOkDialogListener mOnOkDialogListener)
	{
		new NBasicAlertDialog(
				mActivity,
				"An error occurred",
				null,
				"Ok",
				null,
				true,
				new NBasicAlertDialog.NBasicAlertDialogListener()
				{

					// No right-button label is passed, so this handler is left empty.
					@Override
					public void onRightBtnClicked()
					{

					}

					@Override
					public void onLeftBtnClicked()
					{
						if (mOnOkDialogListener != null)
							mOnOkDialogListener.onOk();
					}
				}).show();
	}

	/**
	 * Kept apart from onAPIParseError so callers can tell the two failure sources apart, even
	 * though both dialogs look the same.
	 */
	public static void onRandomError(final Activity mActivity, final OnOkDialogListener mOnOkDialogListener)
	{
		new NBasicAlertDialog(
				mActivity,
				"An error occurred",
				null,
				"Ok",
				null,
				true,
				new NBasicAlertDialog.NBasicAlertDialogListener()
				{

					@Override
					public void onRightBtnClicked()
					{

					}

					@Override
					public void onLeftBtnClicked()
					{
						if (mOnOkDialogListener != null)
							mOnOkDialogListener.onOk();
					}
				}).show();
	}

	public static interface OnOkDialogListener
	{
		public void onOk();
	}

	public static interface OnRetryDialogListener
	{
		public void onRetry();
		public void onCancel();
	}

}
