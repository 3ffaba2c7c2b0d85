/*
 * Performs a JSON POST synchronously inside the constructor, so the caller's thread blocks for up
 * to the 30-second connect and read timeouts and should not be the main thread. The constructor
 * leaves the raw reply in result or the exception message in error. The caller then reads the
 * reply through getResult or getResultArray, which can gunzip the text through UtilApp before
 * parsing. Unlike the AsyncTask classes, a failed request makes both getters return null rather
 * than an empty container.
 */
package midetec.project.nostra.Service;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallServicePostNotTask {
	String result 			= null;
	String error 			= "";
	int code 				= 1;
	private boolean mIsGzipOutput = false;
	
	public CallServicePostNotTask(String data, String url) {
		doInBackground(url, data);
	}
	
	public CallServicePostNotTask(String data, String url, boolean gzipOutput) {
		mIsGzipOutput = gzipOutput;
		doInBackground(url, data);
	}
	
	/**
	 * Runs on the caller's thread despite its name, and the constructors discard the returned
	 * flag, so callers detect failure only through a null getter result.
	 */
	protected Boolean doInBackground(String myurl, String data) {
		boolean flag = true;
		try {
			URL url = new URL(myurl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(30000);
			conn.setConnectTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty ("content-type", "application/json; charset=utf-8");
			conn.connect();
			
			OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(data);

			writer.flush();
			writer.close();
			os.close();

			InputStream	is = conn.getInputStream();

			BufferedReader bin = new BufferedReader(new InputStreamReader(is));
			StringBuffer sb = new StringBuffer();
			String inStr = null;
			// Lines are joined without separators, so a line break inside a JSON string value
			// would be lost.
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
		
	
	public JSONObject getResult() {
		JSONObject jsonOutput = new JSONObject();
		if (result != null) {
			// An empty reply is not decompressed; the parse below then fails and an empty object
			// is returned.
			if (mIsGzipOutput && result.length() > 0) {
				try {
					result = UtilApp.deCompressGZipText(result);
				} catch (IOException e) {
					e.printStackTrace();
					error = e.getMessage();
				}
			}
			// A reply that cannot be parsed gives an empty JSONObject, not null, and records the
			// parser message in error.
			try {
				jsonOutput = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
				error = e.getMessage();
			}
		} else {
			// Null here means the request itself failed, which lets callers tell it apart from a
			// bad reply.
			jsonOutput = null;
		}
		return jsonOutput;
	}
	
	/**
	 * Works like getResult but expects a top-level JSON array, so an object reply yields an empty
	 * JSONArray.
	 */
	public JSONArray getResultArray() {
		JSONArray jsonOutput = new JSONArray();
		if (result != null) {
			if (mIsGzipOutput && result.length() > 0) {
				try {
					result = UtilApp.deCompressGZipText(result);
				} catch (IOException e) {
					e.printStackTrace();
					error = e.getMessage();
				}
			}
			try {
				jsonOutput = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
				error = e.getMessage();
			}
		} else {
			// As in getResult, null is returned only when no reply was read.
			jsonOutput = null;
		}
		return jsonOutput;
	}
}
