/*
 * Searches the web service for the text typed into the search box and lists the matching articles
 * in a pull-to-refresh list. The search button checks connectivity, shows a progress dialog and
 * runs request() on a worker thread. request() URL-encodes the query, fetches the JSONP reply and
 * fills erdc and datalist in the same order, and a main-thread Handler then shows datalist through
 * a LazyAdapter in mode 3. Tapping a row downloads that result's image on a new thread, then opens
 * News on the main thread. Pulling the list searches again with whatever text is in the box then.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.markupartist.android.widget.PullToRefreshListView;
import com.markupartist.android.widget.PullToRefreshListView.OnRefreshListener;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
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

public class Search extends Activity{
	/**
	 * erdc holds the raw result array and datalist holds one text map per result, built in the
	 * same loop, so index i in one matches index i in the other. b, bos and byt are written by the
	 * row-click threads.
	 */
	JSONObject jo;JSONArray erdc;JSONObject error,artical;	String image;Bitmap b;String srch;
	ArrayList<HashMap<String, String>> datalist;Button search,cancle;EditText ed;
	com.markupartist.android.widget.PullToRefreshListView list;LazyAdapter adapter;
    private static final int IO_BUFFER_SIZE = 300;
    ByteArrayOutputStream bos; byte[] byt;private ConnectivityManager conMgr;
    
	/**
	 * Nothing is fetched at creation; the list stays empty until the search button is pressed or
	 * the list is pulled.
	 */
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		search=(Button)findViewById(R.id.ser);
		search.setOnClickListener(searchclick);
		cancle=(Button)findViewById(R.id.canclebt);
		cancle.setOnClickListener(cancleclick);
		ed=(EditText)findViewById(R.id.searchtxt);
		datalist = new ArrayList<HashMap<String,String>>();
		list=(PullToRefreshListView)findViewById(R.id.list);
		list.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,final int position, long id){
				// the tapped row's picture is fetched off the main thread, then News opens
				new Thread() {
					public void run() {
						// the list's first row is the pull-to-refresh header
	        		b = loadBitmap(datalist.get(position-1).get("image"));
			        // A failed download leaves b null, which still yields an empty byte array, so
			        // News opens either way.
			        bos = new ByteArrayOutputStream();
			        if (b != null)
			        b.compress(CompressFormat.PNG , 10, bos);
			        byt = bos.toByteArray();
					// Starting the activity is posted back to the main thread, after this worker
					// has already assigned byt.
					runOnUiThread(new Runnable() {
						public void run() {
					Intent i = new Intent(getApplicationContext(),News.class);
					i.putExtra("image", byt);
					try {
						i.putExtra("arti", erdc.get(position-1).toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					startActivity(i);
						}
					});
					}
				}.start();
            }
		});
		
		getListView().setOnRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				new GetDataTask().execute();
			}
		});
	}
	
	private PullToRefreshListView getListView() {
		return list ;
	}
	
	/**
	 * Starts a search only when a network is available and connected; otherwise it shows the
	 * warning dialog and sends no request.
	 */
	private OnClickListener searchclick = new OnClickListener() {
		public void onClick(View v){
			conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	    	if (conMgr.getActiveNetworkInfo() != null&& conMgr.getActiveNetworkInfo().isAvailable()&& conMgr.getActiveNetworkInfo().isConnected()){
				final ProgressDialog dialog=ProgressDialog.show(Search.this,"Please Wait","Loading ....",true);
				// Built on the main thread, so handleMessage can replace the list adapter once the
				// worker's empty message arrives.
				final Handler handler = new Handler() {
					@Override public void handleMessage(Message msg) {
						if (isDestroyed()) return; // the screen has gone, and its dialog with it
						dialog.dismiss();
				    	adapter=new LazyAdapter(Search.this,datalist,3);
						list.setAdapter(adapter);
					}	    	
				};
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
	    		final AlertDialog.Builder alert = new AlertDialog.Builder(Search.this);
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
	};
	
	private OnClickListener cancleclick = new OnClickListener() {
		public void onClick(View v){
			finish();
		}
	};

	/**
	 * Reads the query from the text box at call time, so a refresh searches for whatever is typed
	 * now. An empty stored Token sends the query with no token parameter.
	 */
	public void request() {
		conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if (conMgr.getActiveNetworkInfo() != null&& conMgr.getActiveNetworkInfo().isAvailable()&& conMgr.getActiveNetworkInfo().isConnected()) {
			HttpClient httpclient = new DefaultHttpClient();	        
			try{
				SharedPreferences pre=getSharedPreferences("Eco", Context.MODE_PRIVATE);
				String Token=pre.getString("Token", "");
		        // URLEncoder turns spaces into "+", which is then rewritten as %20, so "eco
		        // cotton" becomes eco%20cotton. A plus typed by the user was already encoded as
		        // %2B and is left alone.
		        srch=URLEncoder.encode(ed.getText().toString(), "UTF-8").replace("+", "%20");
		        HttpGet httppost;
				if(Token.equals("")){
					httppost = new HttpGet("https://www.news.example/webservice/?&method=search&key="+srch+"&callback=");				}
				else{
					httppost = new HttpGet("https://www.news.example/webservice/?&method=search&key="+srch+"&callback="+"&token="+Token);
				}
		      
	        	HttpResponse response = httpclient.execute(httppost);
	        	String data = EntityUtils.toString(response.getEntity());
	        	// strip the JSONP wrapper and decode the HTML entities
	        	data = data.substring(data.indexOf("(") + 1, data.lastIndexOf(")")).replace("&amp;", "&").replace("&nbsp;", " ");
			    // Results are read from the "search" object's err_desc array whether or not a
			    // token was sent.
			    jo = new JSONObject(data);
	        	error=jo.getJSONObject("search");
	        	erdc = error.getJSONArray("err_desc");
	        	datalist = new ArrayList<HashMap<String, String>>();
	        	
		        for (int i = 0; i < erdc.length(); i++) {
		        	JSONObject obj = erdc.getJSONObject(i);
		       		JSONArray names = obj.names();
		       		// image is overwritten on every pass, so after the loop it holds the last
		       		// result's value. A result without an "image" key throws a JSONException that
		       		// the outer catch takes, leaving datalist with only the earlier results.
		       		image=obj.get("image").toString();
		       		HashMap<String, String> hm = new HashMap<String, String>();
		       		for (int j = 0; j < names.length(); j++) {
		       			hm.put(""+names.get(j), ""+obj.get(""+names.get(j)));
		       	    }
		       			datalist.add(hm);
		         
		        }
			}catch(Exception e){
				e.printStackTrace();
			}
		      
		    }
	}
	
	/**
	 * Decodes at half width and height (inSampleSize 2, a quarter of the pixels). Returns null
	 * when the URL cannot be opened or read, or the data is not an image.
	 */
	public static Bitmap loadBitmap(String url) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = new BufferedInputStream(new URL(url).openStream(), IO_BUFFER_SIZE);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            Runtime.getRuntime().gc();System.gc();
            options.inSampleSize = 2;
            bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (IOException e) {
        }
        return bitmap;
    }
	
	/**
	 * Pull-to-refresh loader: it sleeps about two seconds, reruns request() with the current box
	 * text, then on the main thread shows the new results and resets the list's header. Its result
	 * is always null.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			try {
		        Thread.sleep(2000);
		    } catch (InterruptedException e) {
		    }

			request();
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Mode 3 matches the adapter built after a button search, and a new adapter is needed
			// because request() assigned a new list to datalist.
			list.setAdapter(adapter = new LazyAdapter(Search.this, datalist, 3));
			getListView().onRefreshComplete();
			
			super.onPostExecute(result);
		}
	}
	
	
}
