/*
 * Static helpers used across the app: stream-to-text and file download, alert dialogs whose button
 * choice is stored in one shared static flag, a signed base-32 codec that decodes compressed
 * geometry strings into map points, distance and unit text formatting, bitmap loading with EXIF
 * rotation and watermarking, and device queries for network state, IP, IMEI, screen metrics and
 * version name. The class holds no instance state; its static fields cache display metrics, the
 * telephony service and the last IMEI, and keep the dialog result. Several methods catch their own
 * exceptions and hand them to WriteException, which saves a stack trace file on external storage
 * when it is mounted.
 */
package midetec.project.nostra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.TextView;

import com.esri.core.geometry.Point;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Util
{

	/**
	 * Convert InputStream to String
	 * 
	 * @param is
	 * @return string InputStream
	 */
	public static String convertStreamToString(InputStream is)
	{
		// Decodes with the platform default charset and rebuilds the text line by line, so any
		// line ending becomes \n and the result ends with \n whenever at least one line was read.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try
		{
			while ((line = reader.readLine()) != null)
			{
				sb.append(line + "\n");
			}
		}
		catch (IOException e)
		{
			// A read error is only printed; the text gathered so far is still returned.
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// The caller's stream is closed here in every case, including after a read error.
				is.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Saves what the URL serves into the file, as the picture caches keep it. The file appears only
	 * when the download is whole, so a broken one is fetched again next time.
	 */
	public static void downloadToFile(URL url, File file) throws IOException
	{
		// Bytes go first into a sibling file with a .part suffix (photo.jpg becomes
		// photo.jpg.part), which is overwritten if one is left from an earlier try.
		File part = new File(file.getPath() + ".part");
		InputStream input = new BufferedInputStream(url.openStream());
		OutputStream output = new FileOutputStream(part);

		// Copies in chunks of up to 50000 bytes until read reports end of stream with -1.
		byte[] data = new byte[50000];
		int count;
		while ((count = input.read(data)) != -1)
		{
			output.write(data, 0, count);
		}

		output.flush();
		output.close();
		input.close();
		// Only after every chunk is written and both streams are closed does the partial file take
		// the target name.
		part.renameTo(file);
	}

	/**
	 * Show confirm dialog.
	 * 
	 * @param context
	 * @param msg
	 * @param Ok
	 * @return dialog
	 */
	public static AlertDialog ConfirmDialog(Context context, String msg, String Ok)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// Not cancelable and with a single button, so the dialog closes only through OK, which
		// sets the shared result to true.
		builder.setMessage(msg).setCancelable(false)
			.setPositiveButton(Ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					setDialogResult(true);
				}
			});

		return builder.create();
	}

	/**
	 * Showing a dialog does not reset the flag, so a read before any click returns whatever an
	 * earlier dialog left.
	 */
	public static boolean getDialogResult()
	{
		return _dialogResult;
	}

	public static void setDialogResult(boolean value)
	{
		_dialogResult = value;
	}

	/**
	 * Show ask dialog.
	 * 
	 * @param context
	 * @param msg
	 * @param Ok
	 * @param Cancel
	 * @return dialog
	 */
	public static AlertDialog AskDialog(Context context, String msg, String Ok, String Cancel)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg);

		// Positive stores true and negative false; the choice is read later through
		// getDialogResult. setCancelable is not called, so dismissing with back leaves the flag
		// unchanged.
		builder.setPositiveButton(Ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				setDialogResult(true);
			}
		});
		builder.setNegativeButton(Cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				setDialogResult(false);
			}
		});
		builder.create();

		return builder.create();
	}

	/**
	 * Decompresses a compressed geometry string into a list of points
	 * 
	 * @param compressedGeometry
	 * @return points
	 */
	public static ArrayList<Point> decompressedGeometry(String compressedGeometry)
	{
		// Input is a run of tokens, each a + or - followed by base-32 digits; characters before
		// the first sign are skipped. The first token is the divisor and the rest are x,y deltas
		// summed onto the previous point.
		ArrayList<Point> positions = new ArrayList<Point>();
		double prevDiffX = 0;
		double prevDiffY = 0;

		int len = compressedGeometry.length();

		boolean foundSign = false;
		char c;
		StringBuilder builder = null;

		ArrayList<Integer> subInt = new ArrayList<Integer>();

		for (int i = 0; i < len; i++)
		{
			c = compressedGeometry.charAt(i);
			// A sign closes the token being built and starts a new one that keeps the sign as its
			// first character.
			if (c == PLUS || c == MINUS)
			{
				if (foundSign)
				{
					// Calculate value
					subInt.add(fromSignBase32(builder.toString()));
				}
				foundSign = true;
				builder = new StringBuilder();
				builder.append(compressedGeometry.charAt(i));
			}
			else if (foundSign)
			{
				builder.append(compressedGeometry.charAt(i));
			}
		}

		// The last token has no following sign, so it is flushed after the loop.
		if (foundSign)
		{
			subInt.add(fromSignBase32(builder.toString()));
		}

		if (subInt.size() > 0)
		{
			// The first value is the precision coefficient
			int coefficient = subInt.get(0);
			double diffX = 0;
			double diffY = 0;
			Point pos = null;

			// Worked example: +a+k+a+1+1 gives coefficient 10, then deltas (20,10) and (1,1);
			// running sums (20,10) and (21,11) become points (2.0,1.0) and (2.1,1.1).
			for (int i = 1, size = subInt.size(); i < size; i += 2)
			{
				diffX = subInt.get(i) + prevDiffX;
				// An odd trailing value gets a y delta of 0, so that point repeats the previous y.
				diffY = (i + 1 < size) ? subInt.get(i + 1) : 0;
				diffY += prevDiffY;

				pos = new Point(0, 0);
				pos.setX(diffX / ((double) coefficient));
				pos.setY(diffY / ((double) coefficient));

				positions.add(pos);

				prevDiffX = diffX;
				prevDiffY = diffY;
			}
		}

		return positions;
	}

	/**
	 * The first character must be the sign; anything other than - counts as positive and is
	 * dropped. An empty key makes substring throw, and a lone sign decodes to 0.
	 */
	public static int fromSignBase32(String key)
	{
		int result = 0;
		result = fromBase32(key.substring(1));

		if (key.charAt(0) == MINUS)
		{
			result = -result;
		}

		return result;
	}

	/**
	 * Inverse of fromSignBase32: zero and positives get +, and -52 becomes -1k.
	 */
	public static String toSignBase32(int number)
	{
		StringBuilder ret = new StringBuilder();

		if (number >= 0)
		{
			ret.append(PLUS);
		}
		else
		{
			ret.append(MINUS);
		}

		ret.append(toBase32(Math.abs(number)));

		return ret.toString();
	}

	/**
	 * Pads the binary form with leading zeros to a multiple of five bits, then maps each 5-bit
	 * group through ABC. Example: 52 is 110100, padded to 0000110100; groups 00001 and 10100 give
	 * 1k. Zero yields 0.
	 */
	public static String toBase32(int number)
	{
		int remain;
		int idx;
		StringBuilder hex;
		String ret;

		// Convert to binary
		ret = Integer.toBinaryString(number);

		remain = ret.length() % 5;
		remain = remain > 0 ? (5 - remain) : 0;

		if (remain > 0)
		{
			StringBuilder builder = new StringBuilder();

			for (idx = 0; idx < remain; idx++)
			{
				builder.append(ZERO);
			}

			builder.append(ret);

			ret = builder.toString();
		}

		// Convert each 5-bit group to a base32 digit
		int length;
		hex = new StringBuilder();

		for (idx = 0, length = ret.length(); idx < length; idx += 5)
		{
			int digit = Integer.parseInt(ret.substring(idx, idx + 5), 2);
			hex.append(ABC[digit]);
		}

		return hex.toString();
	}

	/**
	 * Each character shifts the total five bits left and adds its digit, so 1k is 1*32+20 = 52.
	 * Characters outside 0-9 and a-v, uppercase included, add nothing but still shift, and keys
	 * longer than six digits push high bits out of the int.
	 */
	public static int fromBase32(String key)
	{
		int result = 0;
		int c;
		int lenght = key.length();

		for (int i = 0; i < lenght; i++)
		{
			c = key.charAt(i);

			result = (result << 5);

			if (c >= ABC[0] && c <= ABC[9])
			{
				result += c - ABC[0];
			}
			else if (c >= ABC[10] && c <= ABC[31])
			{
				result += (c - ABC[10]) + 10;
			}
		}

		return result;
	}

	/**
	 * Round double to number @ row digit.
	 * 
	 * @param dd
	 *            original double number.
	 * @param digit
	 * 
	 * @return new double number
	 */
	public static double roundDouble(double dd, int digit)
	{
		// new BigDecimal(double) keeps the exact binary value, so an input like 2.675, stored just
		// below that, rounds to 2.67 at two digits rather than 2.68.
		BigDecimal bg = new BigDecimal(dd);
		return bg.setScale(digit, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * calculate percentage of chanelval to 100%
	 * 
	 * @param base
	 * @param chanel
	 * @return
	 */
	public static double calPercent(double base, double chanel)
	{
		// Returns chanel percent of base: base 200 and chanel 15 give 30.
		return base * chanel / 100;
	}

	/**
	 * Great-circle distance in kilometres (haversine formula).
	 * 
	 * @param lat1
	 * @param lng1
	 * @param lat2
	 * @param lng2
	 * @return
	 */
	public static float calDistance(double lat1, double lng1, double lat2, double lng2)
	{
		// Haversine terms from degree inputs; a is the squared half-chord and c the central angle
		// in radians.
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double temp1 = Math.toRadians(lat1);
		double temp2 = Math.toRadians(lat2);
		double sindLat = Math.sin(dLat / 2);
		double sindLng = Math.sin(dLng / 2);
		double a = sindLat * sindLat + sindLng * sindLng * Math.cos(temp1) * Math.cos(temp2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

		// The cast applies to c before multiplying, so the product is a float; points one degree
		// of latitude apart give about 0.01745 * 6371 = 111.19 km.
		return (float) c * EARTH_RADIUS;
	}

	private static final float EARTH_RADIUS = 6371;

	/**
	 * Both formats hold only the number; the unit label is appended from string resources at call
	 * time.
	 */
	private static final String DIST_FMT_KM = "%.2f ";
	private static final String DIST_FMT_M = "%.2f ";

	/**
	 * distance is in kilometres: 1 and above prints kilometres, below prints metres, so 0.25 gives
	 * 250.00 plus the metre label. Both use the default locale's decimal mark.
	 */
	public static String distanceParser(float distance, Resources res)
	{
		if (distance >= 1)
			return String.format(DIST_FMT_KM + res.getString(R.string.Common_Km), distance);
		else
			return String.format(DIST_FMT_M + res.getString(R.string.Common_M), 1000f * distance);
	}

	public static void setMeasureText(TextView textview, String input)
	{
		textview.setText(input);
	}

	private static final String COLLAPSE_FORMAT = "%s...";
	private static final String DASH = "-";
	private static final String NO_SENSOR = "No sensor";

	/**
	 * Null and empty both become a dash; the same guard opens each formatter below.
	 */
	public static String dashForEmpty(String input)
	{
		if (input == null || input.length() == 0)
			return DASH;
		return input;
	}

	private static final String SPEED_FORMAT = "%s ";
	/**
	 * %% is an escaped percent sign, so 45 becomes 45 %.
	 */
	private static final String FUEL_FORMAT = "%s %%";

	public static String speedFormat(String input, Resources res)
	{
		if (input == null || input.length() == 0)
			return DASH;
		return String.format(SPEED_FORMAT + res.getString(R.string.Common_KmPerHr), input);
	}

	private static final String MINUTE_FORMAT = "%s ";
	private static final String KM_FORMAT = "%s ";
	private static final String TEMP_FORMAT = "%s °c";

	public static String fuelFormat(String input)
	{
		if (input == null || input.length() == 0)
			return DASH;
		return String.format(FUEL_FORMAT, input);
	}

	public static String minuteFormat(String input, Resources res)
	{
		if (input == null || input.length() == 0)
			return DASH;
		return String.format(MINUTE_FORMAT + res.getString(R.string.Common_Min), input);
	}

	public static String kmFormat(String input, Resources res)
	{
		if (input == null || input.length() == 0)
			return DASH;
		return String.format(KM_FORMAT + res.getString(R.string.Common_Km), input);
	}

	public static String temperatureFormat(String input, Resources res)
	{
		if (input == null || input.length() == 0)
			return DASH;
		// The exact text -100.00 also yields a dash; other spellings of that value, such as -100,
		// are formatted as usual.
		if (input.equalsIgnoreCase("-100.00"))
			return DASH;
		return String.format(TEMP_FORMAT, input);
	}

	public static int dpToPixel(Activity act, int dp)
	{
		int pixel = 0;
		final float scale = act.getResources().getDisplayMetrics().density;
		// Scales by screen density, adds a half, then rounds: 10 dp at density 1.5 is 15 + 0.5 =
		// 15.5, returned as 16.
		pixel = Math.round((dp * scale) + 0.5f);

		return pixel;
	}

	/**
	 * Write exception to file at sdcard
	 * 
	 * @param ex
	 */
	public static void WriteException(Exception ex)
	{
		if (Util.isExtStorageReady())
		{
			// Names the file by local time to the second, so two exceptions in the same second
			// share a name and the later write replaces the earlier.
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			String filename = format.format(Long.valueOf(System.currentTimeMillis()));
			File fDir = new File(LOGDIR);
			fDir.mkdirs();

			File file = new File(fDir, String.format("TRACKnFLEET_%s.stack", filename));

			try
			{
				String strStack = Log.getStackTraceString(ex);

				// Nothing is written unless storage is mounted and a stack trace exists; write
				// failures are only logged, never thrown back.
				if (strStack != null && strStack.length() > 0)
				{
					file.createNewFile();
					FileOutputStream fos = new FileOutputStream(file);
					try
					{
						// getBytes uses the platform default charset.
						fos.write(strStack.getBytes());
						fos.flush();
					}
					finally
					{
						fos.close();
					}
				}
			}
			catch (FileNotFoundException e)
			{
				if (e != null)
					Log.e(TAG, "File not found!", e);
			}
			catch (IOException e)
			{
				if (e != null)
					Log.e(TAG, "Unable to write to file!", e);
			}
		}
	}

	/**
	 * Filled by getCurrentDisplay on first use.
	 */
	private static DisplayMetrics currentDisplay;
	/**
	 * Digit alphabet for the base-32 codec: the index is the digit value, and fromBase32 relies on
	 * 0-9 and a-v each being contiguous character ranges.
	 */
	private static final char[] ABC = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', // 0 - 9
			'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', // 10 - 19
			'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', // 20 - 29
			'u', 'v'};
	/**
	 * Evaluated once, when the class loads.
	 */
	private static final String LOGDIR = Environment.getExternalStorageDirectory() + "/NostraLogistics/";

	private static final char PLUS = '+';
	private static final char MINUS = '-';
	private static final char ZERO = '0';
	private static final String TAG = "TRACKnFLEET :: ";
	/**
	 * Shared by every dialog built here; the last button pressed wins.
	 */
	private static boolean _dialogResult = false;

	/**
	 * Create watermark to bitmap.
	 * 
	 * @param src
	 *            is source.
	 * @param watermark
	 *            is logo image.
	 * 
	 * @return image after create watermark.
	 */
	public static Bitmap createWaterMark(Bitmap src, Bitmap watermark)
	{
		Bitmap result = null;
		try
		{
			int w = src.getWidth();
			int h = src.getHeight();
			// Same size and config as src, so the copy is drawn unscaled at the origin.
			result = Bitmap.createBitmap(w, h, src.getConfig());

			Canvas canvas = new Canvas(result);
			canvas.drawBitmap(src, 0, 0, null);

			// Canvas scales a drawn bitmap from its own density to the canvas density, so this
			// high value shrinks the logo when drawn; it also changes the caller's watermark
			// object.
			watermark.setDensity(2200);

			Paint paint = new Paint();
			// Alpha 90 of 255 draws the logo at roughly 35 percent opacity.
			paint.setAlpha(90);

			// The logo's top-left corner sits 120 px from the right edge and 70 px from the
			// bottom.
			canvas.drawBitmap(watermark, w - 120, h - 70, paint);
			// Set after drawing, so it affects only how the result is scaled wherever it is shown
			// later.
			result.setDensity(240);
		}
		catch (Exception ex)
		{
			if (ex != null)
				Util.WriteException(ex);
		}
		// Exceptions are written to a log file instead of thrown; if one occurs before
		// createBitmap returns, null comes back.
		return result;
	}

	/**
	 * Check for connected to network.
	 * 
	 * @return flag that show network is connected or not.
	 */
	public static boolean isConnected(Context ctx)
	{
		boolean isConnected = false;

		try
		{
			ConnectivityManager connect = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connect != null)
			{
				// True as soon as any listed network reports CONNECTED; a null manager, a null
				// list or an exception leaves false.
				NetworkInfo[] info = connect.getAllNetworkInfo();
				if (info != null)
					for (int i = 0; i < info.length; i++)
						if (info[i].getState() == NetworkInfo.State.CONNECTED)
						{
							isConnected = true;
							break;
						}
			}
		}
		catch (Exception ex)
		{
			if (ex != null)
				Util.WriteException(ex);
		}
		return isConnected;
	}

	/**
	 * Get device ip address.
	 * 
	 * @return IP address.
	 */
	public static String getIP(Activity act)
	{
		try
		{
			// Returns the first non-loopback address in enumeration order, which may be IPv6 text;
			// null if none exists or listing fails. act only supplies the log tag.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
			{
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
				{
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress())
					{
						return inetAddress.getHostAddress();
					}
				}
			}
		}
		catch (SocketException e)
		{
			if (e != null && e.getMessage() != null)
				Log.e(act.getString(R.string.app_name), e.getMessage());
		}
		return null;
	}

	/**
	 * get car group object from unsorted Hashtable exten parent class expandable list view for unsorted group tree.
	 * 
	 * @param groupPosition
	 * @param root
	 * @return
	 */
	public static Object getSortedCarGroupPos(int groupPosition, Hashtable<String, CarGroup> root)
	{
		// Keys are copied and sorted in natural String order on every call, so groupPosition
		// indexes that sorted order; an out-of-range position makes Vector.get throw.
		Vector<String> vt = new Vector<String>(root.keySet());
		Collections.sort(vt);
		return root.get(vt.get(groupPosition));
	}

	/**
	 * get car object from unsorted Hashtable exten Base expandable list view for unsorted group tree.
	 * 
	 * @param _pos
	 * @param parent
	 * @return
	 */
	public static Object getSortedChild(int _pos, CarGroup parent)
	{
		// Same approach over the parent's Children keys, so _pos follows their sorted order.
		Vector<String> vt = new Vector<String>(parent.Children.keySet());
		Collections.sort(vt);
		return parent.Children.get(vt.get(_pos));
	}

	/**
	 * Get custom size bitmap from file.
	 * 
	 * @param activity
	 * @param imageFile
	 * @param customeBitmapSize
	 * @return
	 */
	public static Bitmap getBitmapFromFile(Activity activity, File imageFile, int customeBitmapSize)
	{
		Bitmap ret = null;
		try
		{
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// Setup decode to only getting size of bitmap
			o.inJustDecodeBounds = true;

			// First pass reads only the image bounds, no pixels, into o.outWidth and o.outHeight.
			FileInputStream is = new FileInputStream(imageFile);
			BitmapFactory.decodeStream(is, null, o);

			is.close();

			int scale = 1;
			if (o.outHeight > customeBitmapSize || o.outWidth > customeBitmapSize)
			{
				// pow is log2 of the larger side over the target, rounded to nearest: a 3000 px
				// side with target 800 gives log2(3.75) = 1.91, so pow 2, scale 4, decoding 750
				// px. Rounding to nearest can leave the result below the target.
				int pow = (int) Math.round(Math.log(customeBitmapSize / (double) Math.max(o.outHeight, o.outWidth))
					/ Math.log(0.5));
				scale = (int) Math.pow(2, pow);
			}

			// Decode with sample size
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;

			is = new FileInputStream(imageFile);

			Bitmap bm = BitmapFactory.decodeStream(is, null, o2);
			is.close();

			Matrix m = new Matrix();
			// Rotates by the EXIF angle from getRotation so the bitmap shows upright; with angle 0
			// the matrix is identity.
			m.postRotate(getRotation(activity, imageFile.getAbsolutePath()));
			ret = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
		}
		catch (IOException e)
		{
			if (e != null)
				e.printStackTrace();
		}

		// On IOException the trace is printed and null returned.
		return ret;
	}

	/**
	 * Get screen resolution.
	 * 
	 * @param paramActivity
	 * @return
	 */
	public static DisplayMetrics getCurrentDisplay(Activity paramActivity)
	{
		// Measured once from the first activity passed; later calls return the cached object and
		// ignore their argument.
		if (currentDisplay == null)
		{
			currentDisplay = new DisplayMetrics();
			paramActivity.getWindowManager().getDefaultDisplay().getMetrics(currentDisplay);
		}
		return currentDisplay;
	}

	private static String strImei = "";
	private static TelephonyManager telphoneManager = null;

	/**
	 * Get device IMEI, or an empty string if unavailable.
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getIMEI(Context ctx)
	{
		try
		{
			// The service from the first context is kept for all later calls.
			if (telphoneManager == null)
			{
				telphoneManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			}

			// A null id becomes an empty string; if the call throws, the exception is logged to
			// file and the value from an earlier call, empty at first, is returned.
			strImei = telphoneManager.getDeviceId();
			if (strImei == null)
				strImei = "";
		}
		catch (Exception ex)
		{
			if (ex != null)
				Util.WriteException(ex);
		}

		return strImei;
	}

	/**
	 * Check orientation photo.
	 * 
	 * @param activity
	 * @param path
	 * 
	 * @return value.
	 */
	public static int getRotation(Activity activity, String path)
	{
		int rotate = 0;

		try
		{
			// Getting the orientation of picture
			ExifInterface exif = new ExifInterface(path);

			// A missing tag gives null, which parseInt rejects; that exception is logged to file
			// and 0 is returned.
			String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
			int orientation = Integer.parseInt(orientString);

			// Only the three pure rotations map to an angle; normal, flipped and transposed
			// orientations all give 0.
			switch (orientation)
			{
				case ExifInterface.ORIENTATION_ROTATE_90 :
					rotate = 90;
					break;

				case ExifInterface.ORIENTATION_ROTATE_180 :
					rotate = 180;
					break;

				case ExifInterface.ORIENTATION_ROTATE_270 :
					rotate = 270;
					break;
			}
		}
		catch (Exception ex)
		{
			if (ex != null)
				Util.WriteException(ex);
		}

		return rotate;
	}

	public static boolean isExtStorageReady()
	{
		// True only for MEDIA_MOUNTED, meaning readable and writable; a read-only mount counts as
		// not ready.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static String getVersionName(Context context)
	{
		// Falls back to 1 when the package lookup fails.
		String versionName = "1";

		try
		{
			PackageInfo pinfo;
			pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pinfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return versionName;
	}

}
