package net.daltevia.locationcheck.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class to parse addresses in JSON format. This generates a list of
 * text-entries for the addresses
 */
public class GeocodeJSONParser {

	/** Receives a JSONObject and returns a list */
	public List<List<HashMap<String, String>>> parse(JSONObject jObject) {

		List<List<HashMap<String, String>>> adresses = new ArrayList<List<HashMap<String, String>>>();

		// Any failure stops parsing and returns only the addresses whose legs were all read; a
		// half-read address is dropped.
		try {
			// Adresses
			JSONArray jAdresses = jObject.getJSONArray("adresses");

			// Traversing all adresses
			for (int i = 0; i < jAdresses.length(); i++) {

				JSONArray jLegs = ((JSONObject) jAdresses.get(i))
						.getJSONArray("legs");

				List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();

				/** Traversing all legs */
				for (int j = 0; j < jLegs.length(); j++) {
					/** Getting start_address for each leg */
					JSONObject jStartAdress = ((JSONObject) jLegs.get(j))
							.getJSONObject("start_address");

					HashMap<String, String> hmStartAdress = new HashMap<String, String>();
					hmStartAdress.put("start_address",
							jStartAdress.getString("text"));

					/** Getting end_address for each leg */
					JSONObject jEndAdress = ((JSONObject) jLegs.get(j))
							.getJSONObject("end_address");

					HashMap<String, String> hmEndAdress = new HashMap<String, String>();
					hmEndAdress.put("end_address",
							jEndAdress.getString("text"));

					// Each leg adds two single-key maps, start before end, so three legs give six
					// entries.
					path.add(hmStartAdress);
					path.add(hmEndAdress);
				}
				// An address with no legs still adds an empty path.
				adresses.add(path);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		return adresses;
	}
}
