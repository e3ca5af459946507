/*
 * Shows one article received as a JSON string extra, with controls to resize its text, toggle a
 * top search bar, open settings and share the article. onCreate reads the "arti" extra, parses
 * title, image, date, intro and body into the views, sizes the text from the stored "Size"
 * preference, and hides the subscribe label when the stored "login" flag is 1. The header and img
 * fields set during parsing are what the spinner listener later passes to Face, MCLTwitter or an
 * ACTION_SEND intent; if parsing fails they stay null.
 */
package com.tortatro.ecotextile;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import org.json.JSONObject;

public class Popularsub extends Activity{

	Button cncle;

	TextView newstxt;

	ImageButton set,back,search,channel, gal, archive, popular,fb,small,large,medium,setting;

	RelativeLayout toprl;
	Spinner sp;
	TextView  subs,news;
	TextView tv1,tv2,tv3, introtxt;
	ImageView iv1;
	String[] array_spinner;
	ArrayAdapter adapter;
	String header;
	GoogleAnalyticsTracker tracker;
	
	String img;
	/**
	 * Positions match the array_spinner entries built at the end of onCreate; position 0
	 * ("Cancel") starts nothing, so leaving the spinner on it launches no screen.
	 */
	private AdapterView.OnItemSelectedListener itemselect = 
			new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int pos, long id) 
		{
		
			if(pos==1)
			{
				Intent intent = new Intent(getApplicationContext(), Face.class);

				intent.putExtra("headlines",header);
				intent.putExtra("image",img);
				startActivity(intent);
			}
			if(pos==2)
			{
				Intent intent = new Intent(getApplicationContext(), MCLTwitter.class);

				intent.putExtra("headlines",header);
				intent.putExtra("image",img);
				startActivity(intent);
			}
			
			if (pos==3)
			{
				
				// The shared text is the title, two spaces, then the image value; for example
				// title "Dyes" and image "a.jpg" give "Dyes  a.jpg".
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

				emailIntent.setType("text/plain");

				emailIntent.putExtra(
						android.content.Intent.EXTRA_TEXT,header +"  "+img );

				startActivity(emailIntent);
			}
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}

	}; 
	@Override 
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState); 

		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession("UA-00000000-0", this);
		setContentView(R.layout.popularsub);
		Runtime.getRuntime().gc();
		System.gc();
		tracker.trackPageView("Popular");
		tracker.dispatch();
		// The byte array is only logged; the picture shown comes from the JSON "image" value
		// through ImageLoader.
		byte[] image=getIntent().getByteArrayExtra("image");
		artical = getIntent().getStringExtra("arti");

		System.out.println("image>>>>>>>"+image);
		System.out.println("artical>>>>>>>>"+artical);
		set = (ImageButton)findViewById(R.id.setting);

		set.setOnClickListener(settingclick);
		search = (ImageButton)findViewById(R.id.search);
		search.setOnClickListener(searchclick);
		sp = (Spinner)findViewById(R.id.fb);
		sp.setOnItemSelectedListener(itemselect);
		back = (ImageButton)findViewById(R.id.back);
		back.setOnClickListener(backclick);

		small = (ImageButton)findViewById(R.id.small);
		small.setOnClickListener(smallclick);

		large = (ImageButton)findViewById(R.id.large);
		large.setOnClickListener(largeclick);

		medium = (ImageButton)findViewById(R.id.med);
		medium.setOnClickListener(mediumclick);

		// news and newstxt both refer to the same R.id.news view, so the size buttons (via news)
		// and the search toggle (via newstxt) act on one label.
		news=(TextView) findViewById(R.id.news);
		newstxt=(TextView) findViewById(R.id.news);

		subs=(TextView) findViewById(R.id.subscribe);

		iv1 = (ImageView)findViewById(R.id.image);
		tv1 = (TextView)findViewById(R.id.title);
		tv2 = (TextView)findViewById(R.id.date);
		tv3 = (TextView)findViewById(R.id.article);
		introtxt = (TextView)findViewById(R.id.intro);
		cncle = (Button)findViewById(R.id.canclebt);
		cncle.setOnClickListener(cncleclick);
		toprl = (RelativeLayout)findViewById(R.id.layout56);
		// The top layout starts hidden; searchclick shows it while hiding the news label and
		// search button, and cncleclick reverses all three.
		toprl.setVisibility(RelativeLayout.GONE);

		newstxt.setVisibility(View.VISIBLE);
		set.setVisibility(View.VISIBLE);
		search.setVisibility(View.VISIBLE);
		final SharedPreferences spf = getSharedPreferences("Eco", MODE_PRIVATE);	
		// A missing "login" key reads as 0, so the subscribe label stays visible.
		int login = spf.getInt("login", 0);

		if(login==1)
		{
			subs.setVisibility(View.GONE);
		}
		else
		{
			subs.setVisibility(View.VISIBLE);
		}

		// Any exception from a missing key or malformed JSON is swallowed here, leaving the text
		// views as laid out and header and img unset.
		try
		{

			Runtime.getRuntime().gc();
			System.gc();
			   
				JSONObject obj = new JSONObject(artical);
			
				header = obj.get("title").toString();
				new ImageLoader(Popularsub.this).DisplayImage(obj.getString("image"), iv1);
				String main=obj.get("article")
						.toString();
				String date = obj.get("date").toString();
				img = obj.get("image").toString();
				String cat = obj.get("category").toString();
				String hyperlink = obj.get("url").toString();
				String intro = obj.get("intro_text").toString();
		
				
				// The stored Size, default 2, is added to each base size, so the default gives 18,
				// 12, 16 and 16; the news label is not sized from the preference.
				tv1.setTextSize(16+spf.getInt("Size", 2));
				tv2.setTextSize(10+spf.getInt("Size", 2));
				tv3.setTextSize(14+spf.getInt("Size", 2));
				introtxt.setTextSize(14+spf.getInt("Size", 2));
				tv1.setText(""+header);
				introtxt.setText(""+intro);
				tv2.setText(""+date);
				tv3.setText(""+main);
			

		}
		catch (Exception e) 
		{
		}


		// The order here must match the pos checks in itemselect: 1 Facebook, 2 Twitter, 3 Email.
		array_spinner=new String[4];
		array_spinner[0]="      Cancel";
		array_spinner[1]="      Facebook";
		array_spinner[2]="      Twitter";
		array_spinner[3]="      Email";

		adapter = new ArrayAdapter(this,
				android.R.layout.simple_dropdown_item_1line, array_spinner);
		sp.setAdapter(adapter);
	}

	private OnClickListener searchclick =new OnClickListener()
	{

		@Override
		public void onClick(View v) {
			newstxt.setVisibility(View.GONE);
			search.setVisibility(View.GONE);
			toprl.setVisibility(RelativeLayout.VISIBLE);
		}
	};
	/**
	 * The Size preference is read only in onCreate, so a change made in Settings shows up only
	 * when this activity is created again.
	 */
	private OnClickListener settingclick =new OnClickListener()
	{

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(getApplicationContext(), Settings.class);
			startActivity(intent);

		}
	};
	/**
	 * The small, medium and large buttons set fixed sizes equal to the preference offsets 0, 2 and
	 * 4, and they store nothing, so the choice lasts only for this screen.
	 */
	private OnClickListener smallclick =new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			tv1.setTextSize(16);
			tv2.setTextSize(10);
			tv3.setTextSize(14);
			news.setTextSize(20);
			introtxt.setTextSize(14);
		
		}
	};
	private OnClickListener backclick=new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	private OnClickListener largeclick = new OnClickListener() {

		@Override
		public void onClick(View arg0) {

			tv1.setTextSize(20);
			tv2.setTextSize(14);
			tv3.setTextSize(18);
			news.setTextSize(24);
			introtxt.setTextSize(18);
		}
	};

	private OnClickListener mediumclick = new OnClickListener() {

		@Override
		public void onClick(View arg0) {

			tv1.setTextSize(18);
			tv2.setTextSize(12);
			tv3.setTextSize(16);
			news.setTextSize(22);
			introtxt.setTextSize(16);
		
		}
	};


	private OnClickListener cncleclick =new OnClickListener()
	{

		@Override
		public void onClick(View v) {
			newstxt.setVisibility(View.VISIBLE);
			search.setVisibility(View.VISIBLE);
			toprl.setVisibility(RelativeLayout.GONE);
		}
	};
	/**
	 * Holds the raw JSON string from the "arti" extra; onCreate assigns it before parsing it.
	 */
	String artical;

}
