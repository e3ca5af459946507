/*
 * Shows one article passed in by the caller. The intent carries the article as a JSON string under
 * "arti" and its picture as bytes under "image", and onCreate fills in the title, date, intro,
 * body, picture and a category icon, sizing the text from the "Size" preference. A hidden search
 * bar swaps places with the news title, three buttons set fixed text sizes for this screen only,
 * and a spinner shares the article through Facebook, Twitter or an email intent, using the title
 * and image URL kept in header and img. The subscribe prompt is hidden when the "login" preference
 * is 1.
 */
package com.tortatro.ecotextile;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import org.json.JSONObject;

public class Channelleaf extends Activity {

	/**
	 * Raw JSON of the article, received under "arti".
	 */
	String artical;

	ImageButton search, set;

	Button cncle;

	ImageButton back, medium, small, large;

	ImageButton setting;

	// for drop down
	Spinner sp;

	ArrayAdapter adapter;

	String[] array_spinner;

	TextView news, subs;

	/**
	 * img is the article's image URL and header is its title; both are set in onCreate and read by
	 * the share spinner, and they stay null if parsing fails.
	 */
	String img,header;

	TextView tv1, tv2, tv3,introtxt;

	ImageView iv1, ivtop;

	RelativeLayout toprl;

	TextView newstxt;

	ImageButton fb,gal, popular, archive,home;
	
	Bitmap iconFashion, iconDyes, iconMaterials, iconLabels, iconMachinery, iconEvents;
	
	// google analytics
	GoogleAnalyticsTracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession("UA-00000000-0", this);
		
		setContentView(R.layout.channelleaf);
		// Start analytics
		tracker.trackPageView("Channel");
		tracker.dispatch();
		Runtime.getRuntime().gc();
		System.gc();

		// Either extra is null if the caller did not supply it.
		byte[] image = getIntent().getByteArrayExtra("image");

		artical = getIntent().getStringExtra("arti");

		System.out.println("image>>>>>>>" + image);

		System.out.println("artical>>>>>>>>" + artical);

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

		large = (ImageButton) findViewById(R.id.large);
		large.setOnClickListener(largeclick);

		medium = (ImageButton) findViewById(R.id.med);
		medium.setOnClickListener(mediumclick);

		subs = (TextView) findViewById(R.id.subscribe);
		iv1 = (ImageView) findViewById(R.id.image);
		ivtop = (ImageView) findViewById(R.id.topbarimg);
		tv1 = (TextView) findViewById(R.id.title);
		tv2 = (TextView) findViewById(R.id.date);
		tv3 = (TextView) findViewById(R.id.article);
		// news and newstxt refer to the same view.
		news = (TextView) findViewById(R.id.news);
		newstxt = (TextView) findViewById(R.id.news);
		introtxt = (TextView) findViewById(R.id.intro);

		cncle = (Button) findViewById(R.id.canclebt);
		cncle.setOnClickListener(cncleclick);

		toprl = (RelativeLayout) findViewById(R.id.layout56);
		// The search bar starts hidden; searchclick and cncleclick swap it with the news title.
		toprl.setVisibility(View.GONE);
		newstxt.setVisibility(View.VISIBLE);
		set.setVisibility(View.VISIBLE);
		search.setVisibility(View.VISIBLE);


		// The icons are decoded on each creation; ivtop gets the one whose name matches the
		// article's category.
		iconFashion = BitmapFactory.decodeResource(getResources(),
				R.drawable.channel1);
		iconDyes = BitmapFactory.decodeResource(getResources(),
				R.drawable.channel2);
		iconMaterials = BitmapFactory.decodeResource(getResources(),
				R.drawable.channel3);
		iconLabels = BitmapFactory.decodeResource(getResources(),
				R.drawable.channel4);
		iconMachinery = BitmapFactory.decodeResource(getResources(),
				R.drawable.channel5);
		iconEvents = BitmapFactory.decodeResource(getResources(),
				R.drawable.channel6);
		
		SharedPreferences spf = getSharedPreferences("Eco", MODE_PRIVATE);
		// Only a stored login value of exactly 1 hides the subscribe prompt; a missing value
		// counts as 0.
		if (spf.getInt("login", 0) == 1) {
			subs.setVisibility(View.GONE);
		} else {
			subs.setVisibility(View.VISIBLE);
		}
		
