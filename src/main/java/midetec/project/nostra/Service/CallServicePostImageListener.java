/*
 * Callback contract for image posts, receiving the decoded bitmap, a status code and an error
 * message.
 */
package midetec.project.nostra.Service;

import android.graphics.Bitmap;

public interface CallServicePostImageListener {
	public void onSuccess(Bitmap result, int code, String error);
	public void onError(Bitmap result, int code, String error);
	public void onNetworkError();
}
