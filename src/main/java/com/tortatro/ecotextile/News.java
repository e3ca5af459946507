/*
 * Shows one article whose JSON text arrives in the "arti" intent extra. onStart reads the id from
 * that JSON and, when online, runs requestnews on a worker thread to replace artical with the
 * server's fuller copy; a Handler then calls showobject on the UI thread, which fills the title,
 * date, intro, body, image, channel banner and text sizes. The Handler message is sent only after
 * requestnews returns, so showobject reads the value requestnews wrote, or the extra's JSON if the
 * fetch failed. A spinner offers sharing, three buttons set fixed text sizes, and the rest open
 * other screens.
 */
package com.tortatro.ecotextile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class News extends Activity {

	String id;
	String img,header;
	String catid;
	/**
	 * Article JSON text shared across threads: set from the intent extra, possibly overwritten by
	 * requestnews on the worker thread, then read by the Handler.
	 */
	String artical;
	Spinner sp;
	RelativeLayout toprl;
	Bitmap b1, b2, b3, b4, b5, b6;
	ImageButton channel;
	ImageButton archive;
	ImageButton search;
	ImageButton gal;
	ImageButton popular;
	ImageButton fb;
	ImageButton set;
	ImageButton small;
	ImageButton large;
	ImageButton medium;
	ImageButton setting;
	ArrayAdapter adapter;
	ImageButton back;
	Button cncle;
	/**
	 * Keep the last parsed response and its "test" object between requestnews calls.
	 */
	JSONObject jo, error;
	JSONArray erdc;
	ConnectivityManager conMgr;

	GoogleAnalyticsTracker tracker;
	ImageView ivtop;
	ImageView iv1;
	ImageView ivsearch;

	TextView tv1, tv2, tv3, news, copy, subs, introtxt, newstxt, related;

	String[] array_spinner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);    
		tracker = GoogleAnalyticsTracker.getInstance();
		// Starts an analytics session for this screen with the given account id.
		tracker.startNewSession("UA-XXXXXXXX-1", this);
		setContentView(R.layout.news);
		Runtime.getRuntime().gc();
        System.gc();
		Typeface georgia = Typeface.createFromAsset(getAssets(),
				"fonts/georgia.ttf");
		set = (ImageButton) findViewById(R.id.setting);
		set.setOnClickListener(settingclick);
		search = (ImageButton) findViewById(R.id.search);
		search.setOnClickListener(searchclick);
		sp = (Spinner) findViewById(R.id.fb);
		sp.setOnItemSelectedListener(itemselect);

		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(backclick);

		small = (ImageButton) findViewById(R.id.small);
		small.setOnClickListener(smallclick);
		medium = (ImageButton) findViewById(R.id.med);
		medium.setOnClickListener(mediumclick);
		copy = (TextView) findViewById(R.id.copy);
		copy.setTypeface(georgia);
		large = (ImageButton) findViewById(R.id.large);
		large.setOnClickListener(largeclick);
		news = (TextView) findViewById(R.id.news);
		subs = (TextView) findViewById(R.id.subscribe);
		related = (TextView) findViewById(R.id.related);
		related.setTypeface(georgia);
		related.setOnClickListener(relatedclick);
		iv1 = (ImageView) findViewById(R.id.image);
		ivtop = (ImageView) findViewById(R.id.topbarimg);
		tv1 = (TextView) findViewById(R.id.title);
		tv1.setTypeface(georgia);
		tv2 = (TextView) findViewById(R.id.date);
		tv3 = (TextView) findViewById(R.id.article);
		introtxt = (TextView) findViewById(R.id.intro);
		newstxt = (TextView) findViewById(R.id.news);
		subs = (TextView) findViewById(R.id.subscribe);
		subs.setTypeface(georgia);
		subs.setOnClickListener(subsclick);
		// Label order must match the positions checked in itemselect: 0 is the inert cancel entry,
		// then Facebook, Twitter and email.
		array_spinner = new String[4];
		array_spinner[0] = "        Cancel";
		array_spinner[1] = "        Facebook";
		array_spinner[2] = "        Twitter";
		array_spinner[3] = "        Email";

		adapter = new ArrayAdapter(this,
				android.R.layout.simple_dropdown_item_1line, array_spinner);

		sp.setAdapter(adapter);
	}

	private View.OnClickListener subsclick = new View.OnClickListener() {

		public void onClick(View v) {

			final SharedPreferences spf = getSharedPreferences("Eco",
					Context.MODE_PRIVATE);

				// Only values 0 and 2 of Settings.log act here; for any other value the tap does
				// nothing.
				if (Settings.log==0)

				{
					Intent intent = new Intent(getApplicationContext(),
							Settings.class);
					startActivity(intent);

				}
				if (Settings.log==2)
				{
					Intent emailIntent = new Intent(
							android.content.Intent.ACTION_SEND);
					// The "message/rfc822" type limits the chooser to apps that handle email.
					emailIntent.setType("message/rfc822");
					String to[] = { "info@publisher.example" };
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
					emailIntent
							.putExtra(
									android.content.Intent.EXTRA_TEXT,
									"Dear Fabric Journal,\n\nI am interested in finding out more about a full subscription so that I can access all Premium content including back issues and the printed magazine.\n\nKind regards");

					// Without an email app, startActivity throws ActivityNotFoundException, so a
					// toast is shown instead of crashing.
					try {
						startActivity(emailIntent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(News.this,
								"There are no email clients installed.",
								Toast.LENGTH_SHORT).show();
					}
				}
				

			}
		
	};

	@Override
	public void onStart() {
		super.onStart();
		artical = getIntent().getStringExtra("arti");

		try {
			JSONObject jo = new JSONObject(artical);
			// id must be set before requestnews runs, because it goes into the request's id
			// parameter.
			id = jo.get("id").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
        Runtime.getRuntime().gc();
        System.gc();
		conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Each of the three checks calls getActiveNetworkInfo again; any null or disconnected
		// result takes the warning branch.
		if (conMgr.getActiveNetworkInfo() != null
				&& conMgr.getActiveNetworkInfo().isAvailable()
				&& conMgr.getActiveNetworkInfo().isConnected()) {
			// Indeterminate dialog shown on the UI thread and dismissed by the Handler once the
			// worker finishes.
			final ProgressDialog dialog = ProgressDialog.show(this,
					"Please Wait", "Loading ....", true);

			
			
			// Created on the UI thread, so handleMessage runs there and may touch views, which the
			// worker thread may not.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					
					showobject(artical);
					if (isDestroyed()) return; // the screen has gone, and its dialog with it
					dialog.dismiss();
					

				}
			};

			// Network work must stay off the main thread; the worker only fetches and then posts
			// an empty message.
			Thread checkUpdate = new Thread() {

				public void run() {
					
					requestnews();
					Runtime.getRuntime().gc();
			        System.gc();
					handler.sendEmptyMessage(0);
				}

			};
			checkUpdate.setPriority(Thread.MAX_PRIORITY);
			checkUpdate.start();

		} else {
			// When offline, showobject is never called, so the views keep their layout defaults.
			AlertDialog.Builder alert = new AlertDialog.Builder(News.this);
			alert.setTitle("Warning !!");
			alert
					.setMessage("Failed to get response. Please check your internet connection and retry.");
			alert.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
					});
			alert.show();
		}

	}

	void showobject(String articals) {
		final SharedPreferences spf = getSharedPreferences("Eco",
				Context.MODE_PRIVATE);
   
		// Settings.log picks the subscribe line: value 0 shows the sign-in text, 1 hides it, 2
		// shows the subscribe text.
		if(Settings.log==0)
		{
			subs.setText("Sign in to read the full story...");
			subs.setVisibility(View.VISIBLE);
		}
		if(Settings.log==1)
		{
			subs.setVisibility(View.GONE);
		}
		if(Settings.log==2)
		{
			subs.setText("Subscribe here for premium content");
			subs.setVisibility(View.VISIBLE);
		}
		
		// Every lookup below uses get/getString, which throw when a key is missing; the catch then
		// skips all later steps, so a missing "intro_text" leaves sizes, texts and banner unset
		// while the image is already requested.
		try {
			Runtime.getRuntime().gc();
	        System.gc();
			JSONObject obj = new JSONObject(articals);
			ImageLoader imgLoader = new ImageLoader(this);
			imgLoader.DisplayImage(obj.getString("image"), iv1);

		

			header = obj.get("title").toString();
			String main = obj.get("article").toString();
			String date = obj.get("date").toString();
			img = obj.get("image").toString();
			String cat = obj.get("category").toString();
			String url = obj.get("url").toString();
			id = obj.get("id").toString();
			String intro = obj.get("intro_text").toString(); 
		

			// Size offsets come from the "Size" preference, default 2: the title gets 22 + 2 = 24,
			// the date and body 14 + 2 = 16; with Size 0 the title is 22.
			tv1.setTextSize(22 + spf.getInt("Size", 2));
			tv2.setTextSize(14 + spf.getInt("Size", 2));
			tv3.setTextSize(14 + spf.getInt("Size", 2));
			introtxt.setTextSize(13 + spf.getInt("Size", 2));
			subs.setTextSize(10 + spf.getInt("Size", 2));
			related.setTextSize(11 + spf.getInt("Size", 2));
			copy.setTextSize(10 + spf.getInt("Size", 2));

			tv1.setText("" + header);
			introtxt.setText("" + intro); 

			tv2.setText("" + date);

			tv3.setText("" + main);

			// Only exact category strings match; any other category leaves the banner, label and
			// catid as they were.
			if (cat.equals("Fashion & Retail News")) {
				ivtop.setImageResource(R.drawable.channel1);
				news.setText("Retail News");
				// catid holds a comma-separated pair of ids per category.
				catid = "10,110";
			}
			if (cat.equals("Dyes & Chemicals News")) {
				ivtop.setImageResource(R.drawable.channel2);
				news.setText("Chemical News");
				catid = "26,113";
			}
			if (cat.equals("Materials & Production News")) {
				ivtop.setImageResource(R.drawable.channel3);
				news.setText("Production");
				catid = "112,9";
			}
			if (cat.equals("Labels & Legislation News")) {
				ivtop.setImageResource(R.drawable.channel4);
				news.setText("Label News");
				catid = "11,111";
			}
			if (cat.equals("Ecotextile Machinery News")) {
				ivtop.setImageResource(R.drawable.channel5);
				news.setText("Technology");
				catid = "215,214";

			}
			if (cat.equals("Shows & Events")) {
				ivtop.setImageResource(R.drawable.channel6);
				if (ivsearch != null) {
					ivsearch.setImageBitmap(b6);
				}
				news.setText("Event News");
				catid = "125,126";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Fetches the full article for the current id and stores it in artical

	public void requestnews() {

		conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMgr.getActiveNetworkInfo() != null
				&& conMgr.getActiveNetworkInfo().isAvailable()
				&& conMgr.getActiveNetworkInfo().isConnected()) {

			HttpClient httpclient = new DefaultHttpClient();

			try {
				final SharedPreferences spf = getSharedPreferences("Eco",
						Context.MODE_PRIVATE);
				String token = spf.getString("Token", "");

				String url = "https://www.newsportal.example/webservice/?callback=&"
						+ (token.equals("") ? "method=test" : ("method=test" + "&token="
								+ token))
						+ ("&id=" + id);

				HttpGet httppost = new HttpGet(url);
				HttpResponse response = httpclient.execute(httppost);
				String res = EntityUtils.toString(response.getEntity());

				// Strips the callback wrapper: for "({...})" the first "(" is at 0 and the last
				// ")" at the end, leaving "{...}". With no parentheses, substring(0, -1) throws,
				// the catch runs and artical keeps its previous value.
				res = res.substring(res.indexOf("(") + 1, res.lastIndexOf(")"));
				// HTML entities are replaced before JSON parsing, so "&amp;" reaches the views as
				// "&" and "&nbsp;" as a space.
				res = res.replace("&amp;", "&");
				res = res.replace("&nbsp;", " ");

				jo = new JSONObject(res);
				error = jo.getJSONObject("test");

				erdc = error.getJSONArray("err_desc");

				// The first element of test.err_desc becomes the new article text; if it is an
				// object, its toString is JSON that showobject can parse.
				artical = erdc.get(0).toString();

			} catch (Exception e) {

				e.printStackTrace();
				
			}
		}
	}

	private AdapterView.OnItemSelectedListener itemselect = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
				long arg3) {
			// Spinner reports position 0 when first laid out, so position 0 must start nothing.
			if (pos == 1) {
				Intent intent = new Intent(getApplicationContext(), Face.class);
				// header and img are null until showobject has run, so shares made before loading
				// finishes carry nulls.
				intent.putExtra("headlines", header);
				intent.putExtra("image", img);
				startActivity(intent);
			}
			if (pos == 2) {
				Intent intent = new Intent(getApplicationContext(),
						MCLTwitter.class);
				intent.putExtra("headlines", header);
				intent.putExtra("image", img);
				startActivity(intent);

			}
			if (pos == 3) {
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				// Email body is the headline, two spaces, then the image URL.
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, header
						+ "  " + img);
				startActivity(emailIntent);
			}

		}

		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};

	private View.OnClickListener relatedclick = new View.OnClickListener() {

		public void onClick(View v) {

			Intent intent = new Intent(getApplicationContext(), Related.class);
			// Related gets the current article id and headline.
			intent.putExtra("id", id);
			intent.putExtra("header", header);
			startActivity(intent);
		}
	};

	private View.OnClickListener settingclick = new View.OnClickListener() {

		public void onClick(View v) {

			Intent intent = new Intent(getApplicationContext(), Settings.class);
			startActivity(intent);
		}
	};

	private View.OnClickListener backclick = new View.OnClickListener() {

		public void onClick(View v) {

			finish();
		}
	};

	private View.OnClickListener searchclick = new View.OnClickListener() {

		public void onClick(View v) {

			Intent intent = new Intent(getApplicationContext(), Search.class);
			startActivity(intent);
		}
	};
	private View.OnClickListener smallclick = new View.OnClickListener() {

		public void onClick(View v) {

			// Fixed sizes two points below the medium set; they are not saved, so the next
			// showobject call (on every onStart) applies the preference-based sizes again to every
			// view but news.
			tv1.setTextSize(25);
			tv2.setTextSize(13);
			tv3.setTextSize(15);
			copy.setTextSize(12);
			related.setTextSize(13);
			subs.setTextSize(12);
			
			news.setTextSize(21);
			introtxt.setTextSize(15);

		}
	};

	private View.OnClickListener largeclick = new View.OnClickListener() {

		public void onClick(View v) {

			
			// Fixed sizes two points above the medium set, also not saved to the "Size"
			// preference.
			tv1.setTextSize(29);
			tv2.setTextSize(17);
			tv3.setTextSize(19);
			copy.setTextSize(16);
			related.setTextSize(17);
			subs.setTextSize(16);
			
			news.setTextSize(25);
			introtxt.setTextSize(19);

		}
	};

	private View.OnClickListener mediumclick = new View.OnClickListener() {

		public void onClick(View v) {

			// Middle fixed set: title 27, date 15, body 17, section label 23.
			tv1.setTextSize(27);
			tv2.setTextSize(15);
			tv3.setTextSize(17);
			copy.setTextSize(14);
			related.setTextSize(15);
			subs.setTextSize(14);
			news.setTextSize(23);
			introtxt.setTextSize(17);

		}
	};

}
