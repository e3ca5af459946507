/*
 * Shows a pull-to-refresh list of articles fetched from a JSONP web service and opens News for a
 * tapped row. onStart checks connectivity, shows a progress dialog and runs request() on a worker
 * thread. request() fills erdc with the raw article array and datalist with one string map per
 * article. A Handler back on the main thread then wraps datalist in a LazyAdapter. A pull gesture
 * runs the same request() through GetDataTask and rebuilds the adapter in onPostExecute, while the
 * bottom buttons start other screens or close this one.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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

public class RelatedNews extends Activity {
	
	/**
	 * Raw article array from the last successful request(); row clicks read entry position-1 from
	 * it, so it must keep the same order as datalist, which request() builds from it in one loop.
	 */
	JSONArray erdc;
	JSONObject jo,error,artical;
    /**
     * One map per article, with every key and value held as text. request() assigns a new list
     * here rather than clearing the old one, so each adapter must be built after the fetch to see
     * the new reference.
     */
    ArrayList<HashMap<String, String>> datalist;
    public static int fsize;
    RelativeLayout rl,toprl,topcn;
    ScrollView sv;TextView art;TextView head;TextView anime;ImageView wv;TextView dateview;ImageView imageurl;String image;
    Button cncle;LazyAdapter adapter;ImageButton pop,set,home,channel,gal,archive,search,back,setting,refresh;int headerno;
    /**
     * Buffer size in bytes for the BufferedInputStream that loadBitmap reads through.
     */
    GoogleAnalyticsTracker tracker;private static final int IO_BUFFER_SIZE = 300;
    com.markupartist.android.widget.PullToRefreshListView list;private ConnectivityManager conMgr;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only wires the buttons and list listeners; loading is left to onStart, so it reruns each
        // time the screen becomes visible again.
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.relatednews);        	
    	Runtime.getRuntime().gc();System.gc();
        datalist = new ArrayList<HashMap<String,String>>();
        back=(ImageButton)findViewById(R.id.back);
        back.setOnClickListener(backclick);
        home=(ImageButton)findViewById(R.id.ent);
        home.setOnClickListener(homeclick);
        pop=(ImageButton)findViewById(R.id.popular);
        pop.setOnClickListener(popclick);
        channel=(ImageButton)findViewById(R.id.channel);
        channel.setOnClickListener(channelclick);
        archive=(ImageButton)findViewById(R.id.archive);
        archive.setOnClickListener(arcclick);
        gal=(ImageButton)findViewById(R.id.gallery);
        gal.setOnClickListener(gallclick);
        list=(PullToRefreshListView)findViewById(R.id.list);
        list.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,int position, long id){
				        // The row's picture is taken from what its ImageView already shows and
				        // sent as PNG bytes, so News does not download it again; PNG is lossless,
				        // so the quality value 7 is ignored.
				        ImageView iv = (ImageView)view.findViewById(R.id.list_image);
				        ByteArrayOutputStream bos = new ByteArrayOutputStream();
				        iv.buildDrawingCache();
				        Bitmap bmap = iv.getDrawingCache();
			    		bmap.compress(CompressFormat.PNG , 7, bos);
			    		byte[] byt = bos.toByteArray();
						// News receives the picture bytes under "image" and the article's JSON
						// text under "arti".
						Intent i = new Intent(getApplicationContext(),News.class);
						i.putExtra("image", byt);
						try {
							// the list's first row is the pull-to-refresh header
							i.putExtra("arti", erdc.get(position-1).toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						startActivity(i);
            }
		});
        // A pull on the list reloads the articles in the background through GetDataTask.
        getListView().setOnRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				new GetDataTask().execute();
			}
		});
    }
    /**
     * Returns the same list field; used by the refresh listener and by GetDataTask.
     */
    private PullToRefreshListView getListView() {
		return list ;
	}
    /**
     * Loads on every start when a network is both available and connected; otherwise only a
     * warning dialog is shown and the list keeps what it had.
     */
    public void onStart(){
    	super.onStart();
    	Runtime.getRuntime().gc();System.gc();
        conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
    	if (conMgr.getActiveNetworkInfo() != null&& conMgr.getActiveNetworkInfo().isAvailable()&& conMgr.getActiveNetworkInfo().isConnected()){
	    	// The dialog is indeterminate and stays up until the handler below dismisses it after
	    	// request() returns.
	    	final ProgressDialog dialog=ProgressDialog.show(this,"Please Wait","Loading ....",true);
		    // Created here on the main thread, so handleMessage runs there and may set the
		    // adapter; the worker only sends it an empty message.
		    final Handler handler = new Handler() {
				@Override public void handleMessage(Message msg) {
					if (isDestroyed()) return; // the screen has gone, and its dialog with it
					dialog.dismiss();
					adapter=new LazyAdapter(RelatedNews.this,datalist,0);
					list.setAdapter(adapter);
				}	    	
		    };
		    // request() does blocking network work, so it runs here off the main thread; it
		    // catches its own exceptions inside its try block, so a failed fetch still reaches
		    // sendEmptyMessage and the dialog closes.
		    Thread checkUpdate = new Thread() {  
				public void run() {
					request();
					Runtime.getRuntime().gc();System.gc();
					handler.sendEmptyMessage(0);
				}
			};
			checkUpdate.setPriority(Thread.MAX_PRIORITY);
			checkUpdate.start();
    	}
    	else{
    		final AlertDialog.Builder alert = new AlertDialog.Builder(RelatedNews.this);
    		alert.setTitle("Warning !!");
    	    alert.setMessage("Failed to get response. Please check your internet connection and retry.");
    	    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    	        public void onClick(DialogInterface dialog, int whichButton) {
    	        	dialog.dismiss();
    	        	}
    	    });
    	    alert.show();
    	}
    }
   
	/**
	 * Closes this screen and returns to whatever started it.
	 */
	private OnClickListener backclick = new OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	/**
	 * Each navigation listener starts its screen on top of this one without finishing it.
	 */
	private OnClickListener homeclick = new OnClickListener() {
		public void onClick(View v){
			Intent intent=new Intent(getApplicationContext(),Home.class);
			startActivity(intent);
		}
	};
	private OnClickListener popclick = new OnClickListener() {
		public void onClick(View v){
			Intent intent=new Intent(getApplicationContext(),Popular.class);
			startActivity(intent);
		}
	};
	private OnClickListener arcclick = new OnClickListener() {
		public void onClick(View v){
			Intent intent=new Intent(getApplicationContext(),Archive.class);
			startActivity(intent);
		}
	};
	private OnClickListener gallclick = new OnClickListener() {
		public void onClick(View v){
			Intent intent=new Intent(getApplicationContext(),Gallery.class);
			startActivity(intent);
		}
	};
	private OnClickListener channelclick = new OnClickListener() {
		public void onClick(View v){
			Intent intent=new Intent(getApplicationContext(),Channel.class);
			startActivity(intent);
		}
	};
	public void onStop(){
		super.onStop();
	}

	/**
	 * Same load-then-show sequence as onStart, without a connectivity check of its own; request()
	 * still checks before fetching.
	 */
	public void requesting() {
		final ProgressDialog dialog=ProgressDialog.show(this,"Please Wait","Loading ....",true);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (isDestroyed()) return; // the screen has gone, and its dialog with it
				dialog.dismiss();
				adapter=new LazyAdapter(RelatedNews.this,datalist,0);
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
	 * Fetches the article list, with the saved login token if one is stored, and rebuilds erdc and
	 * datalist from the err_desc array. With no connection it returns and leaves both as they
	 * were; any exception in the fetch or parse is printed and stops the rebuild where it
	 * occurred.
	 */
	public void request() {
		conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if (conMgr.getActiveNetworkInfo() != null&& conMgr.getActiveNetworkInfo().isAvailable()
												&& conMgr.getActiveNetworkInfo().isConnected()) {
			HttpClient httpclient = new DefaultHttpClient();
			try{
				SharedPreferences pre=getSharedPreferences("Eco", Context.MODE_PRIVATE);
				String Token=pre.getString("Token", "");
				HttpGet httppost;
				// An empty Token means no saved login: the unlogged method is called and its reply
				// is read under "unlogarticle", otherwise under "article"; this branch and the one
				// below must stay paired.
				if(Token.equals("")){
					httppost = new HttpGet("https://www.news.example/webservice/?callback=&method=unlogarticle");
				}
				else{
					httppost = new HttpGet("https://www.news.example/webservice/?callback=&method=article&token="+Token);
				}
				HttpResponse response = httpclient.execute(httppost);
				String data = EntityUtils.toString(response.getEntity());
				System.out.println(">>>>>>>>>>>>>>>"+data);
				// strip the JSONP wrapper and decode the HTML entities
				data = data.substring(data.indexOf("(") + 1, data.lastIndexOf(")")).replace("&amp;", "&").replace("&nbsp;", " ");
			    // A body such as cb({"article":{"err_desc":[...]}}) becomes
			    // {"article":{"err_desc":[...]}}. A body with no parentheses makes substring
			    // throw, and the catch below takes it.
			    jo = new JSONObject(data);
			    if(Token.equals("")){
			    	error=jo.getJSONObject("unlogarticle");
		    	}
		    	else{
		    		error=jo.getJSONObject("article");
		    	}
		    	erdc = error.getJSONArray("err_desc");
		    	datalist = new ArrayList<HashMap<String, String>>();
		        // Every field of each article is copied as text. For {"title":"A","id":5} the map
		        // holds title→"A" and id→"5", and a JSON null becomes the string "null".
		        for (int i = 0; i < erdc.length(); i++) {
		        	JSONObject obj = erdc.getJSONObject(i);
		       		JSONArray names = obj.names();
		       		HashMap<String, String> hm = new HashMap<String, String>();
		       		for (int j = 0; j < names.length(); j++) {
		       			hm.put(""+names.get(j), ""+obj.get(""+names.get(j)));
		       	    }
		       			datalist.add(hm);
		        }
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Downloads and decodes an image at full size. Returns null if the URL cannot be opened or
	 * read, or if the data is not a decodable image.
	 */
	public static Bitmap loadBitmap(String url) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = new BufferedInputStream(new URL(url).openStream(), IO_BUFFER_SIZE);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            Runtime.getRuntime().gc();System.gc();
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
        }
        return bitmap;
    }
	 /**
	  * Returns true when any network whose type name is WIFI or MOBILE, compared without case, is
	  * connected; networks of other types are not counted.
	  */
	 public static boolean haveNetworkConnection(Context contect) {
	        boolean haveConnectedWifi = false;
	        boolean haveConnectedMobile = false;

	        ConnectivityManager cm = (ConnectivityManager) contect.getSystemService(Context.CONNECTIVITY_SERVICE);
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
	 
	 
		/**
		 * Pull-to-refresh loader. It waits about two seconds, runs request() in the background,
		 * then on the main thread shows the new datalist and tells the list the refresh is done so
		 * its header resets. Its result is always null.
		 */
		private class GetDataTask extends AsyncTask<Void, Void, String[]> {

			@Override
			protected String[] doInBackground(Void... params) {
				try {
			        // An interrupted sleep is ignored, and the request goes ahead anyway.
			        Thread.sleep(2000);
			    } catch (InterruptedException e) {
			    }

				request();
				return null;
			}

			@Override
			protected void onPostExecute(String[] result) {
				// A new adapter is needed because request() assigned a new list object to
				// datalist.
				list.setAdapter(adapter = new LazyAdapter(RelatedNews.this, datalist, 0));
				getListView().onRefreshComplete();
				
				super.onPostExecute(result);
			}
		}
}
