/*
 * Shows the articles of one category in a list under a banner picked by the static Channel.banner,
 * and opens Channelleaf when a row is tapped. onCreate reads the category id and wires the row
 * taps. Each onStart shows a blocking progress dialog and runs request() on a new thread.
 * request() fills erdc and datalist, then a Handler on the main thread dismisses the dialog and
 * builds the adapter from datalist. The tap handler indexes erdc by row position, so it relies on
 * erdc and the list's rows being in the same order.
 */
package com.tortatro.ecotextile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the articles of the category that Channel opened (extra "catid"), under the banner that
 * Channel.banner names; a row opens Channelleaf.
 */
public class Channelsub extends Activity {
	/**
	 * Channel.banner is 1-based: banner 3 gives entry 2, which is channel3.
	 */
	static final int[] banners = { R.drawable.channel1, R.drawable.channel2, R.drawable.channel3,
			R.drawable.channel4, R.drawable.channel5, R.drawable.channel6 };
	String catid;
	ListView list;
	/**
	 * Raw article array from the last successful request; it stays null until one succeeds.
	 */
	JSONArray erdc;
	/**
	 * Starts empty, so a failed first request still gives the adapter a list, just with no rows.
	 */
	ArrayList<HashMap<String, String>> datalist = new ArrayList<HashMap<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channelsub);
		catid = getIntent().getStringExtra("catid");
		// Any banner outside 1..6 keeps whatever picture the layout already has.
		if (Channel.banner >= 1 && Channel.banner <= 6)
			((ImageView) findViewById(R.id.topimg)).setImageResource(banners[Channel.banner - 1]);
		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageView iv = (ImageView) view.findViewById(R.id.list_image);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// The row's current picture is drawn into a cache bitmap and sent as PNG bytes, so
				// Channelleaf gets the picture without loading it again. PNG is lossless, so the
				// quality value 7 is ignored.
				iv.buildDrawingCache();
				Bitmap bitmap1 = iv.getDrawingCache();
				bitmap1.compress(Bitmap.CompressFormat.PNG, 7, bos);
				Intent intent = new Intent(getApplicationContext(), Channelleaf.class);
				intent.putExtra("image", bos.toByteArray());
				try {
					// The article goes over as its JSON text, picked by list position, which
					// assumes the list has no header rows.
					intent.putExtra("arti", erdc.get(position).toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivity(intent);
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Because this runs in onStart, coming back to the screen shows the dialog and fetches the
		// list again.
		final ProgressDialog dialog = ProgressDialog.show(this, "Please Wait", "Loading ....", true);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				dialog.dismiss();
				list.setAdapter(new LazyAdapter(Channelsub.this, datalist, 0));
			}
		};
		new Thread() {
			public void run() {
				request();
				// Sent whether or not request() succeeded, so the dialog is dismissed either way.
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	public void request() {
		try {
			SharedPreferences spf = getSharedPreferences("Eco", MODE_PRIVATE);
			// An empty default stands for signed out, and in that case no token parameter is added
			// to the query.
			String token = spf.getString("Token", "");
			HttpGet httpget = new HttpGet("https://news.example/webservice/?method=channel&callback=&catid=" + catid
					+ (token.equals("") ? "" : "&token=" + token));
			HttpResponse response = new DefaultHttpClient().execute(httpget);
			String data = EntityUtils.toString(response.getEntity());
			// The reply is wrapped in a callback, so only the text between the first "(" and the
			// last ")" is kept. For example, cb({...}) becomes {...}. With no ")" the substring
			// call throws and the catch below handles it.
			data = data.substring(data.indexOf("(") + 1, data.lastIndexOf(")")).replace("&amp;", "&").replace("&nbsp;", " ");
			erdc = new JSONObject(data).getJSONObject("channel").getJSONArray("err_desc");
			ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < erdc.length(); i++) {
				JSONObject obj = erdc.getJSONObject(i);
				JSONArray names = obj.names();
				HashMap<String, String> hm = new HashMap<String, String>();
				// Every key of the article is copied as text, so nested objects become their JSON
				// text and JSON null becomes "null".
				for (int j = 0; j < names.length(); j++)
					hm.put("" + names.get(j), "" + obj.get("" + names.get(j)));
				rows.add(hm);
			}
			// The list is swapped in only after every row has parsed, so a failure partway keeps
			// the previous datalist.
			datalist = rows;
		} catch (Exception e) {
			// Failures are only printed, and the handler still shows whatever datalist holds.
			e.printStackTrace();
		}
	}
}
