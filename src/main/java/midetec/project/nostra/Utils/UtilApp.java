/*
 * Turns Base64 text holding gzip data back into the UTF-8 text that was compressed.
 */
package midetec.project.nostra.Utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class UtilApp {

	/**
	 * Decodes Base64 text of gzip data and returns the UTF-8 text inside.
	 */
	public static String deCompressGZipText(String zipText) throws IOException {
		byte[] data;
		try {
			// Bad Base64 is rethrown as IOException, so callers handle one exception type for both
			// bad text and bad gzip.
			data = Base64.decode(zipText, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage());
		}
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int count;
		// Reads 4096-byte chunks until read returns -1 at the end of the stream.
		while ((count = in.read(buf)) != -1) {
			out.write(buf, 0, count);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
