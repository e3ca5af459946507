package com.tortatro.ecotextile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Screen that shows the terms PDF in a web view, with toolbar buttons that open the other
 * sections.
 */
public class Terms extends Activity
{
	ImageButton gallery,home, channel,popular,archive, back,setting;
	Button cncle;
	RelativeLayout toprl;
	TextView gallerytxt;
	WebView pdfview;

	GoogleAnalyticsTracker tracker;


	private View.OnClickListener backclick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Back closes this screen and returns to whichever one opened it.
			finish();
		}
	};

	private View.OnClickListener galleryclick = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(getApplicationContext(),Gallery.class);
			startActivity(intent);
		}
	};
	/**
	 * Called when the activity is first created. This is where you should do all of your normal static
	 * set up: create views, bind data to lists, and so on. This method is passed a Bundle object
	 * containing the activity's previous state, if that state was captured. Always followed by onStart().
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call, or the lookups return null and the
		// listener setup fails.
		setContentView(R.layout.terms);



		gallery = (ImageButton) findViewById(R.id.gallery);
		gallery.setOnClickListener(galleryclick);
		
		pdfview = (WebView)findViewById(R.id.pdfview);

		// The terms PDF is shown through the Google Docs viewer
		pdfview.getSettings().setJavaScriptEnabled(true);
		pdfview.getSettings().setPluginsEnabled(true);
	    // The PDF is not loaded directly; its own address is passed as the url parameter of the
	    // viewer page, so moving the PDF means editing that inner address.
	    pdfview.loadUrl("https://docs.google.com/gview?embedded=true&url=http://www.publisher.example/images/stories/pdf/MCL_Terms.pdf");
	    


		popular = (ImageButton) findViewById(R.id.popular);
		// These listeners are declared below, but as field initializers they are assigned at
		// construction, before onCreate runs.
		popular.setOnClickListener(popclick);
		channel = (ImageButton) findViewById(R.id.channel);
		channel.setOnClickListener(channelclick);
		archive= (ImageButton) findViewById(R.id.archive);
		archive.setOnClickListener(arcclick);
		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(backclick);

		home = (ImageButton) findViewById(R.id.ent);
		home.setOnClickListener(homeclick);
		
		gallerytxt = (TextView) findViewById(R.id.gallerytxt);
		



	}

	private View.OnClickListener popclick = new View.OnClickListener()
	{

		public void onClick(View v)
		{
			Intent intent = new Intent(getApplicationContext(),Popular.class);
			startActivity(intent);
		}
	};
	private View.OnClickListener arcclick = new View.OnClickListener()
	{

		public void onClick(View v)
		{
			Intent intent = new Intent(getApplicationContext(),Archive.class);
			startActivity(intent);
		}
	};
	private View.OnClickListener homeclick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Intent intent = new Intent(getApplicationContext(),Home.class);
			startActivity(intent);
		}
	};

	private View.OnClickListener channelclick = new View.OnClickListener()
	{

		public void onClick(View v)
		{
			Intent intent = new Intent(getApplicationContext(),Channel.class);
			startActivity(intent);
		}
	};
}
