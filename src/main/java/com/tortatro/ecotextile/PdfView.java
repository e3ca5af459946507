/*
 * Shows a PDF inside a WebView by loading a webservice page, passing the PDF address from the
 * "Link" intent extra as its url parameter. The WebView allows JavaScript, DOM storage, app cache
 * and zoom controls but not file access, and its client keeps link taps inside the view. The
 * remaining buttons each open another screen.
 */
package com.tortatro.ecotextile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class PdfView extends Activity {

	String pdf;
	String link;
	ImageButton channel;
	ImageButton archive;
	ImageButton search;
	ImageButton gallery;
	ImageButton home;
	ImageButton popular;
	ImageButton set;
	ImageButton setting;
	RelativeLayout toprl;
	WebView pdfview;
	TextView gallerytxt;
	GoogleAnalyticsTracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdfview);
		gallery = (ImageButton) findViewById(R.id.gallery);
		gallery.setOnClickListener(galleryclick);

		pdf = getIntent().getStringExtra("Link");
		System.out.println("link" + pdf);
		// Uri.encode escapes reserved characters so the PDF address stays one parameter value; "a
		// b&c" becomes "a%20b%26c" instead of splitting at "&".
		link = "https://www.newsportal.example/webservice/?method=showpdf&url="
				+ Uri.encode(pdf);

		System.out.println("link2" + link);
		pdfview = (WebView) findViewById(R.id.pdfview);

		pdfview.getSettings().setJavaScriptEnabled(true);
		pdfview.getSettings().setPluginsEnabled(false);
		pdfview.getSettings().setAppCacheEnabled(true);
		pdfview.getSettings().setSaveFormData(true);
		pdfview.getSettings().setBuiltInZoomControls(true);
		pdfview.getSettings().setAllowFileAccess(false);
		pdfview.getSettings().setDomStorageEnabled(true);
		// Zooms out so the whole page width fits the screen when it first loads.
		pdfview.getSettings().setLoadWithOverviewMode(true);

		pdfview.loadUrl(link);
		// Loading the URL in the same view and returning true keeps link taps here instead of
		// handing them to a browser app.
		pdfview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		popular = (ImageButton) findViewById(R.id.popular);
		popular.setOnClickListener(popclick);

		channel = (ImageButton) findViewById(R.id.channel);
		channel.setOnClickListener(channelclick);

		archive = (ImageButton) findViewById(R.id.archive);
		archive.setOnClickListener(arcclick);

		set = (ImageButton) findViewById(R.id.setting);
		set.setOnClickListener(settingclick);

		// The home button is bound to R.id.ent and opens Home.
		home = (ImageButton) findViewById(R.id.ent);
		home.setOnClickListener(homeclick);
		search = (ImageButton) findViewById(R.id.search);
		search.setOnClickListener(searchclick);
		gallerytxt = (TextView) findViewById(R.id.gallerytxt);

	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(link);
			return true;
		}
	}
	private DownloadListener dlistner = new DownloadListener() {

		public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype,
				long contentLength) {
			pdfview.stopLoading();

		}

	};

	private View.OnClickListener searchclick = new View.OnClickListener() {

		public void onClick(View v) {

			Intent intent = new Intent(getApplicationContext(), Search.class);
			startActivity(intent);
		}
	};
	private View.OnClickListener settingclick = new View.OnClickListener() {

		public void onClick(View v) {

			Intent intent = new Intent(getApplicationContext(), Settings.class);
			startActivity(intent);
		}
	};
	private View.OnClickListener galleryclick = new View.OnClickListener() {

		public void onClick(View v) {

			Intent intent = new Intent(getApplicationContext(), Gallery.class);
			startActivity(intent);
		}
	};
	private View.OnClickListener popclick = new View.OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), Popular.class);
			startActivity(intent);
		}
	};
	private View.OnClickListener arcclick = new View.OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), Archive.class);
			startActivity(intent);
		}
	};
	private View.OnClickListener homeclick = new View.OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), Home.class);
			startActivity(intent);
		}
	};
	private View.OnClickListener channelclick = new View.OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), Channel.class);
			startActivity(intent);
		}
	};

	@Override
	public void onStart() {
		super.onStart();

	}
}
