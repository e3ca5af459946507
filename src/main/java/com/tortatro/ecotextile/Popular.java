/*
 * Shows a news list fed by a web service, with a "latest" feed and a "most read" feed chosen by
 * the static check flag. Each load follows the same path. A progress dialog or pull-to-refresh
 * starts the work, request() fetches and parses the JSONP reply on a background thread into the
 * fields erdc, datalist and expire, and code on the main thread rebuilds a LazyAdapter from
 * datalist. onStart loads on every return to the screen if a network is up. The two tab buttons
 * and pull-to-refresh reload on demand. Tapping a row opens News with the row's image bytes and
 * the article JSON, and the bottom buttons open the other screens.
 */
package com.tortatro.ecotextile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.markupartist.android.widget.PullToRefreshListView;
import com.markupartist.android.widget.PullToRefreshListView.OnRefreshListener;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Popular extends Activity {
	ImageButton refresh,home,channel,archive,galleryButton,search;
	Button mostReadButton,latestButton,cncle;
	/**
	 * Selects the feed that request() fetches: 1 means most read, any other value means latest. It
	 * is static, so every instance of this screen shares it, and it is read on background threads.
	 */
	public static int check;
	TextView head,artistView,textar,poptxt,dateview;
	ImageButton setting,set;
	private ConnectivityManager conMgr;
	RelativeLayout toprl;
	ImageView imageurl;
	LazyAdapter adapter;
	/**
	 * Raw article array from the last reply whose status was not expired; the item click indexes
	 * into it, so its order must match the rows built from datalist.
	 */
	JSONArray erdc;
	JSONObject responseJson, error;
	/**
	 * Buffer size in bytes for the image stream opened in loadBitmap.
	 */
	private static final int IO_BUFFER_SIZE = 300;
	int width;
	/**
	 * The error_status of the last reply as text, "1" meaning the login session expired; it is
	 * written on the worker thread and read by the onStart handler.
	 */
	String expire;
	Bitmap arrowBitmap;
	TableLayout articleTable;
	com.markupartist.android.widget.PullToRefreshListView list;
		
	/**
	 * One map per article, with every JSON field turned into a string; request() replaces the
	 * whole list rather than appending, so each new adapter shows only the latest reply.
	 */
	ArrayList<HashMap<String, String>> datalist ;

	

	private OnClickListener setclick = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), Settings.class);
			startActivity(intent);
		}
	};

	private OnClickListener homeclick = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), Home.class);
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

	private OnClickListener channelclick = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), Channel.class);
			startActivity(intent);
		}
	};
	private OnClickListener searchclick = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), Search.class);
			startActivity(intent);
		}
	};
	/**
	 * Sets check to 0 before the thread starts, so request() fetches the latest feed; the progress
	 * dialog stays up until the handler runs.
	 */
	private OnClickListener latestclick = new OnClickListener() {
		public void onClick(View v) {
			check = 0;
			ProgressDialog dialog = ProgressDialog.show(Popular.this,
					"Please Wait", "Loading ....", true);

			// Built here on the UI thread, so handleMessage runs on the main thread, where views
			// may be touched; the worker sends its message only after request() returns, so
			// datalist is complete when it is read.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (isDestroyed()) return; // the screen has gone, and its dialog with it
					dialog.dismiss();
					// The pressed states are swapped by hand so the two buttons act as a pair of
					// tabs.
					mostReadButton.setPressed(false);
					latestButton.setPressed(true);
					adapter = new LazyAdapter(Popular.this,datalist,1);
					list.setAdapter(adapter);
				}
			};
			// run a thread to check for the update and report back to the main
			// thread
			Thread checkUpdate = new Thread() {
				public void run() {
					Runtime.getRuntime().gc();
					System.gc();
					request();
					Runtime.getRuntime().gc();
					System.gc();
					handler.sendEmptyMessage(0);
				}
			};
			checkUpdate.setPriority(Thread.MAX_PRIORITY);
			checkUpdate.start();
		}
	};
	/**
	 * Same flow as latestclick, but check = 1 selects the most-read feed; only the pressed states
	 * in the handler differ.
	 */
	private OnClickListener mostreadclick = new OnClickListener() {
		public void onClick(View v) {
			check = 1;
			ProgressDialog dialog = ProgressDialog.show(Popular.this,
					"Please Wait", "Loading ....", true);

			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (isDestroyed()) return; // the screen has gone, and its dialog with it
					dialog.dismiss();
					mostReadButton.setPressed(true);
					latestButton.setPressed(false);
					adapter= new LazyAdapter(Popular.this,datalist,1);
					list.setAdapter(adapter);
				}
			};
			// run a thread to check for the update and report back to the main
			// thread
			Thread checkUpdate = new Thread() {
				public void run() {
					request();
					handler.sendEmptyMessage(0);
				}
			};
			checkUpdate.setPriority(Thread.MAX_PRIORITY);
			checkUpdate.start();
		}
	};


	private OnClickListener request = new OnClickListener() {
		public void onClick(View v) {
			ProgressDialog dialog = ProgressDialog.show(Popular.this,
					"Please Wait", "Loading ....", true);

			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (isDestroyed()) return; // the screen has gone, and its dialog with it
					dialog.dismiss();
					adapter= new LazyAdapter(Popular.this,datalist,1);
					list.setAdapter(adapter);
				}
			};
			// run a thread to check for the update and report back to the main
			// thread
			Thread checkUpdate = new Thread() {
				public void run() {
					request();
					handler.sendEmptyMessage(0);
				}
			};
			checkUpdate.setPriority(Thread.MAX_PRIORITY);
			checkUpdate.start();

		}
		

	};

	
	  GoogleAnalyticsTracker tracker;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		 // The session is started before any page view is tracked; in manual dispatch mode, each
		 // dispatch() call below sends the queued hits at once.
		 tracker = GoogleAnalyticsTracker.getInstance();
			 
	        // Start the tracker in manual dispatch mode...
	        tracker.startNewSession("UA-XXXXXXXX-X", this);		
		setContentView(R.layout.popular);
		Runtime.getRuntime().gc();
		System.gc();
		
		Display mDisplay = getWindowManager().getDefaultDisplay();
		width = mDisplay.getWidth();
		
		setting = (ImageButton) findViewById(R.id.setting);
		setting.setOnClickListener(setclick);

	        tracker.trackPageView("Popular Page");
	        tracker.dispatch();		
		home = (ImageButton) findViewById(R.id.ent);
		home.setOnClickListener(homeclick);
		channel = (ImageButton) findViewById(R.id.channel);
		channel.setOnClickListener(channelclick);
		archive = (ImageButton) findViewById(R.id.archive);
		archive.setOnClickListener(arcclick);
		galleryButton = (ImageButton) findViewById(R.id.gallery);
		galleryButton.setOnClickListener(gallclick);
		latestButton = (Button) findViewById(R.id.latest);
		mostReadButton = (Button) findViewById(R.id.mostread);
		latestButton.setOnClickListener(latestclick);
		mostReadButton.setOnClickListener(mostreadclick);
		// Marked pressed to match check = 0 set below, so the first load from onStart, the latest
		// feed, shows the right tab.
		latestButton.setPressed(true);

		search = (ImageButton) findViewById(R.id.search);
		search.setOnClickListener(searchclick);

		// Resets the shared flag to the latest feed for each new screen, even if another instance
		// left it at 1.
		check = 0;
		arrowBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.arrow);
		
		list = (PullToRefreshListView) this.findViewById(R.id.list);
		
		
		textar = (TextView) findViewById(R.id.artist);
		poptxt = (TextView) findViewById(R.id.poptxt);
		// Starts empty so an adapter built before any successful reply shows no rows rather than
		// failing on null.
		datalist = new ArrayList<HashMap<String, String>>();


