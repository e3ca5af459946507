package com.tortatro.ecotextile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shares a headline and its link on Facebook: Share hands both to Facebook's own share page in
 * the browser, Cancel closes the screen.
 */
public class Face extends Activity {
	String headline, link;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int[] views = views();
		setContentView(views[0]);
		headline = getIntent().getStringExtra("headlines");
		link = getIntent().getStringExtra("image");
		((TextView) findViewById(R.id.title)).setText(headline);
		findViewById(views[1]).setOnClickListener(shareclick);
		findViewById(views[2]).setOnClickListener(cancelclick);
	}

	/** The layout, its Share button and its Cancel button. */
	int[] views() {
		return new int[] { R.layout.facebook_view, R.id.FacebookShareButton, R.id.FacebookShareNotButton };
	}

	String shareUrl() {
		return "https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(link) + "&t=" + Uri.encode(headline);
	}

	private View.OnClickListener shareclick = new View.OnClickListener() {
		public void onClick(View v) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl())));
			finish();
		}
	};

	private View.OnClickListener cancelclick = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
}
