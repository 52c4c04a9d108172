/*
 * Works out how many degrees an image at a Uri is rotated. For "content" Uris it reads the
 * MediaStore orientation column, and for "file" Uris it reads the EXIF orientation tag. Other
 * schemes, empty queries and EXIF read failures all yield 0.
 */
package dk.melnenix.bilen.util;

import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import dk.taltaren.utils.NLog;

import java.io.IOException;

public class Rotator 
{
	
	final static String TAG = Rotator.class.getSimpleName();

    /**
     * Returns 0, 90, 180 or 270 for file Uris. For content Uris it returns whatever integer the
     * orientation column holds, as a float.
     */
    public static float rotationForImage(Context context, Uri uri) 
    {
    	try
    	{
            NLog.d(TAG, "rotationForImage1 " + uri);

    		NLog.d(TAG, "rotationForImage2 " + uri.getScheme());
	        if (uri.getScheme().equals("content")) 
	        {
                String[] projection = { MediaStore.Images.ImageColumns.ORIENTATION };
                // The projection asks only for the orientation column, so index 0 in getInt refers
                // to it.
                Cursor c = context.getContentResolver().query(uri, projection, null, null, null);
                if (c != null) {
                    try {
                        if (c.moveToFirst()) {
                            return c.getInt(0);
                        }
                    } finally {
                        // The finally block closes the cursor even when the value is returned from
                        // inside the try.
                        c.close();
                    }
                }
	        } 
	        else if(uri.getScheme().equals("file")) 
	        {
        		// If the EXIF tag is absent it defaults to ORIENTATION_NORMAL, which
        		// exifOrientationToDegrees maps to 0.
        		return (int)exifOrientationToDegrees(new ExifInterface(uri.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
	        }
	        // This is reached for schemes other than "content" and "file", a null cursor, or a
	        // cursor with no rows.
	        return 0;
    	}
    	catch(IOException e)
    	{
    		NLog.d(TAG, "Error checking exif");
    		return 0;
    	}
    }
    
    /**
     * Maps only the three pure rotation codes. For example, ORIENTATION_ROTATE_270 becomes 270,
     * while mirrored or transposed codes fall through to 0.
     */
    private static float exifOrientationToDegrees(int exifOrientation) {
        if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
}
	
}