list.setOnItemClickListener(new OnItemClickListener() {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Takes the picture the row already shows, so News needs no second download; PNG is
		// lossless and ignores the quality value of 10.
		ImageView imageView = (ImageView) view.findViewById(R.id.list_image);

		 ByteArrayOutputStream bos = new ByteArrayOutputStream();
		 imageView.buildDrawingCache();
		 Bitmap bmap = imageView.getDrawingCache();
		 bmap.compress(CompressFormat.PNG, 10, bos);
		 byte[] byt = bos.toByteArray();
		 Intent intent = new Intent(getApplicationContext(), News.class);
		 intent.putExtra("image", byt); 
		 try {
			// The offset of one maps the list position to the erdc index, because one row comes
			// before the articles: tapping position 1 sends erdc element 0. A JSONException here
			// only drops the "arti" extra, and the activity still starts.
			intent.putExtra("arti", erdc.get(position-1).toString());
			} 
		 catch (JSONException e) {
			e.printStackTrace();
		}
		 tracker.trackPageView("Popular Leaf");
	     tracker.dispatch();	 
		 startActivity(intent);
	}
	
});
  // Pull-to-refresh reloads whichever feed check currently selects, through GetDataTask rather
  // than a thread and handler.
  getListView().setOnRefreshListener(new OnRefreshListener() {

	@Override
	public void onRefresh() {
	    new GetDataTask().execute();		
	}
});

	}
	
   
	private com.markupartist.android.widget.PullToRefreshListView getListView() {
		return 	list;
	}

	/**
	 * Runs each time the screen becomes visible, so returning from another screen reloads the feed
	 * last selected.
	 */
	public void onStart() {
		super.onStart();
		
		Runtime.getRuntime().gc();
		System.gc();
		
		
		conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network must exist, be available and be connected; otherwise only a warning
		// is shown, no request is made, and the list keeps its current adapter.
		if (conMgr.getActiveNetworkInfo() != null
				&& conMgr.getActiveNetworkInfo().isAvailable()
				&& conMgr.getActiveNetworkInfo().isConnected()) {
			ProgressDialog dialog = ProgressDialog.show(Popular.this,
					"Please Wait", "Loading ....", true);

			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (isDestroyed()) return; // the screen has gone, and its dialog with it
					dialog.dismiss();
					// Only this load path prompts about expiry; the tab buttons reload without it.
					// The list is still rebuilt below from datalist as it stood, because request()
					// leaves datalist alone when the session has expired.
					if ("1".equals(expire))// if login session has expired then
											// permit the user to login from
											// settings
					{
						AlertDialog.Builder alert = new AlertDialog.Builder(
								Popular.this);
						alert.setTitle("News Reader");
						alert.setMessage("Your login session has expired.Kindly login from settings");
						alert.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {
										dialog.dismiss();
										Intent intent = new Intent(
												getApplicationContext(),
												Settings.class);
										startActivity(intent);
									}
								});
						alert.show();
					}
					
					adapter= new LazyAdapter(Popular.this,datalist,1);
					list.setAdapter(adapter);
				}
			};
			// run a thread to check for the update and report back to the main
			// thread
			Thread checkUpdate = new Thread() {
				public void run() {
					request();
					Runtime.getRuntime().gc();
					System.gc();
					handler.sendEmptyMessage(0);
				}
			};
			checkUpdate.setPriority(Thread.MAX_PRIORITY);
			checkUpdate.start();

		}
		else
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(
					Popular.this);
			alert.setTitle("Warning !!");
			alert.setMessage("Failed to get response. Please check your internet connection and retry.");
			alert.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							
						}
					});
			alert.show();
		}

	}

	public void onStop() {
		super.onStop();

	}

	/**
	 * A blocking network call that must run off the main thread; it returns nothing and reports
	 * only through erdc, datalist and expire. It checks the network again because the refresh path
	 * skips onStart's check; when offline it does nothing and every field keeps its value.
	 */
	public void request() {
		conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMgr.getActiveNetworkInfo() != null
				&& conMgr.getActiveNetworkInfo().isAvailable()
				&& conMgr.getActiveNetworkInfo().isConnected()) {
			HttpClient httpclient = new DefaultHttpClient();
			try {
				// ////////////retrieve the stored token
				SharedPreferences spf = getSharedPreferences("Eco", MODE_PRIVATE);
				// The empty default means no token is stored, and then no token parameter is sent.
				String token = spf.getString("Token", "");
				String tokenparam;
				if (token.equals("")) {
					tokenparam = "";
				} else {
					// For example, a stored token abc makes the URL end in "&callback=&token=abc".
					tokenparam = "&token=" + token;
				}

				if (check == 1) {
					HttpGet httppost = new HttpGet(
							"https://www.newsfeed.example/webservice/?method=mostread&callback="
									+ tokenparam);

					HttpResponse response = httpclient.execute(httppost);

					String responseString = EntityUtils.toString(response
							.getEntity());
					// Unwraps the JSONP callback by keeping the text between the first "(" and the
					// last ")": cb({"mostread":{...}}) becomes {"mostread":{...}}. With no ")" the
					// end index is -1, substring throws, and the catch below ends the call.
					responseString = responseString.substring(responseString.indexOf("(") + 1, responseString.lastIndexOf(")"));
					// &amp; is replaced first, so "&amp;nbsp;" turns into "&nbsp;" and then into a
					// space on the next line.
					responseString = responseString.replace("&amp;", "&");
					responseString = responseString.replace("&nbsp;", " ");

					responseJson = new JSONObject(responseString);
					// The reply object is keyed by the method name and holds error_status and the
					// err_desc array of articles.
					error = responseJson.getJSONObject("mostread");
					expire = error.get("error_status").toString();
					// On expiry, the stored token, login flag and credentials are cleared in one
					// commit, so the next request goes without a token; erdc and datalist keep
					// their previous contents.
					if (expire.equals("1"))// if login session has expired then
											// set the token to nill
					{
						SharedPreferences.Editor ed = spf.edit();
						ed.putString("Token", "");
						ed.putInt("login", 0);
						ed.putString("username", "");
						ed.putString("password", "");
						ed.commit();
					} else// if session has not expired then go ahead..
					{
						erdc = error.getJSONArray("err_desc");
						// Flattens each article object into a map of string values by
						// concatenating with "": {"title":"A","id":5} becomes {title=A, id=5}.
						datalist = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < erdc.length(); i++) {
							JSONObject obj1 = erdc.getJSONObject(i);
							JSONArray names = obj1.names();
							HashMap<String, String> hm = new HashMap<String, String>();
							for (int j = 0; j < names.length(); j++) {
								hm.put(names.get(j) + "",
										obj1.get(names.get(j) + "") + "");
							}
							datalist.add(hm);
						}
					
					}

				}

				else {
					// Same steps as the most-read branch, but with the latest method and the reply
					// key "latest".
					HttpGet httppost = new HttpGet(
							"https://www.newsfeed.example/webservice/?method=latest&callback="
									+ tokenparam);

					HttpResponse response = httpclient.execute(httppost);

					String responseString = EntityUtils.toString(response
							.getEntity());
					responseString = responseString.substring(responseString.indexOf("(") + 1, responseString.lastIndexOf(")"));
					responseString = responseString.replace("&amp;", "&");
					responseString = responseString.replace("&nbsp;", " ");

					responseJson = new JSONObject(responseString);
					error = responseJson.getJSONObject("latest");
					expire = error.get("error_status").toString();
					if (expire.equals("1"))// if login session has expired then
											// set the token to nill
					{
						SharedPreferences.Editor ed = spf.edit();
						ed.putString("Token", "");
						ed.putInt("login", 0);
						ed.putString("username", "");
						ed.putString("password", "");
						ed.commit();
					} else// if session has not expired then go ahead..
					{

						erdc = error.getJSONArray("err_desc");
						datalist = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < erdc.length(); i++) {
							JSONObject obj1 = erdc.getJSONObject(i);
							JSONArray names = obj1.names();
							HashMap<String, String> hm = new HashMap<String, String>();
							for (int j = 0; j < names.length(); j++) {
								hm.put(names.get(j) + "",
										obj1.get(names.get(j) + "") + "");
							}
							datalist.add(hm);
						}
										}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public void createview() {
		try {
			articleTable.removeAllViews();
		
			for (int i = 0; i < erdc.length(); i++) {

			final	JSONObject artical = erdc.getJSONObject(i);

				String header = artical.get("title").toString();

				String maintxt = artical.get("article").toString();

				String image = artical.get("image").toString();

				String date = artical.get("date").toString();

				String category = artical.get("category").toString();

				String url = artical.get("url").toString();

				LinearLayout big = new LinearLayout(this);
				big.setOrientation(LinearLayout.HORIZONTAL);
				
				Bitmap b = loadBitmap(image);

		   		  ByteArrayOutputStream bos = new ByteArrayOutputStream();
				    b.compress(CompressFormat.PNG, 10, bos);
				     final byte[] byt = bos.toByteArray();
				 
				
				ImageView img = new ImageView(this);				
				img.setImageBitmap(b);				
				img.setPadding(5, 10, 5, 10);
				img.setLayoutParams(new ViewGroup.LayoutParams(90,100));
				img.setScaleType(ScaleType.FIT_XY);
				big.addView(img);

				LinearLayout inner = new LinearLayout(this);
				inner.setOrientation(LinearLayout.VERTICAL);
				if (width < 340) {
					inner.setLayoutParams(new ViewGroup.LayoutParams(200,
							ViewGroup.LayoutParams.WRAP_CONTENT));
				} else {
					inner.setLayoutParams(new ViewGroup.LayoutParams(330,
							ViewGroup.LayoutParams.WRAP_CONTENT));

				}

				LinearLayout innerinner = new LinearLayout(this);
				innerinner.setOrientation(LinearLayout.HORIZONTAL);
				innerinner.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

				TextView tvtitle = new TextView(this);
				SharedPreferences spf = getSharedPreferences("Eco", MODE_PRIVATE);
				tvtitle.setTextSize(16 + spf.getInt("Size", 0));
				tvtitle.setTextColor(Color.rgb(20, 94, 139));
				tvtitle.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				tvtitle.setText(header + "");
				innerinner.addView(tvtitle);
				inner.addView(innerinner);

				LinearLayout innerinner2 = new LinearLayout(this);
				innerinner2.setOrientation(LinearLayout.HORIZONTAL);
				innerinner2.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				innerinner2.setPadding(0, 10, 0, 0);

				TextView cate = new TextView(this);
				cate.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				cate.setText(category + "");
				cate.setTextColor(R.color.grey);
				cate.setTextSize(10 + spf.getInt("Size", 0));
				innerinner2.addView(cate);

				TextView tvdate = new TextView(this);
				tvdate.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				tvdate.setText(" : " + date);
				tvdate.setTextColor(R.color.grey);
				tvdate.setTextSize(10 + spf.getInt("Size", 0));
				innerinner2.addView(tvdate);
				inner.addView(innerinner2);

				big.addView(inner);
				
				ImageView arrow = new ImageView(this);
				arrow.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				arrow.setImageBitmap(arrowBitmap);
				arrow.setPadding(0, 30, 0, 0);
				big.addView(arrow);

big.setOnClickListener(new OnClickListener() {
	public void onClick(View v) {
		Intent intent = new Intent(getApplicationContext(), Popularsub.class);
		 intent.putExtra("image", byt); 
		 intent.putExtra("arti", artical.toString());
	     startActivity(intent);
	}
}); 
				
				
				articleTable.addView(big);

				View v = new View(this);
				v.setBackgroundColor(Color.BLACK);
				v.setMinimumHeight(2);
				v.setId(101);
				articleTable.addView(v, new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			}
		} catch (Exception e) {

		}

	}

	/**
	 * Downloads and decodes an image, returning null on an IOException or when the data cannot be
	 * decoded. inSampleSize 2 halves each side, so a 400x300 image is decoded as 200x150, using a
	 * quarter of the memory.
	 */
	public static Bitmap loadBitmap(String url) {
		Bitmap bitmap = null;
		try {
			InputStream in = new BufferedInputStream(new URL(url).openStream(),
					IO_BUFFER_SIZE);
			
			BitmapFactory.Options options = new BitmapFactory.Options(); 
			options.inSampleSize = 2;
			Runtime.getRuntime().gc();
			System.gc();
			bitmap = BitmapFactory.decodeStream(in,null, options);
			
		} catch (IOException e) {
		}
		return bitmap;

	}
	
	/**
	 * The pull-to-refresh path: request() runs in doInBackground and the list is rebuilt in
	 * onPostExecute on the main thread; the String[] result is always null and unused.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// Pauses 2000 ms before requesting; an interruption is ignored and the request
				// still goes ahead.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			request();
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {

			// Call onRefreshComplete when the list has been refreshed.
			list.setAdapter(adapter = new LazyAdapter(Popular.this, datalist, 1));
			getListView().onRefreshComplete();

			super.onPostExecute(result);
		}
	}
}
