/*
 * Callback contract for JSON posts, receiving the parsed object, a status code and an error
 * message.
 */
package midetec.project.nostra.Service;

import org.json.JSONObject;

public interface CallServicePostListener {
	public void onSuccess(JSONObject result, int code, String error);
	public void onError(JSONObject result, int code, String error);
	public void onNetworkError();
}
