/*
 * Runs one HTTP GET in the background on the URL given as the first parameter. A 200 response body
 * is parsed as a JSONObject. Any other status or any exception yields null.
 */
package com.example.bbxerge.common;

import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

class HttpReqTask extends AsyncTask<Object, Object, JSONObject> {

	@Override
	protected JSONObject doInBackground(Object... params) {
		// The cast sits outside the try, so a non-String parameter throws instead of returning
		// null.
		String url = (String) params[0];

		HttpGet httpRequest = new HttpGet(url);

		HttpResponse httpResponse;

		try {
			httpResponse = new DefaultHttpClient().execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());

				return new JSONObject(strResult);
			}

		} catch (Exception e) {
			return null;
		}

		return null;
	}

}