		try {
			Runtime.getRuntime().gc();
			System.gc();
			// A null image extra throws here, and the catch then skips the whole block, so every
			// text view stays unfilled and header and img stay null.
			Bitmap b = BitmapFactory.decodeByteArray(image, 0, image.length);
			iv1.setImageBitmap(b);

			Runtime.getRuntime().gc();
			System.gc();
			
			JSONObject obj = new JSONObject(artical);
			header = obj.get("title").toString();
			
			ImageLoader il1 = new ImageLoader(this);
			// ImageLoader is given the same iv1 view along with the image URL, so its result can
			// replace the bitmap decoded from the bytes.
			il1.DisplayImage(obj.getString("image"), iv1);

			String main = obj.get("article").toString();
			String date = obj.get("date").toString();
			img = obj.get("image").toString();
			String cat = obj.get("category").toString();
			// The value is discarded, but get() throws when the url key is missing, which aborts
			// the rest of the block as any other missing key would.
			obj.get("url").toString();
			String intro = obj.get("intro_text").toString();

			// The base sizes 16, 10, 14 and 14 are each increased by Size (default 2), so with
			// Size 2 the title is 18 sp and the body 16 sp.
			tv1.setTextSize(16 + spf.getInt("Size", 2));
			tv2.setTextSize(10 + spf.getInt("Size", 2));
			tv3.setTextSize(14 + spf.getInt("Size", 2));
			introtxt.setTextSize(14 + spf.getInt("Size", 2));
			
			// Exact name match; an unknown category leaves the top bar image as the layout set it.
			if(cat.equals("Fashion & Retail News"))
			ivtop.setImageBitmap(iconFashion);
			if(cat.equals("Dyes & Chemicals News"))
			ivtop.setImageBitmap(iconDyes);
			if(cat.equals("Materials & Production News"))
			ivtop.setImageBitmap(iconMaterials);
			if(cat.equals("Labels & Legislation News"))
			ivtop.setImageBitmap(iconLabels);
			if(cat.equals("Ecotextile Machinery News"))
			ivtop.setImageBitmap(iconMachinery);
			if(cat.equals("Shows & Events"))
			ivtop.setImageBitmap(iconEvents);

			tv1.setText("" + header);
			introtxt.setText("" + intro);
			tv2.setText("" + date);
			tv3.setText("" + main);

		} catch (Exception e) {
		}

		// Entry 0 does nothing, because a Spinner reports its initial selection when it is laid
		// out, and only positions 1 to 3 act; the leading spaces indent the labels.
		array_spinner = new String[4];
		array_spinner[0] = "      Cancel";
		array_spinner[1] = "      Facebook";
		array_spinner[2] = "      Twitter";
		array_spinner[3] = "      Email";
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, array_spinner);
		sp.setAdapter(adapter);

	}

	private OnItemSelectedListener itemselect = new OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// A Spinner does not report the item that is already selected, so after a share that
			// entry stays selected and choosing it again starts nothing until another item is
			// picked.
			if (pos == 1) {
				Intent intent = new Intent(getApplicationContext(),
						Face.class);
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
				// A plain-text send of the title, two spaces and the image URL, with no subject
				// and no chooser, so the system picks the handling app or asks which one to use.
				final Intent emailIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, header
						+ "  " + img);
				startActivity(emailIntent);
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	/**
	 * Reverses searchclick: hides the search bar and shows the news title and the search button
	 * again.
	 */
	private OnClickListener cncleclick = new OnClickListener() {
		public void onClick(View v) {
			newstxt.setVisibility(View.VISIBLE);
			search.setVisibility(View.VISIBLE);
			toprl.setVisibility(View.GONE);
		}
	};

	private OnClickListener settingclick = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), Settings.class);
			
			startActivity(intent);
		}
	};

	private OnClickListener backclick = new OnClickListener() {
		public void onClick(View v) {
			// Closes only this screen and returns to whichever activity started it.
			finish();
		}
	};

	private OnClickListener searchclick = new OnClickListener() {
		public void onClick(View v) {
			newstxt.setVisibility(View.GONE);
			search.setVisibility(View.GONE);
			toprl.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * The three size buttons apply fixed values equal to the onCreate bases plus 0, 2 or 4. They
	 * do not store Size, so reopening the article goes back to the preference.
	 */
	private OnClickListener smallclick = new OnClickListener() {
		public void onClick(View v) {
			tv1.setTextSize(16);
			tv2.setTextSize(10);
			tv3.setTextSize(14);
			news.setTextSize(20);
			introtxt.setTextSize(14);
		}
	};

	private OnClickListener largeclick = new OnClickListener() {
		public void onClick(View v) {
			tv1.setTextSize(20);
			tv2.setTextSize(14);
			tv3.setTextSize(18);
			news.setTextSize(24);
			introtxt.setTextSize(18);
		}
	};

	private OnClickListener mediumclick = new OnClickListener() {
		public void onClick(View v) {
			tv1.setTextSize(18);
			tv2.setTextSize(12);
			tv3.setTextSize(16);
			news.setTextSize(22);
			introtxt.setTextSize(16);
		}
	};

}
