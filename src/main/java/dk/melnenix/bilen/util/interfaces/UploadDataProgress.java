/*
 * Callback interface with one method that receives an integer progress value.
 */
package dk.melnenix.bilen.util.interfaces;

public interface UploadDataProgress {
	public void progress(int progress);
}
