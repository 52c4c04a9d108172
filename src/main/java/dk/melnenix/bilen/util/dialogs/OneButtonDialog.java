/*
 * A non-cancellable, centred dialog with a title, a message and one button. It shows itself as
 * soon as it is constructed. The main button dismisses the dialog and then calls onOk, while the
 * close icon calls onOk without dismissing. A dismiss listener on the dialog itself calls onOk
 * again only when tryAgain is true.
 */
package dk.melnenix.bilen.util.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import dk.melnenix.bilen.App;
import dk.melnenix.bilen.R;
import dk.taltaren.controllers.NScreenParameters;
import dk.taltaren.widgets.dialogs.NDialog;
import dk.taltaren.widgets.dialogs.NPickSpannedDialog1;

public class OneButtonDialog extends NDialog implements DialogInterface.OnDismissListener
{

	private String TAG = OneButtonDialog.class.getSimpleName();

	private NPickSpannedDialog1.OnNPickSpannedDialogListener1 mOnNPickDialogListener1;
	/**
	 * Read by onDismiss to decide whether dismissal also reports onOk. Nothing in this class sets
	 * it to true.
	 */
	private boolean tryAgain = false;

	/**
	 * Construction also calls show(), so the activity must be in a state that allows showing a
	 * dialog. The listener may be null.
	 */
	public OneButtonDialog(Activity mActivity, String header, String content, String leftbutton, NPickSpannedDialog1.OnNPickSpannedDialogListener1 mOnNPickDialogListener)
	{
		super(mActivity, R.style.Dialog_Fullscreen_Dimmed);
		this.mOnNPickDialogListener1 = mOnNPickDialogListener;

		setOnDismissListener(this);
		setDialog(header, content, leftbutton);
		show();

	}

	private void setDialog(String header, String content, String leftbutton)
	{

		setContentView(R.layout.dialog_one_button);

		// Width is 70% of the screen, truncated to whole pixels; for example, 1080 px gives 756
		// px. Height wraps the content.
		getWindow().setLayout((int) (NScreenParameters.screenWidth * 0.7f), LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.CENTER);
		// With both cancel paths off, the dialog closes only through dismiss(), so each close
		// passes through one of the handlers below.
		setCancelable(false); // disable buttons when on this screen
		setCanceledOnTouchOutside(false);
		// Links ButtonElements.
		final Button leftBtn = (Button) findViewById(R.id.left_btn);
		final ImageButton closeBtn = (ImageButton) findViewById(R.id.close_btn);

		TextView titleTv = (TextView) findViewById(R.id.title_tv);
		TextView contentTv = (TextView) findViewById(R.id.content_tv);

		// header must not be null, and it is shown in upper case using the default locale.
		titleTv.setText(header.toUpperCase());
		contentTv.setText(content);
		leftBtn.setText(leftbutton);
		// The close icon reports onOk but does not dismiss, so the listener decides whether the
		// dialog goes away.
		closeBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (mOnNPickDialogListener1 != null)
					mOnNPickDialogListener1.onOk();
			}
		});

		leftBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Dismissing before the callback means onDismiss has already run when onOk is
				// called.
				dismiss();

				if (mOnNPickDialogListener1 != null)
					mOnNPickDialogListener1.onOk();
			}
		});


		// Setting the fonts.
		App.setFont('r', titleTv, contentTv, leftBtn);


	}

	/**
	 * Only passes the call on to NDialog; the dismiss listener then runs onDismiss.
	 */
	public void dismiss()
	{
		super.dismiss();
	}

	/**
	 * Runs on every dismissal, but with tryAgain false it makes no callback, so the left button's
	 * onOk is not repeated here.
	 */
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		if(tryAgain)
		{
			if(mOnNPickDialogListener1 != null)
				mOnNPickDialogListener1.onOk();
		}
	}
}
