package com.example.bbxerge.common;

import org.json.JSONObject;

public class HttpUtils {

	public static JSONObject getJsonContent(String url) {
		if (url == null || url.equals("")) {
			return null;
		}

		try {
			Object[] arg = new Object[1];
			arg[0] = url;

			// get() blocks the caller until the request ends; a null or empty url returns null.
			return new HttpReqTask().execute(arg).get();

		} catch (Exception e) {
			return null;
		}

	}
}
