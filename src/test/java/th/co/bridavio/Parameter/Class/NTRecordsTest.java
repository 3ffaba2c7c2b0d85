/*
 * Tests three JSON-backed record types: a travel record, a facility feature and a multi-modal
 * direction. Each is built from a JSONObject and read back through its getters. The two Parcelable
 * types are also written to a Parcel and rebuilt by roundTrip, which shows which fields survive
 * the trip.
 */
package th.co.bridavio.Parameter.Class;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NTRecordsTest {
	/**
	 * These are the keys the travel record reads, apart from NostraID. Each is filled with its own
	 * lower-cased name, so any getter's value shows which key it came from.
	 */
	private static final String[] KEYS = {"Name", "Branch", "Place_Name_L", "Village_L", "Floor", "Zone",
		"Tel1", "Tel1_Ext", "Tel2", "Tel2_Ext", "Tel3", "Tel3_Ext", "Mobile1", "Mobile2", "Fax", "Website",
		"Email", "URL1", "URL2", "Facebook", "Picture1", "Picture2", "Picture3", "Open_Day1", "Open_Hr1",
		"Close_Hr1", "Open_Day2", "Open_Hr2", "Close_Hr2", "Close_Day", "Fee_TC", "Fee_TA", "Fee_FC", "Fee_FA",
		"Attraction1_L", "Attraction1_E", "Attraction2_L", "Attraction2_E", "Attraction3_L", "Attraction3_E",
		"Activity1_L", "Activity1_E", "Activity2_L", "Activity2_E", "History_L", "History_E", "Recommend_L",
		"Recommend_E", "Hilight_L", "Hilight_E", "Target", "Season"};

	@SuppressWarnings("unchecked")
	private static <T extends Parcelable> T roundTrip(T in) throws Exception {
		Parcel p = Parcel.obtain();
		in.writeToParcel(p, 0);
		// Rewinding is needed so that createFromParcel reads from the start of what writeToParcel
		// just wrote, not from the end.
		p.setDataPosition(0);
		// CREATOR is found by reflection on the runtime class, so each tested type must expose it
		// as a public static field. The cast is unchecked, hence the suppression.
		return ((Parcelable.Creator<T>) in.getClass().getField("CREATOR").get(null)).createFromParcel(p);
	}

	@Test
	public void travelParsesNullTextsAsNullAndSurvivesAParcelWhole() throws Exception {
		JSONObject json = new JSONObject().put("NostraID", "N1");
		for (String key : KEYS)
			json.put(key, key.toLowerCase());
		// Both a JSON null and the text NULL must come back from the getters as null.
		json.put("Branch", JSONObject.NULL).put("Fax", "NULL");
		NTExtraContentTravel t = new NTExtraContentTravel(json);
		assertEquals("N1", t.getNostraID());
		assertEquals("name", t.getName());
		assertNull(t.getBranch());
		assertNull(t.getFax());
		assertEquals("zone", t.getTravelZone());
		assertEquals("hilight_e", t.getHighlight_E());
		assertEquals("season", t.getSeason());

		NTExtraContentTravel copy = roundTrip(t);
		int n = 0;
		// Every public String getter is compared between the original and the copy. The count then
		// requires exactly one such getter per key, plus one for NostraID.
		for (Method m : NTExtraContentTravel.class.getMethods())
			if (m.getName().startsWith("get") && m.getReturnType() == String.class) {
				assertEquals(m.getName(), m.invoke(t), m.invoke(copy));
				n++;
			}
		assertEquals(KEYS.length + 1, n);

		// a missing key stops the parse there; a missing NostraID is only empty
		t = new NTExtraContentTravel(new JSONObject().put("Name", "Victory Monument").put("Place_Name_L", "x"));
		assertEquals("", t.getNostraID());
		assertEquals("Victory Monument", t.getName());
		// Place_Name_L is present but comes after the missing Branch key, so it stays null.
		assertNull(t.getPlaceName_L());
	}

	@Test
	public void facilityFeatureKeepsItsAttributesAndPoint() throws Exception {
		NTFacilityFeature f = new NTFacilityFeature(new JSONObject("{\"attributes\":{\"NAME\":\"Central"
			+ " Warehouse Bang Na\",\"ID\":2},\"geometry\":{\"x\":100.6345,\"y\":13.6682}}"));
		assertEquals("Central Warehouse Bang Na", f.getAttribute().get("NAME"));
		assertEquals(2, f.getAttribute().get("ID"));
		assertEquals(100.6345, f.getGeometry().getX(), 0);
		assertEquals(13.6682, f.getGeometry().getY(), 0);

		// With empty JSON the attribute map is null, but a geometry still exists with null
		// coordinates. Only null JSON leaves the geometry itself null.
		f = new NTFacilityFeature(new JSONObject());
		assertNull(f.getAttribute());
		assertNull(f.getGeometry().getX());
		assertNull(new NTFacilityFeature(null).getGeometry());
	}

	@Test
	public void directionParsesAndKeepsAllButThePathListThroughAParcel() throws Exception {
		NTMultiModalDirection d = new NTMultiModalDirection(new JSONObject("{\"startText\":\"Victory Monument\","
			+ "\"endText\":null,\"type\":\"walk\",\"length\":1.5,\"point\":[100.5,13.7],"
			+ "\"path\":[[100.5,13.7],\"x\",[100.6,13.8]]}"));
		assertEquals("Victory Monument", d.getStartText());
		assertNull(d.getEndText());
		assertEquals("walk", d.getType());
		assertEquals(1.5, d.getLength(), 0);
		assertTrue(Double.isNaN(d.getTime()));
		assertArrayEquals(new double[] {100.5, 13.7}, d.getPoint(), 0);
		// The non-array "x" entry is dropped from the parsed path, leaving two points. getPathJson
		// keeps the raw array, wrapped in a paths array.
		assertEquals(2, d.getPath().size());
		assertArrayEquals(new double[] {100.6, 13.8}, d.getPath().get(1), 0);
		assertEquals("{\"paths\":[[[100.5,13.7],\"x\",[100.6,13.8]]]}", d.getPathJson());

		NTMultiModalDirection c = roundTrip(d);
		assertEquals("Victory Monument", c.getStartText());
		assertNull(c.getEndText());
		assertEquals("walk", c.getType());
		assertEquals(1.5, c.getLength(), 0);
		assertTrue(Double.isNaN(c.getTime()));
		assertArrayEquals(d.getPoint(), c.getPoint(), 0);
		assertEquals(d.getPathJson(), c.getPathJson());
		// The parsed path list is not carried through the parcel, but the path JSON is.
		assertNull(c.getPath());

		c = roundTrip(new NTMultiModalDirection(null));
		assertNull(c.getPoint());
		assertNull(c.getPathJson());
	}
}
