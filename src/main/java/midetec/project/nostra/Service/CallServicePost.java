/*
 * Posts a UTF-8 JSON body on a background thread and delivers the reply, parsed as a JSONObject,
 * to a CallServicePostListener on the main thread. doInBackground stores the raw reply text in
 * result, or the exception message in error. onPostExecute then calls getResult, which can gunzip
 * the text through UtilApp and then parses it, before calling onSuccess or onError. code is never
 * changed from 1, and the listener is called with no null check, so it must be non-null.
 */
package midetec.project.nostra.Service;

import android.content.Context;
import android.os.AsyncTask;

import midetec.project.nostra.Utils.UtilApp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class CallServicePost extends AsyncTask<String, Void, Boolean> {
	/**
	 * Stays null unless a reply was read, which getResult relies on.
	 */
	String result;
	/**
	 * Only the three-argument constructor sets this flag; otherwise the reply is parsed as plain
	 * text.
	 */
	private boolean isGzip 							= false;
	private CallServicePostListener mListener 			= null;
	String error 									= "";
	int code 										= 1;
	String body 									= "";
	public CallServicePost(CallServicePostListener listener, Context context, String data) {
		mListener 	= listener;
		body 		= data;
	}
	
	public CallServicePost(CallServicePostListener listener, String data, boolean gzip) {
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
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestProperty ("content-type", "application/json; charset=utf-8");
			// Connecting before getOutputStream fixes the request method and headers before the
			// body is sent.
			conn.connect();

			OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(body);

			writer.flush();
			// Closing the writer completes the request body, which must happen before
			// getInputStream waits for the reply.
			writer.close();
			os.close();

			InputStream	is = conn.getInputStream();

			BufferedReader bin = new BufferedReader(new InputStreamReader(is));
			StringBuffer sb = new StringBuffer();
			String inStr = null;
			while ((inStr = bin.readLine()) != null) {
				sb.append(inStr);
			}
			inStr = sb.toString();
			result = inStr;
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
	
	/**
	 * Never returns null: a missing or unparseable reply gives an empty JSONObject, and a parse
	 * failure also replaces error with the parser's message. Decompression overwrites result with
	 * the expanded text.
	 */
	public JSONObject getResult() {
		JSONObject jsonOutput = new JSONObject();
		if (result != null) {
			// An empty reply skips decompression, but new JSONObject("") then throws, so the
			// caller gets an empty object.
			if (isGzip && result.length() > 0) {
				try {
					result = UtilApp.deCompressGZipText(result);
				} catch (IOException e) {
					e.printStackTrace();
					error = e.getMessage();
				}
			}
			try {
				jsonOutput = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
				error = e.getMessage();
			}
		}
		return jsonOutput;
	}
	
	@Override
	protected void onPostExecute(Boolean result) { 
		// On failure result is still null, so onError receives an empty JSONObject along with the
		// exception message.
		if (result) {
			mListener.onSuccess(getResult(), code, error);
		} else {
			mListener.onError(getResult(), code, error);
		}
	}
}
