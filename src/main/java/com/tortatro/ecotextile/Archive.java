/*
 * Lists back issues in pages of four tiles, fetched as JSONP from a web service, and lets the user
 * open an issue's PDF depending on the sign-in state in Settings.log. onStart sets which panels
 * show for that state. If a network is connected, it then runs request on a worker thread and
 * posts to a main-thread handler that calls createview to build tiles from the erdc array.
 * Previous and next move offset by no_rows and rebuild from the same array without refetching,
 * while onStop clears the table so the next onStart builds it afresh. Tapping a tile reads that
 * issue's JSON from the tile's tag and leads to a sign-in prompt, a subscribe prompt or the PDF
 * viewer.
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
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.BufferedInputStream;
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

public class Archive extends Activity {
	
	private ConnectivityManager conMgr;
	
	
	ImageButton set,gal,home,popular,search,channel;
	TextView arch,subs,ava,issues;
	
	TableLayout tl;
	
	/**
	 * offset is the index in erdc of the first tile on the page. It only moves in steps of
	 * no_rows, so it stays a multiple of four and is therefore even.
	 */
	int offset = 0,width;
	int no_rows = 4;	
    LinearLayout big;
    TelephonyManager mTelephony;
	Button prev,next,cncle;
	RelativeLayout rl1,rl2;
	ConnectivityManager mConnectivity;
	NetworkInfo info;
	/**
	 * expire is set by request, and pdf and size by createview; the tile click handlers read pdf
	 * and size from the tile's tag instead, because every loop pass overwrites these fields.
	 */
	String expire,pdf,size;
	ImageButton setting;
	GoogleAnalyticsTracker tracker;
	RelativeLayout toprl;
	ArrayList<HashMap<String, String>> datalist;
	
	JSONObject jo,error,artical;
	/**
	 * erdc holds the back-issue array from the last successful request and stays null until one
	 * succeeds.
	 */
	JSONArray erdc,erdcc;
        
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts an analytics session and records one view of this page each time the activity is
        // created; dispatch sends the queued hit at once.
        tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession("UA-XXXXXXXX-X", this);
        setContentView(R.layout.archive);
        tracker.trackPageView("Archive Page");
		tracker.dispatch();
        
    	// The font comes from the app's assets and is applied to the subscribe, availability and
    	// issues texts below.
    	Typeface georgia = Typeface.createFromAsset(getAssets(), "fonts/georgia.ttf");
    	Runtime.getRuntime().gc();
  		System.gc();
        tl = (TableLayout)findViewById(R.id.table);
        setting = (ImageButton)findViewById(R.id.setting);
        setting.setOnClickListener(setclick);
        prev = (Button)findViewById(R.id.prev);
    	prev.setOnClickListener(prevclick);
    	next = (Button)findViewById(R.id.nxt);
    	next.setOnClickListener(nextclick);
         
        rl1 = (RelativeLayout)findViewById(R.id.layout4);
        rl2 = (RelativeLayout)findViewById(R.id.layout5);
        popular = (ImageButton)findViewById(R.id.popular);
        popular.setOnClickListener(popclick);
        channel = (ImageButton)findViewById(R.id.channel);
        channel.setOnClickListener(channelclick);
        home = (ImageButton)findViewById(R.id.ent);
        home.setOnClickListener(homeclick);
        gal = (ImageButton)findViewById(R.id.gallery);
        gal.setOnClickListener(gallclick);
        search = (ImageButton)findViewById(R.id.search);
        search.setOnClickListener(searchclick);
        
        arch = (TextView)findViewById(R.id.archivetop);
        subs = (TextView)findViewById(R.id.subscribe);
        subs.setTypeface(georgia);
        subs.setOnClickListener(subsclick);
        // Previous starts hidden because offset starts at zero; nextclick makes it visible.
        prev.setVisibility(View.GONE);
        ava = (TextView)findViewById(R.id.ava);
        ava.setTypeface(georgia);
        issues = (TextView)findViewById(R.id.issues);
        issues.setTypeface(georgia);
        
         SharedPreferences spf = getSharedPreferences("Eco", MODE_PRIVATE);
          
         mTelephony = (TelephonyManager) getSystemService(
                 Context.TELEPHONY_SERVICE);
         mConnectivity = (ConnectivityManager) getSystemService
       (Context.CONNECTIVITY_SERVICE);
         // This snapshot is taken once; the tile click handler reads the active network again at
         // tap time.
         info = mConnectivity.getActiveNetworkInfo();
         
     		}
    private OnClickListener prevclick = new OnClickListener(){
	    public void onClick(View v) {
	    		tl.removeAllViews();
	    		// Steps back only when offset stays at zero or above: from 4 it goes to 0, and
	    		// from 0 it stays and the first page is rebuilt.
	    		if(offset - no_rows >= 0)
	    			offset -= no_rows;
	    		createview();
	     }
	};
	private OnClickListener nextclick = new OnClickListener(){
	    public void onClick(View v) {
	    		tl.removeAllViews();
	    		// Advances only when items remain past this page: with 10 issues, offset 4 moves
	    		// to 8 because 10 > 8, but from 8 it stays because 10 > 12 is false.
	    		if (erdc != null && erdc.length() > offset + no_rows )
	    			offset += no_rows;
	    		prev.setVisibility(View.VISIBLE);
	    		createview();
	    }
	};
    private OnClickListener subsclick = new OnClickListener(){
	    public void onClick(View v) {
	    	SharedPreferences spf = getSharedPreferences("Eco", MODE_PRIVATE);
	    	// State 0 sends the user to Settings, and state 2 composes a subscription enquiry
	    	// email; state 1 does nothing here.
	    	if (Settings.log == 0) {		
	    		Intent intent = new Intent(getApplicationContext(), Settings.class);
	    	   	startActivity(intent);
	    		
	    	}
	    	if (Settings.log == 2) {		
        		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        	    // The rfc822 type narrows the choice to apps that handle email messages; with none
        	    // installed, startActivity throws and a toast is shown instead.
        	    emailIntent.setType("message/rfc822");
        	     
        	    // Add data to the intent, the receiving app will decide what to do with it.
        	    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "info@publisher.example" });
        	    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Dear Fabric Weekly,\n\nI am interested in finding out more about a full subscription so that I can access all Premium content including back issues and the printed magazine.\n\nKind regards");
        	    try {
        	         startActivity(emailIntent);
        	    } catch (ActivityNotFoundException ex) {
        	        Toast.makeText(Archive.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        	    }
	    		
	    	}
	    	
	}
};
    private OnClickListener setclick = new OnClickListener(){
	    public void onClick(View v) {
	    	Intent intent = new Intent(getApplicationContext(), Settings.class);
	    	   	startActivity(intent);
	    }
	};
	private OnClickListener popclick = new OnClickListener(){
	    public void onClick(View v) {
	    	Intent intent = new Intent(getApplicationContext(), Popular.class);
	    	   	startActivity(intent);
	    }
	};
	private OnClickListener homeclick = new OnClickListener(){
	    public void onClick(View v) {
	    	Intent intent = new Intent(getApplicationContext(), Home.class);
	    	   	startActivity(intent);
	    }
	};
	private OnClickListener gallclick = new OnClickListener(){
	    public void onClick(View v) {
	    	Intent intent = new Intent(getApplicationContext(), Gallery.class);
	    	   	startActivity(intent);
	    }
	};
	private OnClickListener channelclick = new OnClickListener(){
	    public void onClick(View v) {
	     Intent intent = new Intent(getApplicationContext(), Channel.class);
	        startActivity(intent);
	    }
	};
	private OnClickListener searchclick = new OnClickListener(){
	    public void onClick(View v) {
	    	 Intent intent = new Intent(getApplicationContext(), Search.class);
	    	   	startActivity(intent);
	    }
	};

	
	 
		/**
		 * Runs on every return to the screen, so the panels, text sizes and list pick up any
		 * change to Settings.log or the stored size made on another screen.
		 */
		public void onStart() {
			super.onStart();
			// States 0 and 2 show both promotional panels and hide paging, each with its own
			// prompt; state 1 hides the panels and shows next.
			if (Settings.log == 0) 		
				{
					rl1.setVisibility(View.VISIBLE);
					rl2.setVisibility(View.VISIBLE);
					next.setVisibility(View.GONE);
					prev.setVisibility(View.GONE);
					subs.setText("Sign in to read our back issues...");
				}
			if (Settings.log == 1)
			{
				rl1.setVisibility(View.GONE);
				rl2.setVisibility(View.GONE);
				next.setVisibility(View.VISIBLE);
			}
			if (Settings.log == 2)
			{
				rl1.setVisibility(View.VISIBLE);
				rl2.setVisibility(View.VISIBLE);
				next.setVisibility(View.GONE);
				prev.setVisibility(View.GONE);
				subs.setText("Subscribe here for premium content");
			}
			SharedPreferences spf = getSharedPreferences("Eco", MODE_PRIVATE);
			// The stored size defaults to 2, giving 12 for the subscribe and availability texts
			// and 14 for the issues heading.
			subs.setTextSize(spf.getInt("Size", 2)+10);
	    	ava.setTextSize(spf.getInt("Size", 2)+10);
	        issues.setTextSize(spf.getInt("Size", 2)+12);
	    	
	    	
	    	
	    	
	    	//----------http-----------
	    	conMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			// Fetches only when an active network exists and reports connected; otherwise a
			// warning is shown and the table stays empty, since onStop cleared it.
			if(conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable() && conMgr.getActiveNetworkInfo().isConnected())
			{
				final ProgressDialog dialog = ProgressDialog.show(this, "Please Wait", "Loading ....", true);
		        // The handler is created here on the main thread, so handleMessage runs there and
		        // may touch views once the worker has finished.
		        final Handler handler = new Handler() {
					@Override public void handleMessage(Message msg) 
					{
						if (isDestroyed()) return; // the screen has gone, and its dialog with it
						dialog.dismiss();
						// request sets expire before the message is sent, so it is current here.
						// On "1" the local sign-in state is reset and the user is pointed to
						// Settings, and createview still runs on whatever erdc already holds.
						if ("1".equals(expire))
						{
							Settings.log = 0;
							AlertDialog.Builder alert = new AlertDialog.Builder(Archive.this);
							alert.setTitle("FW");
							alert.setMessage("Your login session has expired.Kindly login from settings");
							alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
									Intent intent = new Intent(getApplicationContext(), Settings.class);
								    startActivity(intent);
								}
							});
							alert.show();
						}
						createview();
					}
				};
				// request makes a blocking network call, so it runs off the main thread; the empty
				// message is the only signal that it has ended, whether it succeeded or failed.
				final Thread checkUpdate = new Thread() { public void run() { request();	handler.sendEmptyMessage(0); }};
				checkUpdate.setPriority(Thread.MAX_PRIORITY);
				checkUpdate.start();
			}
			else
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle("Warning !!");
				alert.setMessage("Failed to get response. Please check your internet connection and retry.");
				alert.setPositiveButton("Ok",new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
				alert.show();
			}

		}
		public void onStop() {
			super.onStop();
			// Clearing here means every onStart begins with an empty table that the refetch then
			// rebuilds.
			tl.removeAllViews();
		}
		/**
		 * Shows a progress dialog while createview runs on a worker thread and dismisses it
		 * through a main-thread handler; without a network it shows the same warning as onStart.
		 */
		public void nxtreq(){
			conMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				if(conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable() && conMgr.getActiveNetworkInfo().isConnected())
				{
					final ProgressDialog dialog = ProgressDialog.show(this, "Please Wait", "Loading ....", true);
			        final Handler handler = new Handler() {
						@Override public void handleMessage(Message msg) 
						{
							if (isDestroyed()) return; // the screen has gone, and its dialog with it
							dialog.dismiss();
						}
					};
					final Thread checkUpdate = new Thread() { public void run() { createview();	handler.sendEmptyMessage(0); }};
					checkUpdate.setPriority(Thread.MAX_PRIORITY);
					checkUpdate.start();
				}
				else
				{
					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setTitle("Warning !!");
					alert.setMessage("Failed to get response. Please check your internet connection and retry.");
					alert.setPositiveButton("Ok",new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
					alert.show();
				}
		}
		/**
		 * Buffer size in bytes for the stream that loadBitmap decodes.
		 */
		private static final int IO_BUFFER_SIZE = 300;
		/**
		 * Called on a worker thread, it sets expire and, on success, erdc, and touches no views.
		 */
		public void request() {
			conMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				if(conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable() && conMgr.getActiveNetworkInfo().isConnected()) 
				{
				HttpClient httpclient = new DefaultHttpClient();
				try {
					SharedPreferences spf = getSharedPreferences("Eco", MODE_PRIVATE);
					String token =  spf.getString("Token", "");
					// The token parameter is added only when a token is stored; the callback
					// parameter is always sent empty.
					HttpGet httppost = new HttpGet ("https://www.newsservice.example/webservice/" + "?method=backissue&callback="+ (token.equals("")?"" : "&token="+token));
					HttpResponse response = httpclient.execute(httppost);
					// strip the JSONP callback parentheses and decode the HTML entities
					String data = EntityUtils.toString(response.getEntity());
					// Keeps the text between the first "(" and the last ")", which is the JSON
					// inside the JSONP wrapper. A response with no parentheses makes substring
					// throw, and the catch leaves erdc unchanged.
					data = data.substring(data.indexOf("(") + 1, data.lastIndexOf(")")).replace("&amp;", "&").replace("&nbsp;", " ");
					jo = new JSONObject(data);
					error = jo.getJSONObject("backissue");
					// error_status is turned into text, so "1" matches whether the service sent it
					// as a number or a string.
					expire = error.get("error_status").toString();
					if (expire.equals("1"))
					{
						// An expired session wipes the stored token, login flag and credentials,
						// so the next request goes without a token; err_desc is then not read, and
						// erdc keeps the previous data.
						SharedPreferences.Editor ed = spf.edit();
						ed.putString("Token", "");
						ed.putInt("login", 0);
						ed.putString("username", "");
						ed.putString("password", "");
						ed.commit();
					}
					else
					erdc = error.getJSONArray("err_desc");
				} catch (Exception e) {
					// Any failure is only printed; the caller still posts its message, so the
					// dialog closes either way.
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Rebuilds the table with up to no_rows tiles starting at offset, two tiles to a row.
		 */
		public void createview(){
			try{
				tl.removeAllViews();
				// The loop stops at the end of erdc or after no_rows items: with 7 issues and
				// offset 4 it builds tiles 4, 5 and 6.
				for(int i=offset; i < erdc.length() &&  Math.abs(i - offset) < no_rows; i++){
					// An even index opens a new row. Because offset is even, each page starts on a
					// fresh row: tiles 4 and 5 share one row and tile 6 starts another.
					if(i%2 == 0 || i==0){
					big = new LinearLayout(this);
					big.setOrientation(LinearLayout.HORIZONTAL);
					big.setLayoutParams(new ViewGroup.LayoutParams(
		                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					big.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
					}
					JSONObject artical = erdc.getJSONObject(i);
					String image = artical.get("image").toString();
					String imagename = artical.get("imagename").toString();
					// pdf is reset for each item so one without a pdf key does not keep the
					// previous item's link.
					pdf ="";
					if(artical.has("pdf"))
						pdf = artical.get("pdf").toString();
					size = artical.get("size").toString();
					LinearLayout inner = new LinearLayout(this);
					inner.setOrientation(LinearLayout.VERTICAL);
					inner.setLayoutParams(new ViewGroup.LayoutParams(
		                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					inner.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
					
						// The thumbnail loads off the main thread; one that fails stays empty and
						// the rest of the page is still built.
				        ImageView img = new ImageView(this);
				        new ImageLoader(this).DisplayImage(image, img);
				        Display mDisplay = getWindowManager().getDefaultDisplay();
						width = mDisplay.getWidth();
						// Screens narrower than 340 pixels get 100 by 100 thumbnails and wider
						// ones 180 by 180; FIT_XY stretches each image to fill that square.
						if(width < 340)
							img.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
						else
							img.setLayoutParams(new ViewGroup.LayoutParams(180, 180));
						img.setScaleType(ImageView.ScaleType.FIT_XY);
						img.setPadding(10, 20, 10, 10);
						inner.addView(img);
						
						TextView tvdate = new TextView(this);
						tvdate.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						tvdate.setPadding(10, 0, 0, 5);
						tvdate.setGravity(Gravity.CENTER_HORIZONTAL);
						tvdate.setText(""+imagename);
						tvdate.setTypeface(Typeface.DEFAULT_BOLD);
						tvdate.setTextColor(getResources().getColor(R.color.blue2));
						tvdate.setTextColor(getResources().getColor(R.color.grey));
						inner.addView(tvdate);
						
						
						// The tag carries this item's JSON, so the click handler opens this tile's
						// own pdf and quotes its own size.
						inner.setTag(artical);
						big.addView(inner);
					// A row is added to the table as soon as it is opened; the odd tile that
					// follows is appended to that row, which is already in the table.
					if(i%2 == 0){
						tl.addView(big);
					}
					
					inner.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							// Each tap reads Settings.log at that moment: 0 leads to a sign-in
							// prompt, 2 to a shop page offer, and 1 to the PDF.
							if (Settings.log == 0)
							{
								AlertDialog.Builder alert = new AlertDialog.Builder(Archive.this);
								alert.setTitle("Login required");
								alert.setMessage("Please login to view this item.");
								alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
									Intent intent = new Intent(getApplicationContext(), Settings.class);
								    startActivity(intent);
								}
							});
							alert.show();
							}
						
							if (Settings.log == 2) 
							{
								AlertDialog.Builder builder = new AlertDialog.Builder(Archive.this);
								builder.setMessage("Subscribe to view full content.")
								     .setCancelable(false)
								     .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								          public void onClick(DialogInterface dialog, int id) {
								        	  dialog.dismiss();
								        	  Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.shop.example/basket.html?page=shop.product_details&flypage=flypage.tpl&product_id=1&category_id=4"));
									    		Archive.this.startActivity(intent);
								          }
									      })
									      .setNegativeButton("No", new DialogInterface.OnClickListener() {
								          public void onClick(DialogInterface dialog, int id) {
								                dialog.dismiss();
								          }
									   });
								AlertDialog alert = builder.create();
								alert.show();
							}
						if (Settings.log == 1)
						{
							info = mConnectivity.getActiveNetworkInfo();
							// With no active network both values are -1, which is not TYPE_WIFI,
							// so the mobile data warning is shown.
							int netType = info == null ? -1 : info.getType();
							int netSubType = info == null ? -1 : info.getSubtype();
							// On Wi-Fi the viewer opens directly, with the tile's pdf link passed
							// as the Link extra.
							if (netType == ConnectivityManager.TYPE_WIFI) {
								Intent intent = new Intent(getApplicationContext(), PdfView.class);
								try {
									intent.putExtra("Link", ((JSONObject)v.getTag()).getString("pdf"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
					    	   	startActivity(intent);
					        } else {
					        	System.out.println("connection wifi"+(info != null && info.isConnected()));
							        AlertDialog.Builder builder = new AlertDialog.Builder(Archive.this);
							        try {
										// The warning quotes the size string from the tile's JSON
										// as megabytes; choosing OK opens the same viewer as the
										// Wi-Fi path.
										builder.setMessage("The file you are about to view is a "+((JSONObject)v.getTag()).getString("size")+"MB pdf. We advise you to connect to a wireless network to download this file or otherwise check your mobile data-plan.")
										     .setCancelable(false)
										     .setPositiveButton("OK", new DialogInterface.OnClickListener() {
										          public void onClick(DialogInterface dialog, int id) {
										        	  dialog.dismiss();
										        	  	Intent intent = new Intent(getApplicationContext(), PdfView.class);
														try {
															intent.putExtra("Link", ((JSONObject)v.getTag()).getString("pdf"));
														} catch (JSONException e) {
															e.printStackTrace();
														}
											    	   	startActivity(intent);
										          }
											      })
											      .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
										          public void onClick(DialogInterface dialog, int id) {
										                dialog.dismiss();
										          }
											   });
									} catch (JSONException e) {
										e.printStackTrace();
									}
										AlertDialog alert = builder.create();
										alert.show();
				            }
							}
					} 

					});
				}
			}catch (Exception e){
					// Any failure, such as erdc still null or an item without an image key, stops
					// the build; tiles already added stay on screen.
					e.printStackTrace();
				}
			}

		/**
		 * Downloads and decodes an image from the URL in one blocking call. It returns null when
		 * the stream cannot be opened or read, or when decodeStream cannot decode the data.
		 */
		public static Bitmap loadBitmap(String url) {
		  Bitmap bitmap = null;
		  InputStream in = null;
		  try {
		    in = new BufferedInputStream(new URL(url).openStream(), IO_BUFFER_SIZE);
		    BitmapFactory.Options opts = new BitmapFactory.Options();
		  	Runtime.getRuntime().gc();
		  	System.gc();
		    bitmap = BitmapFactory.decodeStream(in, null, opts);
		  } catch (IOException e) {
		  }
		  return bitmap;
		}
		
}
