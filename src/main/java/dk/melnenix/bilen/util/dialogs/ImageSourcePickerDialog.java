/*
 * A dialog fragment offering two choices: take a photo with the camera or pick one from the phone.
 * It inflates a custom layout, sets translated texts from App.data.translation, and applies the
 * app font. Tapping either option closes the dialog and then calls the matching method on the
 * listener set through setListener.
 */
package dk.melnenix.bilen.util.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import dk.melnenix.bilen.App;
import dk.melnenix.bilen.R;

public class ImageSourcePickerDialog extends DialogFragment
{
	private final static String TAG = ImageSourcePickerDialog.class.getSimpleName();
	/**
	 * This is a plain field, not saved in the fragment's arguments. After the system recreates the
	 * fragment it is null until setListener is called again, and clicks then only dismiss.
	 */
	OnSourcePickedListener listener;
	
	/**
	 * Must be called before the user taps an option; otherwise the choice is silently dropped.
	 */
	public void setListener(OnSourcePickedListener listener)
	{
		this.listener = listener;
	}

	@SuppressLint("NewApi")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
	    // Use the Builder class for convenient dialog construction
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    // Inflated with a null root, so the layout gets its size from the AlertDialog once it is
	    // set as the view below.
	    View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_image_source_picker, null);
	    builder.setView(dialogView);

	    // The views are looked up through dialogView rather than the dialog, so wiring them after
	    // create() still works.
	    Dialog dialog = builder.create();

	    TextView cameraTv = (TextView) dialogView.findViewById(R.id.dialog_image_picker_camera_tv);
	    cameraTv.setText(App.data.translation.takePhoto);
	    cameraTv.setOnClickListener(new View.OnClickListener() 
	    {
			
			@Override
			public void onClick(View v) 
			{
				// The dialog is dismissed first, so the listener can open the camera or picker
				// without this dialog still on screen.
				dismiss();
				if(listener != null)
					listener.onSourceCamera();
				
			}
		});
	    
	    TextView phoneTv = (TextView) dialogView.findViewById(R.id.dialog_image_picker_pick_tv);
	    phoneTv.setText(App.data.translation.pickPhoto);
	    phoneTv.setOnClickListener(new View.OnClickListener() 
	    {
			
			@Override
			public void onClick(View v) 
			{
				dismiss();
				if(listener != null)
					listener.onSourcePhone();
				
			}
		});
	    
	    // Applies one font to both option labels in a single call.
	    App.setFont('r', phoneTv, cameraTv);
	    return dialog;
	}

	
	public interface OnSourcePickedListener
	{
		public void onSourceCamera();
		public void onSourcePhone();
	}
}
