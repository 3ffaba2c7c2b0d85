/*
 * Robolectric tests of LoggerAPI on the database named SwitchPackage.dbNAME. The first test takes
 * one opened API through insert, duplicate id, count, limited list, find, delete by an id list and
 * delete all. It then reads the day's log file on external storage for the insert and delete
 * lines. The second test checks that counting, listing and finding close their cursors, by
 * comparing ShadowCloseGuard's error count before and after.
 */
package com.mobile.androidtracking2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import midetec.project.nostra.SwitchPackage;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoggerAPITest {

	@Test
	public void storesCountsListsFindsAndDeletesRowsAndLogsTheDay() throws Exception {
		// External storage is marked mounted so the logger can write its day file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LoggerAPI api = new LoggerAPI(RuntimeEnvironment.getApplication()).openWrite();
		assertNull(api.findFirstLogger());
		assertTrue(RuntimeEnvironment.getApplication().getDatabasePath(SwitchPackage.dbNAME).exists());
		assertTrue(api.insertTableLogger("2", "two", 0) > 0);
		assertTrue(api.insertTableLogger("1", "one", 1) > 0);
		assertTrue(api.insertTableLogger("3", "three", 0) > 0);
		// A second insert with id 1 is refused with -1, and the count stays at 3.
		assertEquals(-1, api.insertTableLogger("1", "again", 0));
		assertEquals(3, api.getNumAllRow());

		// Rows were inserted as 2, 1, 3, but the limited list returns 1 then 2.
		ArrayList<Logger> two = api.getRowInTableLogger(2);
		assertEquals(2, two.size());
		assertEquals("1", two.get(0).getId());
		assertEquals("one", two.get(0).getMessage());
		assertEquals(1, two.get(0).getFlagSendComplete());
		assertEquals("2", two.get(1).getId());
		assertEquals(3, api.getAllRowLogger().size());
		// findFirstLogger returns the row with id 1.
		assertEquals("one", api.findFirstLogger().getMessage());

		// delete takes a comma-separated id list: "1,3" leaves only row 2.
		assertTrue(api.delete("1,3"));
		assertEquals("2", api.getAllRowLogger().get(0).getId());
		assertEquals(1, api.getNumAllRow());
		assertTrue(api.deleteAllRow());
		assertEquals(0, api.getNumAllRow());
		assertNull(api.findFirstLogger());
		api.close();

		// The log file is today's date as yyyyMMdd plus _trackingLog.txt, in the Log folder of
		// external storage. Its lines end in CRLF, and the insert of 2 is logged before the insert
		// of 3.
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
		File file = new File(Environment.getExternalStorageDirectory(), "Log/" + day + "_trackingLog.txt");
		String log = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		assertTrue(log, log.contains(" : insertTableLogger LoggerAPI : Insert _id = 2\r\n"));
		assertTrue(log, log.indexOf("_id = 2\r\n") < log.indexOf("_id = 3\r\n"));
		assertTrue(log, log.contains(" : delete LoggerAPI : Delete ID = 1,3\r\n"));
	}

	@Test
	public void countListAndFindCloseTheirCursors() {
		LoggerAPI api = new LoggerAPI(RuntimeEnvironment.getApplication()).openWrite();
		api.insertTableLogger("1", "one", 0);
		// The count is taken after opening and inserting, so only an unclosed cursor from the four
		// reads below would raise it.
		int open = ShadowCloseGuard.getErrors().size();
		assertEquals(1, api.getNumAllRow());
		assertEquals(1, api.getRowInTableLogger(5).size());
		assertEquals(1, api.getAllRowLogger().size());
		assertEquals("one", api.findFirstLogger().getMessage());
		assertEquals(open, ShadowCloseGuard.getErrors().size());
		api.close();
	}
}
