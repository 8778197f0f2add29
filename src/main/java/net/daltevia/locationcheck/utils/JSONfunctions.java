/*
 * Performs a blocking HTTP GET and then parses the body, so callers must run it off the main
 * thread, as MapTabActivity's background task does.
 */
package net.daltevia.locationcheck.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Fetches a web service answer and parses it as JSON.
 */
public class JSONfunctions {

	/**
	 * HTTP GET of the url; the body is parsed into a JSONObject. Any failure (no connection, an
	 * error status, a body that is no JSON object) gives null.
	 */
	public static JSONObject getJSONfromURL(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("GET");
			StringBuilder sb = new StringBuilder();
			// getInputStream throws for error statuses of 400 and up, which lands in the catch
			// below.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append('\n');
			}
			reader.close();
			return new JSONObject(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on both the success and the failure path, so the connection is released either
			// way; connection stays null only when opening it fails.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
