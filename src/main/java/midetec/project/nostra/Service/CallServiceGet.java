/*
 * Runs an HTTP GET on a background thread and passes the response body, or the exception message,
 * to a callback on the main thread. doInBackground fills the shared result field and returns a
 * success flag, and onPostExecute reads that field to choose between onSuccess and onError. Only
 * the first URL passed to execute is used.
 */
package midetec.project.nostra.Service;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class CallServiceGet extends AsyncTask<String, Void, Boolean> {
	
	private CallServiceListener mListener = null;
	/**
	 * Written by doInBackground with the body on success or the exception message on failure, then
	 * read by onPostExecute; the message can be null.
	 */
	private String result = "";
	
	public interface CallServiceListener {
		public void onSuccess(String result);
		public void onError(String reult);
	}
	
	public CallServiceGet(CallServiceListener listener) {
		mListener = listener;
		result = "";
	}
	
	public CallServiceGet(CallServiceListener listener, String json) {
		mListener = listener;
		result = "";
	}
	@Override
	protected void onPostExecute(Boolean result) { 
		// The Boolean parameter hides the field, so this.result is needed to reach the response
		// text.
		if (result) {
			if (mListener != null) {
				mListener.onSuccess(this.result);
			}
		} else if (mListener != null) {
			mListener.onError(this.result);
		}
	}
	
	@Override
	protected Boolean doInBackground(String... url) {
		boolean flag = true;
		try {
			URL 				myUrl 	= new URL(url[0]);
			HttpURLConnection 	conn 	= (HttpURLConnection) myUrl.openConnection();
			conn.setReadTimeout(15000);
			conn.setConnectTimeout(15000);
			conn.setRequestMethod("GET");
			conn.connect();
			
			InputStream		is 		= conn.getInputStream();	
			BufferedReader 	bin 	= new BufferedReader(new InputStreamReader(is));
			StringBuffer 	sb 		= new StringBuffer();
			String 			inStr 	= null;
			// readLine drops line terminators, so a body of "a\nb" is delivered as "ab".
			while ((inStr = bin.readLine()) != null) {
				sb.append(inStr);
			}
			inStr 	= sb.toString();
			result 	= inStr;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			flag 	= false;
			result 	= e.getMessage();
		} catch (ProtocolException e) {
			e.printStackTrace();
			flag 	= false;
			result 	= e.getMessage();
		} catch (IOException e) {
			e.printStackTrace();
			flag 	= false;
			result 	= e.getMessage();
		}
		return flag;
	}
}
