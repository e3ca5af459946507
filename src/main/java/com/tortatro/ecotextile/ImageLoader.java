/*
 * Loads pictures by url on a background pool and sets them on views on the main thread.
 * DisplayImage records the url each view now wants. It then either shows a cached bitmap at once,
 * or clears the view and queues a download. A finished download is cached under its url and posted
 * to the main looper, where it is applied only if the view still wants that url. The cache, the
 * pool and the wanted map are static, so every ImageLoader shares them.
 */
package com.tortatro.ecotextile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures off the main thread and sets them on the main thread, keeping the loaded
 * pictures in memory.
 */
public class ImageLoader {

	private static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * At most three downloads run at once, and further requests wait in the pool's queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	// the url each view waits for, so a recycled row shows only its latest picture
	private static final Map<ImageView, String> wanted = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Bound to the main looper, so posted results touch views on the UI thread whatever thread
	 * created this loader.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// Recorded before the cache check, so a slower download for the view's older url is
		// ignored when it finishes.
		wanted.put(imageView, url);
		Bitmap cached = cache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		// Cleared so that a recycled view does not show its previous picture while the new one
		// loads.
		imageView.setImageDrawable(null);
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = load(url);
				// On a failed load nothing is cached and the view stays blank, so a later call
				// tries again.
				if (bitmap == null)
					return;
				cache.put(url, bitmap);
				handler.post(new Runnable() {
					public void run() {
						if (url.equals(wanted.get(imageView)))
							imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	/**
	 * Returns null on any exception, and also when BitmapFactory cannot decode the stream.
	 */
	private static Bitmap load(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
