/*
 * Starts WelcomeAct under Robolectric against a FleetService on a free port, saves a screenshot of
 * its window to target/screen.png and prints its title and visible text. The service is stopped in
 * finally even if drawing fails.
 */
package midetec.project.nostra;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fleetservice.FleetService;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the launcher under Robolectric against the service replacement,
 * a screenshot in target/screen.png and the screen's text on standard output.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		FleetService service = FleetService.start(0);
		AppConfig.setServiceAddress(service.getBaseUrl());
		try {
			// visible() attaches and lays out the window, which gives the decor view the size that
			// the bitmap below needs.
			WelcomeAct act = Robolectric.buildActivity(WelcomeAct.class).setup().visible().get();
			View root = act.getWindow().getDecorView();
			Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bmp));
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: target/screen.png");
			System.out.println("Title: " + act.getTitle());
			printText(root);
		} finally {
			service.stop();
		}
	}

	private static void printText(View v) {
		// A view that is not shown is skipped with all its children.
		if (!v.isShown())
			return;
		// EditText is a TextView too, so typed text and hints count only if the text is non-empty;
		// output follows depth-first child order.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printText(((ViewGroup) v).getChildAt(i));
	}
}
