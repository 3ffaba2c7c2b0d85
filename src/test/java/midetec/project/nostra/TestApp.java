package midetec.project.nostra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import fleetservice.FleetService;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Test helpers: the service replacement on this machine, waiting for AsyncTasks, and a real
 * login through LoginAct.
 */
public class TestApp {
	private static FleetService service;

	/** Starts the service replacement once and points AppConfig at it. */
	public static FleetService service() throws Exception {
		if (service == null)
			service = FleetService.start(0);
		AppConfig.setServiceAddress(service.getBaseUrl());
		return service;
	}

	/** Another server on this machine that answers every request with reply, broken off halfway for a .png; its address. */
	public static String fakeService(String reply) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = reply.getBytes("UTF-8");
			boolean cut = ex.getRequestURI().getPath().endsWith(".png");
			ex.sendResponseHeaders(200, cut ? 0 : body.length);
			ex.getResponseBody().write(body, 0, cut ? body.length / 2 : body.length);
			ex.getResponseBody().flush();
			if (cut)
				throw new IOException("broken off");
			ex.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** Runs the main looper until cond holds; false after 15 seconds. */
	public static boolean waitFor(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 1500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return true;
			Thread.sleep(10);
		}
		return false;
	}

	/** Logs in through LoginAct against the service; returns the screen it opened, or null. */
	public static Intent login(String user, String pass) throws Exception {
		service();
		AppConfig.ClearConfig();
		LoginAct act = Robolectric.buildActivity(LoginAct.class).setup().get();
		((EditText) act.findViewById(R.id.txtUser)).setText(user);
		((EditText) act.findViewById(R.id.txtPwd)).setText(pass);
		act.loginClick(act.findViewById(R.id.btnLogin));
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		return shadowOf(act).getNextStartedActivity();
	}

	/** Starts the activity that intent names, as the system would. */
	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
