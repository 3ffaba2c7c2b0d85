/*
 * Checks the car list screen against the test service. The tests cover grouping by department, the
 * last sync stamp, manual and timed refresh, and keeping the list on a bad reply. They also cover
 * cancelling the timer on stop, edit-mode selection with search, logging in again on a rejected
 * token, tab label wrapping and the settings tab. openList logs in, opens CarListAct with the
 * intent that login returns and waits for the adapter. shown, text and tick read or click rows
 * built from that adapter. Much of the checked state sits in static AppConfig fields such as Cars,
 * selectedCarsList and CompanyToken, which the tests read and set directly.
 */
package midetec.project.nostra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CarListActTest {

	/** Logs in as demo and opens the car list with the intent given to the map; waits for the cars. */
	static CarListAct openList() throws Exception {
		Intent map = TestApp.login("demo", "demo123");
		// The intent returned by login is retargeted to CarListAct in the same package, so its
		// extras stay as they were.
		CarListAct act = TestApp.open(CarListAct.class, map.setClassName(map.getComponent().getPackageName(), CarListAct.class.getName()));
		// Waits until the list has an adapter, the sign used here that the cars have arrived.
		assertTrue(TestApp.waitFor(() -> adapter(act) != null));
		return act;
	}

	static CarListAdapter adapter(CarListAct act) {
		return (CarListAdapter) act.getExpandableListView().getExpandableListAdapter();
	}

	/** The names shown, by group, as "group: car, car". */
	static String shown(CarListAct act) {
		CarListAdapter a = adapter(act);
		StringBuilder b = new StringBuilder();
		for (int g = 0; g < a.getGroupCount(); g++) {
			// Each group reads as its name and a colon, each car name follows after a single
			// space, and groups are split by semicolons, e.g. Cold Chain: Reefer 60-7742.
			b.append(g > 0 ? "; " : "").append(((CarGroup) a.getGroup(g)).Name).append(":");
			for (int c = 0; c < a.getChildrenCount(g); c++)
				b.append(" ").append(text(a.getChildView(g, c, false, null, act.getExpandableListView()), R.id.txtCarName));
		}
		return b.toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void listsCarsByDepartmentWithLastSyncAndRefreshes() throws Exception {
		CarListAct act = openList();
		assertEquals("Bangkok Delivery: Van 55-1180 Truck 70-4521 Pickup 81-2207; Cold Chain: Freezer Van 40-3315 Reefer 60-7742", shown(act));
		// The stamp's year must be the current calendar year plus 543, preceded by a two-digit day
		// and a two-digit month.
		int year = Calendar.getInstance().get(Calendar.YEAR) + 543;
		assertTrue(text(act.getWindow().getDecorView(), R.id.txtLastUpdate).matches("Last sync: \\d\\d/\\d\\d/" + year + " .*"));

		// refresh button, then the timer after the refresh rate
		Object cars = AppConfig.Cars;
		act.clickRefresh(null);
		assertTrue(TestApp.waitFor(() -> AppConfig.Cars != cars));
		Object again = AppConfig.Cars;
		// Advancing the main looper by the refresh rate fires the timed reload.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConfig._refreshRate));
		assertTrue(TestApp.waitFor(() -> AppConfig.Cars != again));

		// with cars selected a refresh shows the list of only those
		AppConfig.addSelectedCar("Cold Chain", "C203");
		act.clickRefresh(null);
		assertTrue(TestApp.waitFor(() -> shown(act).equals("Cold Chain: Reefer 60-7742")));
		assertEquals("List", text(act.getWindow().getDecorView(), R.id.carListTitle));
	}

	@Test
	public void unusableReplyShowsAnAlertAndKeepsTheList() throws Exception {
		CarListAct act = openList();
		String sync = text(act.getWindow().getDecorView(), R.id.txtLastUpdate);
		ShadowAlertDialog.reset();
		// The service address is switched to one whose reply is the text <html>, which the list
		// cannot use as car data.
		AppConfig.setServiceAddress(TestApp.fakeService("<html>"));
		act.clickRefresh(null);
		assertTrue(TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals(act.getString(R.string.error_service_data), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The last sync text and all 5 cars, 3 in the first group and 2 in the second, stay as
		// they were.
		assertEquals(sync, text(act.getWindow().getDecorView(), R.id.txtLastUpdate));
		assertEquals(5, adapter(act).getChildrenCount(0) + adapter(act).getChildrenCount(1));
	}

	@Test
	public void stoppingTheListCancelsItsNextRefresh() throws Exception {
		Intent map = TestApp.login("demo", "demo123");
		ActivityController<CarListAct> list = Robolectric.buildActivity(CarListAct.class, map.setClassName(map.getComponent().getPackageName(), CarListAct.class.getName())).setup();
		assertTrue(TestApp.waitFor(() -> adapter(list.get()) != null));
		// Private fields are read by reflection to get the handler and the refresh runnable posted
		// on it.
		Handler hnd = (Handler) field(list.get(), "_hnd");
		Runnable refresh = (Runnable) field(list.get(), "getLists");
		assertTrue(hnd.hasCallbacks(refresh));
		// Pausing and stopping must take the pending refresh off the handler.
		list.pause().stop();
		assertFalse(hnd.hasCallbacks(refresh));
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class and not its superclasses, so the
		// field must be declared in CarListAct itself.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static void tick(CarListAct act, int g, int c) {
		CarListAdapter a = adapter(act);
		// A new row view is built from the adapter each time, and its check box is clicked as a
		// user would.
		View row = a.getChildView(g, c, false, null, act.getExpandableListView());
		row.findViewById(R.id.chkCar).performClick();
	}

	@Test
	public void editListTicksCarsAndSearchFiltersInBothModes() throws Exception {
		CarListAct act = openList();
		View done = act.findViewById(R.id.btnEditListDone);
		// nothing selected: the list opens in edit mode with check boxes and no Done
		assertEquals("Edit List", text(act.getWindow().getDecorView(), R.id.carListTitle));
		// The Truck row at group 0, child 1 shows its check box even before edit mode is entered.
		View row = adapter(act).getChildView(0, 1, false, null, act.getExpandableListView());
		assertEquals(View.VISIBLE, row.findViewById(R.id.chkCar).getVisibility());
		assertFalse(done.isShown());

		// Entering edit mode and ticking one car makes Done appear and marks the car both in
		// selectedCarsList and in its Toggle flag.
		act.editListClick(null);
		tick(act, 0, 1); // Truck
		assertTrue(done.isShown());
		assertEquals(Arrays.asList("A102"), AppConfig.selectedCarsList);
		assertTrue(AppConfig.Cars.get("Bangkok Delivery").Children.get("A102").Toggle);
		((EditText) act.findViewById(R.id.txtSearch)).setText("VAN");
		assertEquals("Bangkok Delivery: Van 55-1180; Cold Chain: Freezer Van 40-3315", shown(act));
		tick(act, 1, 0); // Freezer Van
		tick(act, 1, 0); // and off again
		// Ticking the Freezer Van on and then off again leaves only A102 selected.
		assertEquals(Arrays.asList("A102"), AppConfig.selectedCarsList);
		act.editListDoneClick(null);
		// Done leaves edit mode and lists only the selected cars; search then filters only those,
		// so van finds none.
		assertEquals("List", text(act.getWindow().getDecorView(), R.id.carListTitle));
		assertEquals("Bangkok Delivery: Truck 70-4521", shown(act));
		((EditText) act.findViewById(R.id.txtSearch)).setText("van");
		assertEquals("", shown(act));
		((EditText) act.findViewById(R.id.txtSearch)).setText("");

		// Select all; Done puts the cars on the map in name order (sortKey)
		act.editListClick(null);
		act.findViewById(R.id.btnSelectAll).performClick();
		// Select All ticks all 5 cars. Done sorts them by name inside each group and keeps the
		// groups in list order: Pickup, Truck and Van, then Freezer Van and Reefer.
		assertEquals(5, AppConfig.selectedCarsList.size());
		act.editListDoneClick(null);
		assertEquals(Arrays.asList("A105", "A102", "A101", "C201", "C203"), AppConfig.moveCarsList);
		act.editListClick(null);
		// A second Select All clears every selection and hides Done again.
		act.findViewById(R.id.btnSelectAll).performClick();
		assertTrue(AppConfig.selectedCarsList.isEmpty());
		assertFalse(done.isShown());

		AppConfig.addSelectedCar("Cold Chain", "C203");
		act.editListDoneClick(null);
		// With a car selected, View Map ends the list with result code 0.
		act.viewMapClick(null);
		assertEquals(0, shadowOf(act).getResultCode());
		assertTrue(act.isFinishing());
	}

	@Test
	public void rejectedTokenLogsInAgainElseGoesBackToLogin() throws Exception {
		CarListAct act = openList();
		// A stale stored token and an expired company token make the next refresh be rejected;
		// logging in again must then succeed with a password holding &, + and #.
		act.getSharedPreferences("xTrackConfig", 0).edit().putString("Token", "stale").commit();
		AppConfig.setUser("ops");
		AppConfig.setPsw("p&ss+w#rd");
		AppConfig.setCompanyToken("expired");
		Object cars = AppConfig.Cars;
		act.clickRefresh(null);
		// The refresh logs in again, gets a token equal to neither old value and reloads a
		// non-empty car list without closing the screen.
		assertTrue(TestApp.waitFor(() -> AppConfig.Cars != cars && !AppConfig.Cars.isEmpty()));
		assertFalse(AppConfig.CompanyToken.equals("expired") || AppConfig.CompanyToken.equals("stale"));
		assertFalse(act.isFinishing());

		AppConfig.setCompanyToken("expired");
		// With a wrong password the new login fails, and the list ends with code 9, LogOut true
		// and the invalid user or password message in AppConfig.messageError.
		AppConfig.setPsw("changed");
		act.clickRefresh(null);
		assertTrue(TestApp.waitFor(act::isFinishing));
		assertEquals(9, shadowOf(act).getResultCode());
		assertTrue(shadowOf(act).getResultIntent().getBooleanExtra("LogOut", false));
		assertEquals(act.getString(R.string.Common_UserPasswordInvalid), AppConfig.messageError);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tabLabelsBreakOnlyBetweenWords() throws Exception {
		// Native graphics mode gives real text layout, so the line breaks checked here are
		// measured ones.
		CarListAct list = openList();
		RadioGroup tabs = (RadioGroup) list.findViewById(R.id.rdoGroup);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			Layout label = ((RadioButton) tabs.getChildAt(i)).getLayout();
			// Every line except the last must end in a space, so no word is split across lines;
			// the label text serves as the failure message.
			for (int line = 0; line < label.getLineCount() - 1; line++)
				assertEquals(label.getText().toString(), ' ', label.getText().charAt(label.getLineEnd(line) - 1));
		}
	}

	@Test
	public void settingTabSwitchesAutoUpdateAndLogsOut() throws Exception {
		CarListAct list = openList();
		// The Setting tab starts SettingAct for a result, and its intent is reused for both
		// openings below.
		list.findViewById(R.id.rdoSetting).performClick();
		Intent in = shadowOf(list).getNextStartedActivityForResult().intent;
		SettingAct act = TestApp.open(SettingAct.class, in);
		// autoUpdate is set to false first so the effect of each click is known.
		AppConfig.autoUpdate = false;
		act.findViewById(R.id.chkAutoUpdate).performClick();
		assertTrue(AppConfig.autoUpdate);
		act.findViewById(R.id.chkAutoUpdate).performClick();
		assertFalse(AppConfig.autoUpdate);
		// Back returns code 5 with CarListMenuSelect -1.
		act.onBackPressed();
		assertEquals(5, shadowOf(act).getResultCode());
		assertEquals(-1, shadowOf(act).getResultIntent().getIntExtra("CarListMenuSelect", 0));

		act = TestApp.open(SettingAct.class, in);
		// Log out returns code 4 with LogOut true, and it clears the company token and the car
		// list.
		act.logOutClick(null);
		assertEquals(4, shadowOf(act).getResultCode());
		assertTrue(shadowOf(act).getResultIntent().getBooleanExtra("LogOut", false));
		assertEquals("", AppConfig.CompanyToken);
		assertTrue(AppConfig.Cars.isEmpty());
		// The list passes code 4 on as its own result and finishes.
		shadowOf(list).receiveResult(in, 4, shadowOf(act).getResultIntent());
		assertEquals(4, shadowOf(list).getResultCode());
		assertTrue(list.isFinishing());
	}
}
