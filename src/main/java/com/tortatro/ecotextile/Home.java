/*
 * Drives the app's main article list: when the screen starts it checks connectivity, fetches the
 * banner link and the article feed on a worker thread, then rebuilds the list on the main thread.
 * request() is the one fetch routine, and onStart, requesting() and the pull-to-refresh
 * GetDataTask all call it off the main thread before building a fresh LazyAdapter over datalist.
 * The fetch leaves its results in shared fields (link, expire, erdc, datalist), which click
 * handlers and main-thread callbacks read later. onCreate also starts push registration and
 * analytics, loads the stored font-size and login preferences and wires the navigation buttons;
 * onDestroy undoes the receiver and registration work.
 */
package com.tortatro.ecotextile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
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

public class Home extends Activity {

	/**
	 * Font-size step that LazyAdapter reads: onCreate maps the stored "Size" value 2, 4 or 6 to 1,
	 * 2 or 3. Any other stored value leaves the field as it was, which is 0 before it is first
	 * set, and then no size override applies.
	 */
	public static int fsize;

    /**
     * Receiving push messages
     */
    private final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };
   

    /**
     * Non-null only while the app-server registration started in onCreate is still pending.
     */
    AsyncTask<Void, Void, Void> mRegisterTask;
    int headerno;
    LazyAdapter adapter;
    JSONObject responseJson;
	JSONObject error;
	/**
	 * Article array from the last successful fetch; the row click reads the clicked entry from
	 * here, so it has to stay aligned with datalist.
	 */
	JSONArray erdc;
	JSONObject artical;
	ImageButton setting ;
	ImageButton set ;
	ImageButton refresh ;
	ImageButton pop ;
	ImageButton archive ;
	ImageButton galleryButton ;
	ArrayList<HashMap<String, String>> datalist ;
	/**
	 * error_status from the last fetch, as text; "1" means the session ended, and the handlers
	 * turn that into a login prompt.
	 */
	String expire ;
	ImageButton search ;
	TextView anime ;
	ImageButton channel ;
	TextView dateview ;
	/**
	 * Buffer size in bytes for the stream that loadBitmap decodes.
	 */
	private static final int IO_BUFFER_SIZE = 300;
	TextView art ;
	TextView head ;
	com.markupartist.android.widget.PullToRefreshListView list ;
	/**
	 * Last line of the banner text file, set by request() and opened by wvclick; if the fetch
	 * fails it keeps its previous value, or stays null.
	 */
	String link ;
	ScrollView sv ;
	ImageView imageurl ;
	Button cncle ;
	GoogleAnalyticsTracker tracker;
	String image ;
	private ConnectivityManager conMgr ;
	RelativeLayout rl,topcn,toprl ;
	ImageView wv ;
	private View.OnClickListener searchclick = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), Search.class);
			startActivity(intent);      
		}
	};
	private View.OnClickListener wvclick = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				// Any failure while building or starting the view intent, such as no link yet or
				// no app to open it, is swallowed, so the tap does nothing.
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(link));
				startActivity(intent);
			} catch (Exception ex) {
			}		
		}
	};
	private View.OnClickListener setclick = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), Settings.class);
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
	private View.OnClickListener gallclick = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), Gallery.class);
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		checkNotNull("https://www.fabricnews.example/webservice/", "SERVER_URL");
        checkNotNull("YOUR_SENDER_ID", "SENDER_ID");
       

        // Make sure the device has the proper dependencies.
        GCMRegistrar.checkDevice(this);

        // Make sure the manifest was properly set - comment out this line
        // while developing the app, then uncomment it when it's ready.
        GCMRegistrar.checkManifest(this);

	       tracker = GoogleAnalyticsTracker.getInstance();
	       tracker.startNewSession("YOUR_ANALYTICS_ID", this);
	       setContentView(R.layout.maindemo);

        // Register custom Broadcast receiver to show messages on activity
	       registerReceiver(mHandleMessageReceiver,
	                new IntentFilter("com.google.android.gcm.demo.app.DISPLAY_MESSAGE"));

        // Get GCM registration id
        final String regId = GCMRegistrar.getRegistrationId(this);
       
        // Check if regid already presents
        if (regId.equals("")) {
            // Registration is not present, register now with GCM          
            GCMRegistrar.register(this, "YOUR_SENDER_ID");
        } else {
            // Device is already registered on GCM, check server.
            if (GCMRegistrar.isRegisteredOnServer(this)) {
            	
                // Skips registration.              
            } else {
                // Try to register again, but not in the UI thread.
                // It's also necessary to cancel the thread onDestroy(),
                // hence the use of AsyncTask instead of a raw thread.
                final Context context = this;
                // Created only when GCM already holds an id but the app server does not; it is
                // kept in a field so that onDestroy can cancel it.
                mRegisterTask = new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        boolean registered =
                                ServerUtilities.register(context, regId);
                        // At this point all attempts to register with the app
                        // server failed, so we need to unregister the device
                        // from GCM - the app will try to register again when
                        // it is restarted. Note that GCM will send an
                        // unregistered callback upon completion, but
                        // GCMIntentService.onUnregistered() will ignore it.
                        if (!registered) {
                            GCMRegistrar.unregister(context);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // Dropping the reference marks the task as finished, so onDestroy's cancel
                        // only reaches a live task.
                        mRegisterTask = null;
                    }

                };
                mRegisterTask.execute(null, null, null);
            }
        }

	       tracker.trackPageView("Home Page");
	       tracker.dispatch();
	       Runtime.getRuntime().gc();
	        System.gc();
		// Size and login values come from the same private "Eco" store that request() rewrites
		// when a session expires.
		SharedPreferences spf = getSharedPreferences("Eco", MODE_PRIVATE);
		
		// Example: a stored Size of 4 skips this test, and the next one sets fsize to 2.
		if(spf.getInt("Size", 2) == 2)
			fsize = 1;
		
		if(spf.getInt("Size", 2) == 4)
			fsize = 2;
		
		if(spf.getInt("Size", 2) == 6)
			fsize = 3;

		// Copies the stored login state 0, 1 or 2 into Settings.log; a missing key counts as 0.
		if(spf.getInt("login", 0) == 0)
			Settings.log = 0;
		
		if(spf.getInt("login", 0) == 1)
			Settings.log = 1;
		
		if(spf.getInt("login", 0) == 2)
			Settings.log = 2;
		
		// Starts empty so the list has a valid data source before the first fetch finishes.
		datalist = new ArrayList<HashMap<String, String>>();
		setting = (ImageButton) findViewById(R.id.set);
		setting.setOnClickListener(setclick);
		pop = (ImageButton) findViewById(R.id.popular);
		pop.setOnClickListener(popclick);
		channel = (ImageButton) findViewById(R.id.channel);
		channel.setOnClickListener(channelclick);
		archive = (ImageButton) findViewById(R.id.archive);
		archive.setOnClickListener(arcclick);
		galleryButton = (ImageButton) findViewById(R.id.gallery);
		galleryButton.setOnClickListener(gallclick);
		list = (com.markupartist.android.widget.PullToRefreshListView) findViewById(R.id.list);
		// The view with id refresh opens the search screen; refreshing is done by pulling the
		// list.
		search = (ImageButton) findViewById(R.id.refresh);
		search.setOnClickListener(searchclick);
		
		wv = (ImageView) findViewById(R.id.webview);
		wv.setOnClickListener(wvclick);
		
		String addv = "http://www.fabricnews.example/webservice/images/advertisment-phone.png";
		new ImageLoader(this).DisplayImage(addv, wv);
		
		
		rl = (RelativeLayout) findViewById(R.id.layout10);
		
		// The banner area is shown unless "On" holds a value other than 1; a missing key counts as
		// shown.
		if(spf.getInt("On", 1) == 1)
			rl.setVisibility(RelativeLayout.VISIBLE);
		else
			rl.setVisibility(RelativeLayout.GONE);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				
				// The clicked row's thumbnail is rendered to a bitmap and passed to News as bytes,
				// so News can show it without loading it again.
				ImageView img = (ImageView) v.findViewById(R.id.list_image);
				
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                
                img.buildDrawingCache();
                Bitmap bmap = img.getDrawingCache(); //get bitmap from image view
                // PNG is lossless, so the quality argument 10 has no effect on the output.
                bmap.compress(Bitmap.CompressFormat.PNG, 10, bos);
                byte[] bytearray = bos.toByteArray();
                
				Intent intent = new Intent(getApplicationContext(), News.class);
				intent.putExtra("image", bytearray);
				try {
					// List positions run one ahead of erdc, so position 1 reads entry 0. A JSON
					// failure is only logged, and News then starts without "arti".
					intent.putExtra("arti", erdc.get(position-1).toString());
				} catch (JSONException e) {
					e.printStackTrace();
				} 
				 tracker.trackPageView("Home Leaf Page");
			       tracker.dispatch();
				startActivity(intent);
		}
		
	});

		// Ask for refresh listener
		getListView().setOnRefreshListener(new com.markupartist.android.widget.PullToRefreshListView.OnRefreshListener() {
			// Each pull starts a new GetDataTask, and the fetch runs on that task's worker thread.
			public void onRefresh() {
				new GetDataTask().execute();
			}
		});
	}
	
	@Override
    protected void onDestroy() {
        // Cancels a registration that is still pending; the receiver unregistered next was
        // registered in onCreate, so the two calls pair up.
        if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
        }
        unregisterReceiver(mHandleMessageReceiver);
        GCMRegistrar.onDestroy(this);
        super.onDestroy();
    }
	/**
	 * Pull-to-refresh worker: it waits two seconds, runs request() in the background, then
	 * rebuilds the list and closes the refresh header on the main thread. Its String[] result is
	 * always null.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// An interruption only cuts the pause short; the fetch still runs.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}


			request();
			return null;
		}

		/**
		 * A new LazyAdapter is built because request() replaced datalist with a new list, and the
		 * old adapter still holds the previous one.
		 */
		@Override
		protected void onPostExecute(String[] result) {

			// Call onRefreshComplete when the list has been refreshed.
			list.setAdapter(adapter = new LazyAdapter(Home.this, datalist, 0));
			getListView().onRefreshComplete();


			super.onPostExecute(result);
		}
	}
	/** Check that the activity was properly configured. **/
    private void checkNotNull(Object reference, String name) {
        // Throws with the configuration error text naming the setting; a non-null value passes.
        if (reference == null) {
            throw new NullPointerException(
                    getString(R.string.error_config, name));
        }
    }
	private com.markupartist.android.widget.PullToRefreshListView getListView() {
		return list;
	}

	/**
	 * Each time the screen becomes visible it fetches again if a connection is up, or warns the
	 * user if none is.
	 */
	public void onStart() {
		super.onStart();
		Runtime.getRuntime().gc();
		System.gc();
		conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// request() repeats this check on the worker thread; if the network drops in between,
		// datalist stays unchanged and the list is rebuilt from the old data.
		if (conMgr.getActiveNetworkInfo() != null
				&& conMgr.getActiveNetworkInfo().isAvailable()
				&& conMgr.getActiveNetworkInfo().isConnected()) {
			final ProgressDialog dialog = ProgressDialog.show(this, "Please Wait", "Loading ....", true);

			// Created on the main thread in onStart, so handleMessage runs there and can touch
			// views and dialogs.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {

					if (isDestroyed()) return; // the screen has gone, and its dialog with it
					dialog.dismiss();
					// expire holds the status from the fetch that just finished. "1" means
					// request() has already cleared the stored token, so the user is sent to
					// Settings to log in.
					if("1".equals(expire)){
						AlertDialog.Builder alert = new AlertDialog.Builder(Home.this);
						alert.setTitle("Fabric News");
						alert.setMessage("Your login session has expired.Kindly login from settings");		    	

						alert.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

								dialog.dismiss();
								Intent intent = new Intent(getApplicationContext(), Settings.class);
								startActivity(intent);      

							}
						});


						alert.show();
					}
					// The list is rebuilt even after an expired session, and datalist then still
					// holds the previous articles.
					adapter = new LazyAdapter(Home.this, datalist, 0);
					list.setAdapter(adapter);
				}
			};
			// request() blocks on the network, so it runs on this thread; the empty message tells
			// the handler that the fields are filled.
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

			final AlertDialog.Builder alert = new AlertDialog.Builder(Home.this);
			alert.setTitle("Warning !");
			alert.setMessage("Failed to get response. Please check your internet connection and retry.");

			alert.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});				alert.show();

		}
	}


	public void onStop() {
		super.onStop();


	} 

	/**
	 * Same fetch-and-rebuild cycle as onStart, without the connectivity check or the warning; with
	 * no network, request() does nothing and the list is rebuilt from the current datalist.
	 */
	public void requesting()
	{
		final ProgressDialog dialog = ProgressDialog.show(this, "Please Wait", "Loading ....", true);

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// Here the expiry alert is shown before the progress dialog is dismissed, and each
				// dialog is dismissed on its own.
				if("1".equals(expire)){
					AlertDialog.Builder alert = new AlertDialog.Builder(Home.this);
					alert.setTitle("Warning !");
					alert.setMessage("Your Session has expired.Please Login again");		    	

					alert.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							dialog.dismiss();
							Intent intent = new Intent(getApplicationContext(), Settings.class);
							startActivity(intent);      


						}
					});


					alert.show();
				}
				dialog.dismiss();
				adapter = new LazyAdapter(Home.this, datalist, 0);
				list.setAdapter(adapter);
			}
		};
		Thread checkUpdate = new Thread() {
			public void run() {
				request();


				handler.sendEmptyMessage(0);
			}
		};
		checkUpdate.setPriority(Thread.MAX_PRIORITY);
		checkUpdate.start();




	}
	/**
	 * Fetches the banner link and the article feed and stores the parsed results in fields. It
	 * blocks, so callers run it off the main thread; with no connected network it returns without
	 * touching any field.
	 */
	public void request()
	{
		conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if (conMgr.getActiveNetworkInfo() != null
				&& conMgr.getActiveNetworkInfo().isAvailable()
				&& conMgr.getActiveNetworkInfo().isConnected()) {
			HttpClient httpclient = new DefaultHttpClient();
			
			try { 

				URL url;
				try {
					url = new URL("http://www.fabricnews.example/webservice/images/advertisment.txt");


					BufferedReader reader = new BufferedReader(
							new InputStreamReader(url.openStream()));

					// The last line of the file is the banner's link
					try {
					String line;
					// Each line overwrites link, so only the last one survives; an empty file
					// leaves link unchanged.
					while((line = reader.readLine()) != null) {
						link = line;
					}        
					} finally {
					reader.close();
					}
				} catch (MalformedURLException e) 
				{
				} catch (IOException e) {      
				}
				
				// An empty or missing token selects the anonymous feed.
				SharedPreferences spf = getSharedPreferences("Eco", MODE_PRIVATE);
				
				String token = spf.getString("Token", "");
				
				String get = "https://www.fabricnews.example/webservice/?callback=&";
				
				// Example: token abc gives ...?callback=&method=article&token=abc, and no token
				// gives ...?callback=&method=unlogarticle.
				if(token.equals(""))
				{
					get += "method=unlogarticle";
				}
				else
				{
					get += "method=article&token="+token;
				}

				HttpGet httpGet = new HttpGet(get);

				HttpResponse response = httpclient.execute(httpGet);
				String resp = EntityUtils.toString(response.getEntity());
				// Strips the JSONP wrapper: for cb({"a":1}) it keeps {"a":1}. A body without a
				// closing parenthesis makes substring throw, and the outer catch logs it, leaving
				// the article fields as they were.
				resp = resp.substring(resp.indexOf("(") + 1, resp.lastIndexOf(")"));
				// Only these two HTML entities are decoded before the JSON is parsed.
				resp = resp.replace("&amp;", "&");
				resp = resp.replace("&nbsp;", " ");
				
				responseJson = new JSONObject(resp);
				
				// The response object is keyed by the method name that was requested.
				if(token.equals(""))
					
				{
					error = responseJson.getJSONObject("unlogarticle");
				}
				else
				{
					
					error = responseJson.getJSONObject("article");
				}
				
				// get() throws if error_status is missing, and the outer catch then ends the
				// parse.
				expire = error.get("error_status").toString();

				// An expired session wipes the stored token and credentials and sets login to 0,
				// so the next fetch uses the anonymous method; datalist and erdc keep their
				// earlier contents.
				if(expire.equals("1"))
				{								
					SharedPreferences.Editor editor = spf.edit();
					editor.putString("Token", "");
					editor.putInt("login", 0);     	   		
					editor.putString("username", "");
					editor.putString("password", "");

					editor.commit();

				}
				else
				{	
					// erdc is assigned before datalist is rebuilt, so if a later entry fails to
					// parse, erdc holds the new array while datalist keeps the old list.
					erdc = error.getJSONArray("err_desc");
					// A new list rather than clearing the old one, so the adapter still on screen
					// keeps its data until the main thread swaps adapters.
					datalist = new ArrayList<HashMap<String, String>>();
					for(int ii = 0; ii < erdc.length(); ii++)
					{
						JSONObject json = erdc.getJSONObject(ii);
						JSONArray jsonArr = json.names();
						HashMap<String, String> map = new HashMap<String, String>();
						// Every field of an article becomes a string entry: {"title":"T","id":5}
						// gives title T and id 5, and nested objects become their JSON text.
						for(int jj = 0; jj < jsonArr.length(); jj++)
						{     
							map.put(""+ jsonArr.get(jj), ""+json.get(""+jsonArr.get(jj)));}
						datalist.add(map);

					}	
				}	

			} catch (Exception ex) {
				ex.printStackTrace();
				
			}
		}

	}


	/**
	 * Downloads and decodes an image from url, and returns null when the stream cannot be opened
	 * or read or the data does not decode.
	 */
	public static Bitmap loadBitmap(String url) {
        Bitmap bitmap = null;
        BufferedInputStream in = null;
        
        try {
            in = new BufferedInputStream(new URL(url).openStream(), IO_BUFFER_SIZE);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            Runtime.getRuntime().gc();
    	 	 System.gc();
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            
        }
        return bitmap;  
    }
	/**
	 * True when at least one network whose type name is WIFI or MOBILE, in any letter case, is
	 * connected; other network types never count.
	 */
	public static boolean haveNetworkConnection(Context context) {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					haveConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					haveConnectedMobile = true;
		}
		return haveConnectedWifi || haveConnectedMobile;
	}
}
