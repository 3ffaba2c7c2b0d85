/*
 * Drives LoginAct under Robolectric against the local service that TestApp starts. It checks that
 * a good login opens MapAct in track mode and fills AppConfig, and that refused or broken replies
 * leave the login screen usable with the matching alert. Failed attempts go through failedLogin:
 * it clears earlier alerts, types the credentials and clicks login, then stayedOnLogin waits for
 * an alert and checks that nothing was started. AppConfig and ShadowAlertDialog hold static state
 * across tests, so each test sets the service address or locale it relies on before acting.
 */
package midetec.project.nostra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActTest {

	@Test
	public void goodUserOpensTheMapInTrackModeAndKeepsTheReply() throws Exception {
		// TestApp.login points AppConfig at the service, clears AppConfig, types into a new
		// LoginAct, clicks login and returns the Intent that LoginAct started.
		Intent map = TestApp.login("demo", "demo123");

		assertEquals(MapAct.class.getName(), map.getComponent().getClassName());
		assertEquals("track", map.getStringExtra("mode"));
		// The asserts from here on check that AppConfig holds the token and the values taken from
		// the login reply.
		assertFalse(AppConfig.CompanyToken.isEmpty());
		assertEquals(30000, AppConfig._refreshRate);
		assertEquals("Bangkok Delivery", AppConfig._dept);
		assertEquals("SIAMFLEET", AppConfig._comp);
		assertEquals("demo", AppConfig._user);
		assertNotNull(AppConfig.MapService);
	}

	@Test
	public void passwordWithUrlCharactersLogsInWithTheFreshToken() throws Exception {
		TestApp.service();
		// A stale token is put into the same preferences file first, so the assertion below shows
		// it was replaced by the reply's token and not reused.
		RuntimeEnvironment.getApplication().getSharedPreferences("xTrackConfig", 0).edit().putString("Token", "stale").commit();
		// &, + and # all carry meaning in URLs and form bodies, so this login succeeds only if the
		// password reaches the service intact.
		Intent map = TestApp.login("ops", "p&ss+w#rd");

		assertEquals(MapAct.class.getName(), map.getComponent().getClassName());
		assertNotEquals("stale", AppConfig.CompanyToken);
	}

	/** Logs in against the service that AppConfig names; the login screen must stay with the fields enabled. */
	private LoginAct failedLogin(String user, String pass) throws Exception {
		// Resetting here makes alertText read this attempt's dialog, not one left by an earlier
		// attempt or test.
		ShadowAlertDialog.reset();
		LoginAct act = Robolectric.buildActivity(LoginAct.class).setup().get();
		((EditText) act.findViewById(R.id.txtUser)).setText(user);
		((EditText) act.findViewById(R.id.txtPwd)).setText(pass);
		// The reply comes back asynchronously, which is why stayedOnLogin waits for the alert
		// before checking the screen.
		act.loginClick(act.findViewById(R.id.btnLogin));
		stayedOnLogin(act);
		return act;
	}

	private static String alertText() {
		// Callers only use this after stayedOnLogin has seen a dialog, so the cast never meets
		// null there.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getMessage().toString();
	}

	private static void stayedOnLogin(LoginAct act) throws Exception {
		// waitFor idles the main looper for up to 15 seconds. Enabled fields, no started activity
		// and a non-finishing activity together mean the screen was handed back to the user.
		assertTrue(TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertTrue(act.findViewById(R.id.txtUser).isEnabled());
		assertTrue(act.findViewById(R.id.btnLogin).isEnabled());
		assertEquals(null, shadowOf(act).getNextStartedActivity());
		assertFalse(act.isFinishing());
	}

	@Test
	public void wrongPasswordAndExpiredUserShowTheirAlerts() throws Exception {
		TestApp.service();
		LoginAct act = failedLogin("demo", "wrong");
		assertEquals(act.getString(R.string.Common_UserPasswordInvalid), alertText());

		// failedLogin builds a new LoginAct each time, so the second alert comes from a fresh
		// screen.
		act = failedLogin("old", "old123");
		assertEquals(act.getString(R.string.Common_UserExpDisable), alertText());
	}

	@Test
	public void replyWithoutTokenOrRejectedMapServiceStaysOnLogin() throws Exception {
		// This server answers every request with a reply that has a RefreshRate but no token.
		AppConfig.setServiceAddress(TestApp.fakeService("{\"RefreshRate\": 30000}"));
		LoginAct act = failedLogin("demo", "demo123");
		assertEquals(act.getString(R.string.login_invalid_token), alertText());

		TestApp.service();
		ShadowAlertDialog.reset();
		// LoginResult is called directly with an empty first argument and "unknown". The login
		// screen must remain, and AppConfig.MapService must stay null.
		act.LoginResult("", "unknown");
		stayedOnLogin(act);
		assertEquals(null, AppConfig.MapService);
	}

	@Test
	public void thaiButtonReLaysTheScreenInThaiKeepingWhatWasTyped() {
		// Locale is static, so the test first fixes English to start from a known language.
		AppConfig.setLocale("en");
		LoginAct act = Robolectric.buildActivity(LoginAct.class).setup().get();
		((EditText) act.findViewById(R.id.txtUser)).setText("demo");
		((EditText) act.findViewById(R.id.txtPwd)).setText("secret");

		// The click handlers are called directly, with null as the view.
		act.thaiClick(null);
		assertEquals("th", AppConfig.setLocale);
		// The hint switches to Thai, while both typed values survive the relayout.
		assertEquals("ชื่อผู้ใช้", ((EditText) act.findViewById(R.id.txtUser)).getHint().toString());
		assertEquals("demo", ((TextView) act.findViewById(R.id.txtUser)).getText().toString());
		assertEquals("secret", ((TextView) act.findViewById(R.id.txtPwd)).getText().toString());

		act.engClick(null);
		assertEquals("User name", ((EditText) act.findViewById(R.id.txtUser)).getHint().toString());
		assertEquals("demo", ((TextView) act.findViewById(R.id.txtUser)).getText().toString());
	}
}
