package com.tortatro.ecotextile;

import android.net.Uri;

/**
 * Shares a headline and its link on Twitter through Twitter's own share page in the browser.
 */
public class MCLTwitter extends Face {

	@Override
	int[] views() {
		return new int[] { R.layout.twitter, R.id.btn_tweet, R.id.notweet };
	}

	@Override
	String shareUrl() {
		return "https://twitter.com/intent/tweet?text=" + Uri.encode(headline) + "&url=" + Uri.encode(link);
	}
}
