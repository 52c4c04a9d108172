/*
 * A non-cancellable, centred dialog with a title, a message and two buttons. It shows itself as
 * soon as it is constructed. The left button dismisses and then calls onLeftBtnClicked, and the
 * close icon calls it without dismissing. The right button sets tryAgain before dismissing, so
 * onDismiss calls onRightBtnClicked. The listener is called with no null check and must be
 * supplied.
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
import dk.taltaren.widgets.dialogs.alert.NBasicAlertDialog;

public class TwoButtonsDialog extends NDialog implements DialogInterface.OnDismissListener
{

	private String TAG = TwoButtonsDialog.class.getSimpleName();

	private NBasicAlertDialog.NBasicAlertDialogListener mOnNPickDialogListener2;
	/**
	 * Tells onDismiss that the right button caused the dismissal. It is set only by the right
	 * button's handler.
	 */
	private boolean tryAgain = false;
	private Activity mActivity;

	/**
	 * Construction wires the dismiss listener before show(), so no dismissal can happen before
	 * onDismiss is in place.
	 */
	public TwoButtonsDialog(Activity mActivity, String header, String content, String leftbutton, String rightbutton, final NBasicAlertDialog.NBasicAlertDialogListener mOnNPickDialogListener2)
	{
		super(mActivity, R.style.Dialog_Fullscreen);
		this.mActivity = mActivity;
		this.mOnNPickDialogListener2 = mOnNPickDialogListener2;

		setOnDismissListener(this);
		setDialog(header, content, leftbutton, rightbutton);
		show();

	}

	private void setDialog(String header, String content, String leftbutton, String rightbutton)
	{

		setContentView(R.layout.dialog_two_button);

		// Width is 70% of the screen, truncated; for example, 720 px gives 504 px.
		getWindow().setLayout((int) (NScreenParameters.screenWidth * 0.7f), LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.CENTER);
		setCancelable(false); // disable buttons when on this screen
		setCanceledOnTouchOutside(false);
		// Links ButtonElements.
		final Button leftBtn = (Button) findViewById(R.id.left_btn);
		final Button rightBtn = (Button) findViewById(R.id.right_btn);
		final ImageButton closeBtn = (ImageButton) findViewById(R.id.close_btn);

		TextView titleTv = (TextView) findViewById(R.id.title_tv);
		TextView contentTv = (TextView) findViewById(R.id.content_tv);

		// header must not be null, and its upper-case form uses the default locale.
		titleTv.setText(header.toUpperCase());
		contentTv.setText(content);
		leftBtn.setText(leftbutton);
		rightBtn.setText(rightbutton);
		// Same result as the left button but without dismissing, so the listener must close the
		// dialog if needed.
		closeBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				mOnNPickDialogListener2.onLeftBtnClicked();
			}
		});

		leftBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// tryAgain is still false here, so the onDismiss that follows makes no call and
				// onLeftBtnClicked is reported once.
				dismiss();
				mOnNPickDialogListener2.onLeftBtnClicked();
			}
		});

		rightBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// This must be set before dismiss(); otherwise onDismiss would see false and the
				// right-button callback would be lost.
				tryAgain = true;
				dismiss();
			}
		});

		// Setting the fonts.
		App.setFont('r', titleTv, contentTv, leftBtn, rightBtn);


	}

	/**
	 * Only passes the call on to NDialog; the dismiss listener then runs onDismiss.
	 */
	public void dismiss()
	{
		super.dismiss();
	}

	/**
	 * Turns a dismissal caused by the right button into onRightBtnClicked. Every other dismissal
	 * makes no callback here.
	 */
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		if(tryAgain)
		{
			mOnNPickDialogListener2.onRightBtnClicked();
		}
	}
}
