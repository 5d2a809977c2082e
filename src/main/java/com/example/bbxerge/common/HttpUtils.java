/*
 * Fetches JSON by running HttpReqTask and blocking on get() until it finishes; it returns null for
 * an empty URL or on failure.
 */
package com.example.bbxerge.common;

import org.json.JSONObject;

public class HttpUtils {

	public static JSONObject getJsonContent(String url) {
		if (url == null || url.equals("")) {
			return null;
		}

		try {
			return new HttpReqTask().execute(url).get();

		} catch (Exception e) {
			return null;
		}

	}
}
