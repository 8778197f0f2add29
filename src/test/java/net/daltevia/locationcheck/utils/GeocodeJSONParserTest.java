package net.daltevia.locationcheck.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeocodeJSONParserTest {

	private static String leg(String from, String to) {
		return "{\"start_address\":{\"text\":\"" + from + "\"},\"end_address\":{\"text\":\"" + to + "\"}}";
	}

	@Test
	public void givesOneListOfStartAndEndMapsPerAddressInOrder() throws Exception {
		JSONObject json = new JSONObject("{\"adresses\":[{\"legs\":[" + leg("Bern", "Thun") + "," + leg("Thun", "Spiez")
				+ "]},{\"legs\":[]},{\"legs\":[" + leg("Basel", "Olten") + "]}]}");
		List<List<HashMap<String, String>>> adresses = new GeocodeJSONParser().parse(json);
		assertEquals(3, adresses.size());
		List<HashMap<String, String>> first = adresses.get(0);
		assertEquals(4, first.size());
		assertEquals("Bern", first.get(0).get("start_address"));
		assertEquals("Thun", first.get(1).get("end_address"));
		assertEquals("Thun", first.get(2).get("start_address"));
		assertEquals("Spiez", first.get(3).get("end_address"));
		assertTrue(adresses.get(1).isEmpty());
		assertEquals("Olten", adresses.get(2).get(1).get("end_address"));
	}

	@Test
	public void aMalformedAddressStopsTheParseAndKeepsTheAddressesBeforeIt() throws Exception {
		JSONObject json = new JSONObject("{\"adresses\":[{\"legs\":[" + leg("Bern", "Thun") + "]},{\"legs\":[{"
				+ "\"start_address\":{\"text\":\"Basel\"}}]},{\"legs\":[" + leg("Chur", "Davos") + "]}]}");
		List<List<HashMap<String, String>>> adresses = new GeocodeJSONParser().parse(json);
		assertEquals(1, adresses.size());
		assertEquals("Bern", adresses.get(0).get(0).get("start_address"));
	}
}
