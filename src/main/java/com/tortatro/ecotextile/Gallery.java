/*
 * Shows a pull-to-refresh list of image gallery categories fetched from a web service, and opens a
 * detail screen for the tapped one. Each onStart shows a blocking progress dialog and runs
 * request() on a new thread. A Handler on the main thread then dismisses the dialog, warns if the
 * session has expired, and rebuilds the adapter from datalist. Pulling the list runs the same
 * request() through GetDataTask. request() fills the shared fields erdc, datalist and expire,
 * which the item click and both UI paths read afterwards.
 */
package com.tortatro.ecotextile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.markupartist.android.widget.PullToRefreshListView;
import com.markupartist.android.widget.PullToRefreshListView.OnRefreshListener;

import java.io.ByteArrayOutputStream;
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

public class Gallery extends Activity{
	ImageButton popular,channel,archive,set,setting,search,home;
	GoogleAnalyticsTracker tracker;
	/**
	 * jo holds the whole parsed reply and error its gallery object; each successful parse in
	 * request() reassigns both.
	 */
	JSONObject jo,error;
	private ConnectivityManager conMgr;
	/**
	 * One map per category, with keys catname, catdesc, url, date and img. A successful,
	 * non-expired request replaces it with a new list, so an adapter built earlier keeps the old
	 * list until it is rebuilt.
	 */
	ArrayList<HashMap<String,Object>> datalist;
	Button cncle;
	/**
	 * error_status of the last reply, read as a string; the onStart handler compares it with "1"
	 * to decide whether to show the expiry alert.
	 */
	String expire;
	Galadapter adapter;
	/**
	 * Raw category array of the last reply, kept so a tapped row can pass its own JSON to
	 * Gallerysub.
	 */
	JSONArray erdc;
	TextView gallerytxt;
	RelativeLayout toprl;
	PullToRefreshListView list;
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = GoogleAnalyticsTracker.getInstance();
        tracker.startNewSession("UA-XXXXXXXX-X", this);
        setContentView(R.layout.gallery);
        // Records one page view each time the activity is created and sends queued hits at once.
        tracker.trackPageView("Gallery Page");
        tracker.dispatch();  
    	popular = (ImageButton)findViewById(R.id.popular);
    	popular.setOnClickListener(popclick);
    	channel = (ImageButton)findViewById(R.id.channel);
    	channel.setOnClickListener(channelclick);
    	archive = (ImageButton)findViewById(R.id.archive);
    	archive.setOnClickListener(arcclick);
    	set = (ImageButton)findViewById(R.id.setting);
    	set.setOnClickListener(settingclick);
    	home = (ImageButton)findViewById(R.id.ent);
    	home.setOnClickListener(homeclick);    	
    	search = (ImageButton)findViewById(R.id.search);
    	search.setOnClickListener(searchclick);
    	gallerytxt = (TextView)findViewById(R.id.gallerytxt);
    	list = (PullToRefreshListView) findViewById(R.id.list);
    	list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Hands the tapped row's thumbnail and its category data to Gallerysub.
				ImageView imageView = (ImageView) view
						.findViewById(R.id.list_image);
							
				ByteArrayOutputStream bos = new ByteArrayOutputStream();

			    // The bitmap comes from the view's drawing cache, so it is what the ImageView
			    // currently shows; PNG is lossless, so the quality argument 10 does not change the
			    // output.
			    imageView.buildDrawingCache();
			    Bitmap bmap = imageView.getDrawingCache();
			    bmap.compress(CompressFormat.PNG, 10, bos);
			    byte[] byt = bos.toByteArray();
			    		    
