/*
 * Posts a body on a background thread, decodes the reply bytes as a Bitmap, and hands that bitmap,
 * along with the code and error fields, to a CallServicePostImageListener on the main thread.
 * doInBackground sets result or error, and onPostExecute reads them back through getResult. code
 * stays 1, and the listener must be non-null because it is called without a check.
 */
package midetec.project.nostra.Service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class CallServicePostImage extends AsyncTask<String, Void, Boolean> {
	Bitmap result;
	private boolean isGzip 										= false;
	private CallServicePostImageListener mListener 				= null;
	String error 												= "";
	int code 													= 1;
	String body 												= "";
	public CallServicePostImage(CallServicePostImageListener listener, Context context, String data) {
		mListener 	= listener;
		body 		= data;
	}
	
	public CallServicePostImage(CallServicePostImageListener listener, String data, boolean gzip) {
		mListener 	= listener;
		body 		= data;
		isGzip 		= gzip;
	}
	
	@Override
	protected Boolean doInBackground(String... url) {
		boolean flag = true;
		try {
			URL myUrl = new URL(url[0]);
			HttpURLConnection conn = (HttpURLConnection) myUrl.openConnection();
			conn.setReadTimeout(30000);
			conn.setConnectTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// Unlike the JSON post, this content type names no charset, although the body is still
			// written as UTF-8.
			conn.setRequestProperty ("content-type", "application/json;");
			conn.connect();

			OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(body);

			writer.flush();
			writer.close();
			os.close();

			InputStream	is = conn.getInputStream();
			// decodeStream returns null when the bytes are not an image, and flag stays true, so
			// onSuccess can receive a null bitmap.
			result = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
		} catch (MalformedURLException e) {
			error = e.getMessage();
			flag = false;
		} catch (ProtocolException e) {
			error = e.getMessage();
			flag = false;
		} catch (IOException e) {
			error = e.getMessage();
			flag = false;
		}
		return flag;
	}
	
	public Bitmap getResult() {
		return result;
	}
	
	@Override
	protected void onPostExecute(Boolean result) { 
		// After any caught exception result is still null, so onError always gets a null bitmap
		// with the message.
		if (result) {
			mListener.onSuccess(getResult(), code, error);
		} else {
			mListener.onError(getResult(), code, error);
		}
	}
}
