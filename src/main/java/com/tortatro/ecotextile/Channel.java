/*
 * Shows the channel list screen: six fixed category labels, styled with a bundled font and sized
 * from the "Size" preference, each start Channelsub with a pair of category ids and set the static
 * banner number, while the toolbar buttons open the other screens. channelreq() can instead
 * rebuild the table from the server's category list, and request() fetches the article feed into
 * the jo, error and erdc fields. Both reach the server only when a network is connected, and both
 * read the "Token" preference from the "Eco" store to choose the query. loadBitmap() is a static
 * helper that downloads an image and decodes it at half resolution.
 */
package com.tortatro.ecotextile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Channel extends Activity {

	ImageButton search, set, archive, popular, gal,home, refresh;

	/**
	 * Icons that channelreq() places beside categories whose names match exactly.
	 */
	Bitmap iconFashion, iconDyes, iconMaterials, iconLabels, iconMachinery, iconEvents;
	
	TableLayout tl;

	RelativeLayout toprl;

	ImageButton setting, back;

	/**
	 * Buffer size in bytes for the stream that loadBitmap() decodes from.
	 */
	private static final int IO_BUFFER_SIZE = 300;
	/**
	 * Filled by request(): jo is the whole parsed reply, error is the object under the method's
	 * key, and erdc is its err_desc array; they keep their earlier values when a request fails
	 * early.
	 */
	JSONObject jo,error, artical;
	JSONArray erdc;
	
	int headerno;
	
	/**
	 * Category number from 1 to 6, set by each fixed category label just before it starts
	 * Channelsub; it is static and not sent in the intent, and rows built by channelreq() leave it
	 * unchanged.
	 */
	public static int banner;

	Button cncle;

	TextView tv1, tv2, tv3, tv4, tv5, tv6, chn, ts;
	/**
	 * Reassigned by request() and channelreq() each time either one runs.
	 */
	private ConnectivityManager conMgr;

	// google analytics
	GoogleAnalyticsTracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The analytics session is opened before the layout is set, and dispatch() sends the
		// queued page view at once.
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession("UA-00000000-0", this);
		
		setContentView(R.layout.channel);
		// Start analytics
		tracker.trackPageView("Channel List Page");
		tracker.dispatch();
		// Both calls only request a collection, and the VM may ignore them.
		Runtime.getRuntime().gc();
		System.gc();
		// Loaded from the app's assets on each creation and applied to the six category labels
		// below.
		Typeface georgia = Typeface.createFromAsset(getAssets(), "fonts/georgia.ttf");

		search = (ImageButton) findViewById(R.id.search);
		search.setOnClickListener(searchclick);

		popular = (ImageButton) findViewById(R.id.popular);
		popular.setOnClickListener(popclick);

		home = (ImageButton) findViewById(R.id.ent);
		home.setOnClickListener(homeclick);

		archive = (ImageButton) findViewById(R.id.archive);
		archive.setOnClickListener(arcclick);

		gal = (ImageButton) findViewById(R.id.gallery);
		gal.setOnClickListener(gallclick);

		tl = (TableLayout) findViewById(R.id.table);

		// This button's listener starts Settings; it does not finish the activity.
		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(backclick);

		// Each label gets a listener that sends a fixed pair of category ids; text sizes are
		// applied later, in onStart.
		tv1 = (TextView) findViewById(R.id.t1);
		tv1.setTypeface(georgia);
		tv1.setOnClickListener(fashionclick);

		tv2 = (TextView) findViewById(R.id.t2);
		tv2.setTypeface(georgia);
		tv2.setOnClickListener(dyesclick);

		tv3 = (TextView) findViewById(R.id.t3);
		tv3.setTypeface(georgia);
		tv3.setOnClickListener(matclick);

		tv4 = (TextView) findViewById(R.id.t4);
		tv4.setTypeface(georgia);
		tv4.setOnClickListener(labelclick);

		tv5 = (TextView) findViewById(R.id.t5);
		tv5.setTypeface(georgia);
		tv5.setOnClickListener(techclick);

		tv6 = (TextView) findViewById(R.id.t6);
		tv6.setTypeface(georgia);
		tv6.setOnClickListener(eventclick);

		chn = (TextView) findViewById(R.id.channeltop);


	}

	@Override
	public void onStart(){
		super.onStart();
		// Runs every time the screen becomes visible, so a size changed in Settings applies on
		// return; a missing Size counts as 2 and gives 12 sp, and Size 4 gives 14 sp.
		SharedPreferences spf = getSharedPreferences("Eco", MODE_PRIVATE);
		tv1.setTextSize(10+spf.getInt("Size", 2));
		tv2.setTextSize(10+spf.getInt("Size", 2));
		tv3.setTextSize(10+spf.getInt("Size", 2));
		tv4.setTextSize(10+spf.getInt("Size", 2));
		tv5.setTextSize(10+spf.getInt("Size", 2));
		tv6.setTextSize(10+spf.getInt("Size", 2));
	}

	/**
	 * Starts Settings and leaves Channel on the back stack.
	 */
	private OnClickListener backclick = new OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), Settings.class);
			
			startActivity(intent);
		}
	};

	private OnClickListener searchclick = new OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), Search.class);
			
			startActivity(intent);
		}
	};

	private OnClickListener popclick = new OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), Popular.class);
			
			startActivity(intent);
		}
	};

	private OnClickListener arcclick = new OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), Archive.class);
			
			startActivity(intent);
		}
	};

	private OnClickListener gallclick = new OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), Gallery.class);
			
			startActivity(intent);
		}
	};
	
	private OnClickListener homeclick = new OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), Home.class);
			
			startActivity(intent);
		}
	};

	/**
	 * Each category listener passes its ids as one comma-separated string under "catid" and sets
	 * banner before startActivity, so the value is already in place when the new activity is
	 * created; Fashion, for example, sends "10,110" with banner 1.
	 */
	private OnClickListener fashionclick = new OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), Channelsub.class);
			intent.putExtra("catid", "10,110");
			banner = 1;
			startActivity(intent);
		}
	};

	private OnClickListener dyesclick = new OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), Channelsub.class);
			intent.putExtra("catid", "26,113");
			banner = 2;
			startActivity(intent);
		}
	};

	private OnClickListener matclick = new OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), Channelsub.class);
			intent.putExtra("catid", "112,9");
			banner = 3;
			startActivity(intent);
		}
	};

	private OnClickListener labelclick = new OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), Channelsub.class);
			intent.putExtra("catid", "11,111");
			banner = 4;
			startActivity(intent);
		}
	};

	private OnClickListener techclick = new OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), Channelsub.class);
			intent.putExtra("catid", "215,214");
			banner = 5;
			startActivity(intent);
		}
	};

	private OnClickListener eventclick = new OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), Channelsub.class);
			intent.putExtra("catid", "125,126");
			banner = 6;
			startActivity(intent);
		}
	};

	/**
	 * Synchronous: blocks the calling thread for the whole HTTP round trip, and does nothing when
	 * there is no active, connected network.
	 */
	public void request() {
		conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable()
				&& conMgr.getActiveNetworkInfo().isConnected()) {
			// client object for http connection
			HttpClient httpclient = new DefaultHttpClient();
			try {

				SharedPreferences spf = getSharedPreferences("Eco", MODE_PRIVATE);
				String token = spf.getString("Token", "");
				
				// An empty token selects method=unlogarticle; otherwise method=article is sent
				// with the token appended. The reply is expected wrapped in parentheses, which the
				// code strips below.
				HttpGet httppost = new HttpGet("https://news.example/webservice/?callback=&"
						+ (token.equals("") ? ("method=unlogarticle") : ("method=article&token=" + token)));	
				
			
				// Execute the request
				HttpResponse response = httpclient.execute(httppost);

				// Server response stored in string
				String data = EntityUtils.toString(response.getEntity());
				
				// Keeps the text between the first "(" and the last ")", so a body
				// ({"article":{...}}) becomes {"article":{...}}; a reply with no ")" makes
				// substring throw, and the catch below handles it.
				data = data.substring(data.indexOf("(") + 1, data.lastIndexOf(")"));

				jo = new JSONObject(data);
				// The top-level key must match the method chosen in the URL, so the two branches
				// have to stay in step with it.
				if(token.equals("")){
				error = jo.getJSONObject("unlogarticle");
				}else{
				error = jo.getJSONObject("article");	
				}
				erdc = error.getJSONArray("err_desc");

			} catch (Exception e) {
				// Failures are only printed; fields assigned before the failure keep their new
				// values, so jo can be updated while error and erdc are not.
				e.printStackTrace();
			}

		}
	}

	/**
	 * Rebuilds the table from the category list with the same connectivity check as request(), but
	 * here a missing connection shows a warning dialog.
	 */
	public void channelreq() {
		conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable()
				&& conMgr.getActiveNetworkInfo().isConnected()) {
			// client object for http connection
			HttpClient httpclient = new DefaultHttpClient();
			// Errors while fetching, parsing or building rows are dropped silently.
			try {
				SharedPreferences spf = getSharedPreferences("Eco", MODE_PRIVATE);
				String token = spf.getString("Token", "");
				// The token is appended only when one is stored.
				HttpGet httppost = new HttpGet("https://news.example/webservice/?method=category&callback="
						+ (token.equals("") ? ("") : ("&token=" + token)));
				// Execute the request
				HttpResponse response = httpclient.execute(httppost);

				// Server response stored in string
				String data = EntityUtils.toString(response.getEntity());
				
				data = data.substring(data.indexOf("(") + 1, data.lastIndexOf(")"));

				// Categories come from category.err_desc, one object each with cat_id and category
				// fields.
				JSONObject jo1 = new JSONObject(data);

				JSONObject error1 = jo1.getJSONObject("category");
				JSONArray erdc1 = error1.getJSONArray("err_desc");

						// The table is cleared before the rows are built, so an exception partway
						// through leaves only the rows added so far.
						tl.removeAllViews();

						for (int j = 0; j < erdc1.length(); j++) {
							// one row per category
							JSONObject cteg = erdc1.getJSONObject(j);
							final String id = cteg.getString("cat_id");
							String cat = cteg.getString("category");
							LinearLayout big = new LinearLayout(this);
							big.setOrientation(LinearLayout.HORIZONTAL);

							ImageView img1 = new ImageView(this);
							// The icon is chosen by exact, case-sensitive name match; a name
							// outside these six leaves the image empty.
							if(cat.equals("Fashion & Retail News"))
							img1.setImageBitmap(iconFashion);
							if(cat.equals("Dyes & Chemicals News"))
							img1.setImageBitmap(iconDyes);
							if(cat.equals("Materials & Production News"))
							img1.setImageBitmap(iconMaterials);
							if(cat.equals("Labels & Legislation News"))
							img1.setImageBitmap(iconLabels);
							if(cat.equals("Ecotextile Machinery News"))
							img1.setImageBitmap(iconMachinery);
							if(cat.equals("Shows & Events"))
							img1.setImageBitmap(iconEvents);
							// The icon is 60x60 pixels with 10 pixels of padding and is scaled to
							// fill that box.
							img1.setLayoutParams(new LayoutParams(60, 60));
							img1.setScaleType(ScaleType.FIT_XY);
							img1.setPadding(10, 10, 10, 10);

							big.addView(img1);

							TextView title = new TextView(this);
							title.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 80));
							title.setText(cat + "");
							// Size defaults to 0 here, not 2 as in onStart, so with no stored
							// value titles are 16 sp; with Size 2 they are 18 sp.
							title.setTextSize(spf.getInt("Size", 0)+16);
							title.setTextColor(getResources().getColor(R.color.grey));
							title.setPadding(10, 10, 0, 0);
							big.addView(title);
							
							// id is final, so each row's listener keeps its own cat_id; banner is
							// not set on this path.
							big.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									Intent intent = new Intent(getApplicationContext(), Channelsub.class);
									intent.putExtra("catid", id);
									startActivity(intent);
								}
							});
							
							tl.addView(big);

							// A 2-pixel black divider follows every row; all dividers share id
							// 101.
							View v = new View(this);
							v.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 2));
							v.setBackgroundColor(Color.BLACK);
							v.setMinimumHeight(2);
							v.setId(101);
							tl.addView(v);

						}
				
			} catch (Exception e) {
			}

		} else {
			// Shown only when no network is connected; a failed request over a live connection
			// shows nothing.
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Warning !!");
			alert.setMessage("Failed to get response. Please check your internet connection and retry.");
			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					dialog.dismiss();
				}
			});
			alert.show();
		}
	}

	/**
	 * Static, so it can be called without an activity; it opens the URL on the calling thread and
	 * returns null after an IOException or when the stream cannot be decoded.
	 */
	public static Bitmap loadBitmap(String url) {
		Bitmap bitmap = null;
		InputStream in = null;

		try {
			in = new BufferedInputStream(new URL(url).openStream(), IO_BUFFER_SIZE);

			final BitmapFactory.Options options = new BitmapFactory.Options();
			Runtime.getRuntime().gc();
			System.gc();
			// inSampleSize 2 halves each dimension, so an 800x600 image decodes as 400x300, a
			// quarter of the pixels.
			options.inSampleSize = 2;
			bitmap = BitmapFactory.decodeStream(in, null, options);

		} catch (IOException e) {

		}
		return bitmap;
	}

}