				  Intent intent = new Intent(getApplicationContext(),Gallerysub.class);
				  intent.putExtra("image", byt);
				  try {
					// The list position is one ahead of the erdc index, so row 1 sends erdc entry
					// 0. A JSON failure here is only logged, and the activity still starts without
					// the arti extra.
					intent.putExtra("arti",erdc.get(position-1).toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				  
					startActivity(intent);
					Toast.makeText(getApplicationContext(), "Long press on image to zoom", Toast.LENGTH_LONG).show();
					
			}
    	
    	});
    	
    	// Gives datalist a value before any reply arrives, because the handler builds an adapter
    	// from it even when the first request fails or finds no network.
    	datalist = new ArrayList<HashMap<String, Object>>();
    	
    	// Each pull runs the delayed fetch in GetDataTask; the refresh indicator ends only in that
    	// task's onPostExecute.
    	getListView().setOnRefreshListener(new OnRefreshListener() {
			
			public void onRefresh() {
				new GetDataTask().execute();
			}
		});
    }
    
    
    	/**
    	 * Returns the list bound in onCreate; it is used for the refresh listener and for
    	 * onRefreshComplete.
    	 */
    	private PullToRefreshListView getListView() {
		return list;
	}


		/**
		 * Each of these button listeners starts another screen of the app on top of this one.
		 */
		private OnClickListener searchclick = new OnClickListener() {
    	public void onClick(View v) {
    		Intent intent = new Intent(getApplicationContext(),Search.class);
    		
    		startActivity(intent);
    	}
    };
    private OnClickListener settingclick = new OnClickListener() {
    	public void onClick(View v) {
    		Intent intent = new Intent(getApplicationContext(),Settings.class);
    		startActivity(intent);
    	}
    };
    private OnClickListener popclick =new OnClickListener() {
    	public void onClick(View v){
    		
    		Intent intent = new Intent(getApplicationContext(),Popular.class);
    		startActivity(intent);
    	}
    };
   private OnClickListener arcclick =new OnClickListener() {
	    public void onClick(View v){
	    	Intent intent = new Intent(getApplicationContext(),Archive.class);
	 		startActivity(intent);    	
	   }
   };
   
   private OnClickListener homeclick = new OnClickListener() {
   	public void onClick(View v) {
   		Intent intent = new Intent(getApplicationContext(),Home.class);
   		startActivity(intent);
   	}
   };
    private OnClickListener channelclick =new OnClickListener() {
    	public void onClick(View v){
    		Intent intent = new Intent(getApplicationContext(),Channel.class);
    		startActivity(intent);
    	}
    };
    /**
     * Runs every time the screen becomes visible, so the list is fetched again on each return, not
     * just on first launch.
     */
    @Override
	public void onStart(){
		super.onStart();
		Runtime.getRuntime().gc();
        System.gc();
		// Non-cancelable, indeterminate dialog; only the handler below dismisses it, once the
		// fetch thread has finished.
		final ProgressDialog dialog= ProgressDialog.show(Gallery.this, "Please Wait", "Loading ....", true);
    	// Created here on the main thread, so handleMessage runs on the UI thread, where dialogs
    	// and the adapter may be touched.
    	final  Handler handler = new Handler() {
    		public void handleMessage(Message msg) {
    	    	    dialog.dismiss();
    	    	   
    	    	    // Putting the constant first keeps this check from failing when request()
    	    	    // never set expire, as happens with no network.
    	    	    if ("1".equals(expire)) {
			 			AlertDialog.Builder alert = new AlertDialog.Builder(Gallery.this);
    	    	   	  
			
			 			alert.setTitle("NewsApp");
			 			alert.setMessage("Your login session has expired.Kindly login from settings");
			 			   
			 			
			 			// OK sends the user to Settings to log in again.
			 			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			 			public void onClick(DialogInterface dialog, int whichButton) {
			 			  dialog.dismiss();
			 			  Intent intent = new Intent(getApplicationContext(),Settings.class);
			 			  startActivity(intent);
			 			  
			 			  }

			 			});
			 
			 			alert.show();
			 			
			 			}
    	    	   // Built even after an expiry or a failed fetch; in those cases datalist is
    	    	   // whatever onCreate or the last successful request left.
    	    	   adapter =new Galadapter(Gallery.this, datalist,4);
        	   	   list.setAdapter(adapter);
    	    
    	        }
    	};
    	
    	
    	// Keeps the network call off the UI thread. The message is sent after request() returns,
    	// whether or not it succeeded, so the dialog gets dismissed either way.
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
    /**
     * Blocking fetch that must run off the main thread. Without a connected active network it does
     * nothing and leaves every field as it was.
     */
    public void request(){
    	
    	
    	conMgr = (ConnectivityManager)  getSystemService(CONNECTIVITY_SERVICE) ; 
		   		  if (conMgr.getActiveNetworkInfo() != null&& conMgr.getActiveNetworkInfo().isAvailable() && conMgr.getActiveNetworkInfo().isConnected()) {
       	 
			HttpClient httpclient = new DefaultHttpClient();
            try
            {
            	SharedPreferences spf = getSharedPreferences("Eco", MODE_PRIVATE);
            	String token = spf.getString("Token", "");
            	// The token parameter is added only when a token is stored; with none, the URL
            	// ends at callback=.
            	HttpGet httppost = new HttpGet("https://www.newsfeed.example/webservice/?&method=gallery&callback="+(token.equals("")?"":"&token="+token));
                HttpResponse response = httpclient.execute(httppost);
                String data = EntityUtils.toString(response.getEntity());
                        
                // The reply is wrapped in a callback call, so keeping the text between the first (
                // and the last ) leaves the JSON: cb({"gallery":{...}}) becomes {"gallery":{...}}.
                data = data.substring(data.indexOf("(") + 1, data.lastIndexOf(")"));
                // Turns these two HTML entities back into characters before the text is parsed.
                data = data.replace("&amp;", "&");
                data = data.replace("&nbsp;", " ");
                
                jo = new JSONObject(data);// creating Json object
                error = jo.getJSONObject("gallery");
                // error_status is read as text, so a numeric 1 and a string "1" both match the
                // check below.
                expire = error.get("error_status").toString();
                
                // Expired session: clears the stored token and credentials and sets login to 0, so
                // later requests go without a token; datalist is left unchanged.
                if(expire.equals("1"))
                {
            		Editor ed = spf.edit();
         			ed.putString("Token", "");
         			ed.putInt("login", 0);
         			ed.putString("username", "");
         			ed.putString("password", "");
         			ed.commit();

                }
                
                else{
                
                erdc = error.getJSONArray("err_desc");
                // A fresh list is filled and swapped in; adapters still holding the old list are
                // not affected.
                datalist = new ArrayList<HashMap<String,Object>>();
                
                for(int i=0;i<erdc.length();i++){
                	
                	JSONObject obj = erdc.getJSONObject(i);
                	
                	String cat_name = obj.getString("catname");
                	String cat_desc = obj.getString("catdes");
                	String url = obj.getString("url");
                	JSONArray imgs = obj.getJSONArray("img");
                	// The category's date is taken from its first image. An empty img array throws
                	// here, and the catch ends the parse with only the categories read so far in
                	// datalist.
                	JSONObject dat = imgs.getJSONObject(0);
                	String date = dat.getString("date");
                	ArrayList<HashMap<String,Object>> img = new  ArrayList<HashMap<String,Object>>();
                	for(int x=0;x<imgs.length();x++){
                		
                		// Copies every key of each image object into a map, so the adapter
                		// receives whatever fields the service sends.
                		JSONArray names = imgs.getJSONObject(x).names();
                		HashMap<String,Object> sub = new HashMap<String,Object>();
                		 for (int j = 0; j < names.length(); j++) {
                		    
                			 sub.put(names.getString(j) , imgs.getJSONObject(x).get(names.getString(j)));
                			 
                		 }
                		 img.add(sub);
                	}
                	
                	HashMap<String, Object> hm = new HashMap<String, Object>();
    				  
                    hm.put("catname", cat_name);
                    hm.put("catdesc", cat_desc);
                    hm.put("url", url);
                    hm.put("date", date);
                    hm.put("img", img);
                	
                	datalist.add(hm);
                
                }
                }
            }
            
            
           
            catch (Exception e)
            {
            	// Network and parse errors are only logged; the caller goes on to show whatever
            	// datalist holds.
            	e.printStackTrace();
            }
    	}
    }
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			// Waits, then fetches the list again.
			try {
				// Two-second pause before the fetch; an interrupt just cuts the pause short.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			request();
			return null;
		}

		/**
		 * Runs on the UI thread after request() has finished, and rebuilds the adapter from the
		 * new datalist.
		 */
		@Override
		protected void onPostExecute(String[] result) {
			
			// Call onRefreshComplete when the list has been refreshed.
			list.setAdapter(adapter = new Galadapter(Gallery.this, datalist, 4));
			getListView().onRefreshComplete();

			
			
			super.onPostExecute(result);
		}
	}
}
