/*
 * Unit checks for the Util helpers: base-32 number coding and compressed geometry, great-circle
 * distance, value formatting with dashes for missing values, sorted lookup in Hashtables, the
 * shared dialog result, and power-of-two bitmap scaling. Each test builds its own inputs, and the
 * temporary folder rule holds the image files.
 */
package midetec.project.nostra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Looper;

import com.esri.core.geometry.Point;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void compressedGeometryGivesBackThePointsAndBase32GoesBothWays() {
		// Six signed base-32 values follow an unsigned prefix. The expected points fit the first
		// value 100 as a divisor and the rest as running x,y deltas: (100,200)/100 = (1,2), then
		// +50 and −20 give (1.5,1.8), and the lone trailing 7 gives x 1.57 with y unchanged.
		String geo = "junk" + Util.toSignBase32(100) + Util.toSignBase32(100) + Util.toSignBase32(200)
			+ Util.toSignBase32(50) + Util.toSignBase32(-20) + Util.toSignBase32(7);
		ArrayList<Point> pts = Util.decompressedGeometry(geo);
		assertEquals(3, pts.size());
		assertEquals(1, pts.get(0).getX(), 1e-9);
		assertEquals(2, pts.get(0).getY(), 1e-9);
		assertEquals(1.5, pts.get(1).getX(), 1e-9);
		assertEquals(1.8, pts.get(1).getY(), 1e-9);
		assertEquals(1.57, pts.get(2).getX(), 1e-9);
		assertEquals(1.8, pts.get(2).getY(), 1e-9);

		// Digits run 0–9 then a–v: 37 = 1·32 + 5 gives "15", and "va" = 31·32 + 10.
		assertEquals("15", Util.toBase32(37));
		assertEquals("0", Util.toBase32(0));
		assertEquals("-15", Util.toSignBase32(-37));
		assertEquals(-37, Util.fromSignBase32("-15"));
		assertEquals(37, Util.fromSignBase32("+15"));
		assertEquals(123456789, Util.fromBase32(Util.toBase32(123456789)));
		assertEquals(31 * 32 + 10, Util.fromBase32("va"));
	}

	@Test
	public void distancesAndValueFormats() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		assertEquals(0, Util.calDistance(13.765, 100.5383, 13.765, 100.5383), 0);
		// 111.195 km per degree and 20015.087 km for half the equator match a sphere of radius
		// 6371 km.
		assertEquals(111.195, Util.calDistance(0, 0, 1, 0), 0.001);
		assertEquals(20015.087, Util.calDistance(0, 0, 0, 180), 0.01);
		assertEquals("2.50 km", Util.distanceParser(2.5f, res));
		// A distance of 0.25 km is shown as 250.00 m.
		assertEquals("250.00 m", Util.distanceParser(0.25f, res));

		assertEquals("-", Util.dashForEmpty(null));
		assertEquals("-", Util.dashForEmpty(""));
		assertEquals("A102", Util.dashForEmpty("A102"));
		assertEquals("60 km/h", Util.speedFormat("60", res));
		assertEquals("-", Util.speedFormat("", res));
		assertEquals("-1.00 %", Util.fuelFormat("-1.00"));
		assertEquals("-", Util.fuelFormat(null));
		assertEquals("5 min", Util.minuteFormat("5", res));
		assertEquals("12 km", Util.kmFormat("12", res));
		assertEquals("4.50 °c", Util.temperatureFormat("4.50", res));
		// -100.00 is shown as a dash, like a missing temperature.
		assertEquals("-", Util.temperatureFormat("-100.00", res));
		assertEquals("-", Util.temperatureFormat(null, res));

		assertEquals(3.142, Util.roundDouble(3.14159, 3), 0);
		// 2.675 is stored as a double just below itself, so two places give 2.67.
		assertEquals(2.67, Util.roundDouble(2.675, 2), 0);
		// The expected 30 equals 200 × 15 / 100.
		assertEquals(30, Util.calPercent(200, 15), 0);
	}

	@Test
	public void sortedLookupsFollowKeyOrder() {
		Hashtable<String, CarGroup> root = new Hashtable<String, CarGroup>();
		for (String name : new String[] {"Cold Chain", "Bangkok Delivery"}) {
			CarGroup g = new CarGroup();
			g.Name = name;
			g.Children = new Hashtable<String, Car>();
			root.put(name, g);
		}
		// Hashtable has no order, so positions follow sorted keys: "Bangkok Delivery" before "Cold
		// Chain", and A101 before A105 though A105 went in first.
		CarGroup bkk = (CarGroup) Util.getSortedCarGroupPos(0, root);
		assertEquals("Bangkok Delivery", bkk.Name);
		assertEquals("Cold Chain", ((CarGroup) Util.getSortedCarGroupPos(1, root)).Name);
		Car a101 = new Car(), a105 = new Car();
		bkk.Children.put("A105", a105);
		bkk.Children.put("A101", a101);
		assertSame(a101, Util.getSortedChild(0, bkk));
		assertSame(a105, Util.getSortedChild(1, bkk));
	}

	@Test
	public void dialogButtonsSetTheSharedResult() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		AlertDialog ok = Util.ConfirmDialog(act, "Done", "OK");
		ok.show();
		// The confirm dialog cannot be cancelled, so only its button sets the result.
		assertFalse(shadowOf(ok).isCancelable());
		ok.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the click handler before the shared result is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Util.getDialogResult());
		AlertDialog ask = Util.AskDialog(act, "Delete?", "Yes", "No");
		ask.show();
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Util.getDialogResult());
	}

	private Bitmap fromFile(int w, int h, int limit) throws Exception {
		File f = tmp.newFile();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
		// The first argument is passed as null; the limit caps the decoded size.
		return Util.getBitmapFromFile(null, f, limit);
	}

	@Test
	public void bitmapFromFileIsScaledByAPowerOfTwoAndStreamsBecomeText() throws Exception {
		// 400x200 is halved twice to 100x50, 150x150 once to 75, and 50x40 is already under the
		// limit and stays whole.
		Bitmap b = fromFile(400, 200, 100);
		assertEquals(100, b.getWidth());
		assertEquals(50, b.getHeight());
		b = fromFile(150, 150, 100);
		assertEquals(75, b.getWidth());
		b = fromFile(50, 40, 100);
		assertEquals(50, b.getWidth());
		assertEquals(40, b.getHeight());

		// Lines are read one by one and each gets "\n", so "\r\n" becomes "\n" and the last line
		// gains one.
		assertEquals("a\nกข\n", Util.convertStreamToString(new ByteArrayInputStream("a\r\nกข".getBytes("UTF-8"))));
	}
}
