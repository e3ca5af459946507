/*
 * Registers the device's push id with the app server. register posts the form fields
 * method=registerDevice and regId, strips parentheses from the reply, and reads
 * registerDevice.error_status. Only a status of "0" marks the device as registered on the server
 * through GCMRegistrar and returns true. Any other status, and any exception, returns false.
 */
package com.tortatro.ecotextile;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Talks to the app server about the device's push registration.
 */
public final class ServerUtilities {

	static final String SERVER_URL = "https://www.fabricnews.example/webservice/";

	/** Sends the registration id to the server; true when the server took it. */
	public static boolean register(Context context, String regId) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("method", "registerDevice"));
		nameValuePairs.add(new BasicNameValuePair("regId", regId));
		try {
			HttpPost httppost = new HttpPost(SERVER_URL);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = new DefaultHttpClient().execute(httppost);
			// Removes every parenthesis, including any inside JSON values, before the text is
			// parsed.
			String temp = EntityUtils.toString(response.getEntity()).replace("(", "").replace(")", "");
			JSONObject error = new JSONObject(temp).getJSONObject("registerDevice");
			// The status is compared as text. A missing key throws and ends up as false below.
			if (!"0".equals(error.getString("error_status")))
				return false;
			// The flag is set only here, on success, and HomeTest checks it to see that an id is
			// sent once.
			GCMRegistrar.setRegisteredOnServer(context, true);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
