/*
 * Lists the articles related to one article, whose id and header come from the launching intent.
 * Each onStart shows a progress dialog and runs request() on a worker thread. request() fetches
 * the service's JSONP answer, strips the wrapper, keeps the err_desc array in erdc and builds
 * datalist with one string map per article. A Handler on the main thread then dismisses the
 * dialog, warns when nothing came back and binds a LazyAdapter over datalist. Pull-to-refresh
 * repeats the fetch through GetDataTask. Tapping a row sends that row's thumbnail as PNG bytes and
 * the matching erdc entry as JSON text to News, so erdc and datalist must stay in the same order.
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
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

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

public class Related extends Activity {
	TextView news,dateview;
	TableLayout tl;
	/**
	 * Results of the last parse: jo is the whole response, error its related object, and erdc the
	 * err_desc array that the row click indexes by position.
	 */
	JSONObject jo;
	JSONArray erdc;
	JSONObject error;
	private ConnectivityManager conMgr;
	ImageButton channel,home,archive,pop,gal,search,back;
	Button cncle;
	TextView head,art,headline;
	LazyAdapter adapter;
	ImageView top,imageurl;
	Bitmap b1,b2,b3,b4,b5,b6;
	String header,id;
	RelativeLayout toprl;
	com.markupartist.android.widget.PullToRefreshListView list ;
	/**
	 * Each successful request swaps in a new list, so only adapters built after the fetch see the
	 * new rows.
	 */
	ArrayList<HashMap<String, String>> datalist ;
	GoogleAnalyticsTracker tracker;
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.related);
        Runtime.getRuntime().gc();
    	System.gc();
    	tracker = GoogleAnalyticsTracker.getInstance();
        tracker.startNewSession("UA-XXXXXXXX-X", this);
        tracker.trackPageView("Related Page");
        tracker.dispatch();
        // The header is URL-encoded here because request() pastes it into the query string. For
        // example, "Eco fibres" becomes "Eco%20fibres".
        id=getIntent().getStringExtra("id");
       header= getIntent().getStringExtra("header");
       header = Uri.encode(header);
        channel=(ImageButton)findViewById(R.id.channel);
        channel.setOnClickListener(channelclick);
        
        news=(TextView)findViewById(R.id.toptxt);
       
        pop=(ImageButton)findViewById(R.id.popular);
        pop.setOnClickListener(popclick);
        
        home=(ImageButton)findViewById(R.id.ent);
        home.setOnClickListener(homeclick);
        
        archive=(ImageButton)findViewById(R.id.archive);
        archive.setOnClickListener(arcclick);
        
        gal=(ImageButton)findViewById(R.id.gallery);
        gal.setOnClickListener(gallclick);
        headline=(TextView)findViewById(R.id.toptxt);
        back=(ImageButton)findViewById(R.id.back);
        back.setOnClickListener(backclick);
        top=(ImageView)findViewById(R.id.topimg);
        
        list = (com.markupartist.android.widget.PullToRefreshListView) findViewById(R.id.list);
        datalist = new ArrayList<HashMap<String, String>>();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()

		{

			public void onItemClick(AdapterView<?> parent, View view, int position, long id)

			{
				
				// The thumbnail is read back from the tapped row's image view, so News receives
				// whatever bitmap the row is showing at that moment.
				ImageView iv= (ImageView) view.findViewById(R.id.list_image);
				 ByteArrayOutputStream bos = new ByteArrayOutputStream();   
			        iv.buildDrawingCache();
			        Bitmap bitmap1 = iv.getDrawingCache();
			        // PNG is lossless, so the quality argument 7 is ignored and the whole
			        // drawing-cache bitmap is encoded into the extra.
			        bitmap1.compress(Bitmap.CompressFormat.PNG, 7, bos);
			        byte[] byt = bos.toByteArray();
				Intent intent = new Intent(getApplicationContext(),News.class);
				intent.putExtra("image", byt);
				try {
					// the list has a pull-to-refresh header row, hence position-1
					intent.putExtra("arti",erdc.get(position-1).toString());
				} catch (JSONException e) {
					// On a JSONException, News still starts but without the arti extra.
					e.printStackTrace();
				}
				startActivity(intent);
			}

		});
		// A refresh fetches the list again off the main thread; GetDataTask rebinds the list when
		// the fetch ends.
		getListView().setOnRefreshListener(new com.markupartist.android.widget.PullToRefreshListView.OnRefreshListener() {
			public void onRefresh(){
				// Do work to refresh the list here.
				new GetDataTask().execute();
			}
		});
	}
	private com.markupartist.android.widget.PullToRefreshListView getListView() {
		return list;
	}
	 /**
	  * Runs each time the screen becomes visible, including on return from News, so the list is
	  * fetched again every time.
	  */
	 public void onStart() {
	    	super.onStart();
	    	Runtime.getRuntime().gc();
	    	System.gc();
	    	final ProgressDialog dialog = ProgressDialog.show(this, "Please Wait", "Loading ....", true);
			 // The Handler is created on the main thread, so handleMessage runs there. It fires
			 // only after the worker's request() has returned, and the message code 0 is not
			 // inspected.
			 final Handler handler = new Handler() 
	            {
	                public void handleMessage(Message msg) 
	                {
	                	if (isDestroyed()) return; // the screen has gone, and its dialog with it
	                	dialog.dismiss();
	                	// The list is empty when the service returned no items. It is also empty
	                	// when the first load failed or found no connection, because request()
	                	// then leaves the empty list from onCreate.
	                	if(datalist.size()==0)
	                	{
	                		AlertDialog.Builder builder = new AlertDialog.Builder(Related.this);
	        				builder.setMessage("There is no Related News to this article.")
	        				       .setCancelable(false)
	        				       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	        				           public void onClick(DialogInterface dialog, int id) {
	        				        	   dialog.cancel();
	        				             // Confirming the notice also closes the screen and
	        				             // returns to the one that opened it.
	        				             finish();
	        				           }
	        				       });
	        				AlertDialog alert1 = builder.create();
	        				alert1.show();
	                	}
	                	// The adapter is bound even when the list is empty, behind the notice.
	                	adapter=new LazyAdapter(Related.this,datalist,0);
	                  	list.setAdapter(adapter);
	                }
	            };

	            Thread checkUpdate = new Thread() 
	            {
	                public void run() 
	                {
	            		request();
	            		Runtime.getRuntime().gc();
	                	System.gc();
	                    handler.sendEmptyMessage(0);
	                }

				
	            };
	            // Maximum priority only asks the scheduler to favour this fetch over other threads
	            // in the app.
	            checkUpdate.setPriority(Thread.MAX_PRIORITY);
	            checkUpdate.start();
	    	
	    }
	 @Override
		public void onStop() {
		 super.onStop();
	}
	    	
	  private View.OnClickListener channelclick = new View.OnClickListener() {
		      public void onClick(View v) {
		    	  Intent in=new Intent(getApplicationContext(),Channel.class);
		    	  startActivity(in);
		      }
		  };
		  private View.OnClickListener popclick = new View.OnClickListener() {
		      public void onClick(View v) {
		    	  Intent in=new Intent(getApplicationContext(),Popular.class);
		    	  startActivity(in);
		      }
		  };
		 private View.OnClickListener arcclick = new View.OnClickListener() {
		      public void onClick(View v) {
		    	  Intent in=new Intent(getApplicationContext(),Archive.class);
		    	  startActivity(in);
		      }
		  };
		 private View.OnClickListener gallclick = new View.OnClickListener() {
		      public void onClick(View v) {
		    	  Intent in=new Intent(getApplicationContext(),Gallery.class);
		    	  startActivity(in);
		      }
		  };
		  private View.OnClickListener homeclick = new View.OnClickListener() {
		      public void onClick(View v) {
		    	  Intent in=new Intent(getApplicationContext(),Home.class);
		    	  startActivity(in);
		      }
		  };
		  private View.OnClickListener tableclick = new View.OnClickListener() {
		      public void onClick(View v) {
		    	  Intent in=new Intent(getApplicationContext(),News.class);
		    	  startActivity(in);
		      }
		  };
		  /**
		   * Back only finishes this screen, so the previous screen on the stack shows again.
		   */
		  private View.OnClickListener backclick = new View.OnClickListener() {
		      public void onClick(View v) {
		    	
		    	  finish();
		      }
		  };
		  /**
		   * Blocks on the network, so it runs only on worker threads, from onStart and from
		   * GetDataTask. Without an active connection it does nothing. Any exception is printed
		   * and swallowed, leaving erdc and datalist as they were or only partly rebuilt.
		   */
		  public void request(){
			  conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				if(conMgr.getActiveNetworkInfo()!=null
						&& conMgr.getActiveNetworkInfo().isAvailable()
						&& conMgr.getActiveNetworkInfo().isConnected())
				{
					
								 HttpClient httpclient = new DefaultHttpClient();
								  try {
									  
									  // A stored token is added after the empty callback
									  // parameter. For example, a stored "abc" ends the URL with
									  // &callback=&token=abc, while an empty token adds nothing.
									  SharedPreferences spf=getSharedPreferences("Eco",MODE_PRIVATE);
										String s=spf.getString("Token", "");
										String tok="";
										if(!s.equals(""))
										{
											tok="&token="+s;
										}
									  // The id and the encoded header are joined with a colon, so
									  // id "42" with header "Eco%20fibres" gives
									  // id=42:Eco%20fibres. The id itself is not encoded.
									  String Url=
									  "https://www.newsservice.example/webservice/?method=related&option=com_content&view=article&id="+id+":"+header+"&callback="+tok;
									  
									  		HttpGet httppost=new HttpGet(Url);
									  		
									  		HttpResponse response = httpclient.execute(httppost);
									  		
									        String data = EntityUtils.toString(response.getEntity()); 
									        data = data.substring(data.indexOf("(") + 1, data.lastIndexOf(")"));
											// &amp; is replaced before &nbsp;, so "&amp;nbsp;"
											// first becomes "&nbsp;" and then a space.
											data=data.replace("&amp;","&");
											data=data.replace("&nbsp;", " ");
											jo = new JSONObject(data);
											error=jo.getJSONObject("related");
											erdc = error.getJSONArray("err_desc");
											
											 datalist = new ArrayList<HashMap<String, String>>();
												 
												// Each err_desc object becomes one map with the
												// object's own key names, every value turned into
												// text. For example, {"title":"A","id":5} becomes
												// title=A and id=5. An object with no keys makes
												// names() return null, which ends the loop with the
												// rows built so far.
												for(int i=0;i<erdc.length();i++)
									            {
									            	JSONObject obj = erdc.getJSONObject(i);
									            	JSONArray names = obj.names();
									            	HashMap<String,String> hm1=new HashMap<String,String>();
									            	 for (int k=0; k < names.length(); k+=1) {
									     				        
									     				        hm1.put(""+names.get(k), ""+obj.get(""+names.get(k)));
									     				   
									     				    } 
									            	 datalist.add(hm1);
									            }
									 }
								 
								  catch (Exception e) {
									 e.printStackTrace();
								 }
							 
				
				}
		  }
		/**
		 * Builds one row per erdc entry directly into tl: a title, a 150 by 150 image, the intro,
		 * the date and a two-pixel black divider. Tapping a row opens Channelleaf with the image
		 * bytes and the article JSON. Text sizes add the stored Size offset to a base, so an
		 * offset of 2 gives 18, 16 and 12. Any exception stops the loop silently, keeping the rows
		 * already added. The article, category and url values are read only so that a missing key
		 * throws.
		 */
		public void createview() {
			 
			 try{
				 tl.removeAllViews();
				 for(int i=0;i<erdc.length();i++)
	             {
	            	 final JSONObject artical = erdc.getJSONObject(i);
	            	 final String header = artical.get("title").toString();
	                 artical.get("article").toString();
	                 final String intro= artical.get("intro_text").toString();
	                 final String image = artical.get("image").toString();
	                 final String date=artical.get("date").toString();
	                 artical.get("category").toString();
	                 artical.get("url").toString();
	                 final LinearLayout big = new LinearLayout(this);
					 big.setOrientation(LinearLayout.VERTICAL);
					 final TextView tvtitle = new TextView(this);
					 SharedPreferences spf=getSharedPreferences("Eco",MODE_PRIVATE);
						
						tvtitle.setTextSize(16+spf.getInt("Size", 0));
					 
					 tvtitle.setTextColor(Color.rgb(20, 94, 139));
					 tvtitle.setPadding(10, 0, 0, 0);
					
					 tvtitle.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
					 tvtitle.setText(header+"");
					 big.addView(tvtitle);
					 final LinearLayout inner= new LinearLayout(this);
					 inner.setOrientation(LinearLayout.HORIZONTAL);
					 inner.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
					// Downloads the image on the calling thread. A failed download returns null,
					// which makes the following compress throw and ends the loop.
					Bitmap b= loadBitmap(image);
					 ByteArrayOutputStream bos = new ByteArrayOutputStream();   
				        
						b.compress(Bitmap.CompressFormat.PNG, 10, bos);
				        final byte[] byt = bos.toByteArray();
					 final ImageView img = new ImageView(this);
					 img.setImageBitmap(b);
					 img.setLayoutParams(new ViewGroup.LayoutParams(150,150));
					 img.setScaleType(ImageView.ScaleType.FIT_XY);
					 img.setPadding(10, 10, 10, 10);
					 inner.addView(img);
					 final LinearLayout innerinner = new LinearLayout(this);
					 innerinner.setOrientation(LinearLayout.VERTICAL);
					 innerinner.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
					 final TextView subtitle= new TextView(this);
					 subtitle.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,155));
					 subtitle.setText(""+intro);
					 subtitle.setTextColor(R.color.grey);
					 spf=getSharedPreferences("Eco",MODE_PRIVATE);
						
						subtitle.setTextSize(14+spf.getInt("Size", 0));
					 innerinner.addView(subtitle);
					 final TextView tvdate= new TextView(this);
					 tvdate.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
					 tvdate.setText(date+"");
					 tvdate.setTextColor(R.color.grey);
					 spf=getSharedPreferences("Eco",MODE_PRIVATE);
						
						tvdate.setTextSize(10+spf.getInt("Size", 0));
					
					 innerinner.addView(tvdate);
					 inner.addView(innerinner);
					 big.addView(inner);
					 big.setOnClickListener(new View.OnClickListener() {
				    	    public void onClick(View v) {
				    	    	Intent in=new Intent(getApplicationContext(),Channelleaf.class);
				    	    	in.putExtra("image", byt);
				    	    	in.putExtra("arti", artical.toString());
				    	    	startActivity(in);
				    	    	
				    	       }
					 });
					 tl.addView(big);
					 View v = new View(this);
					 v.setBackgroundColor(Color.BLACK);
			     	  v.setMinimumHeight(2);
			         v.setId(101);
			         tl.addView(v, new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
					
	             }
				
			 }
			 catch(Exception e)
			 {
				
			 }
			 
			}
		 private static final int IO_BUFFER_SIZE = 300;
		/**
		 * Opens the URL stream and decodes it with inSampleSize 2, which halves each side; a 300
		 * by 200 image becomes 150 by 100. A malformed URL or a read error leaves the result null.
		 */
		public static Bitmap loadBitmap(String url) {  
		    Bitmap bitmap = null;  
		    InputStream in = null;   
		    try {  
		        in = new BufferedInputStream(new URL(url).openStream(), IO_BUFFER_SIZE);   
		        BitmapFactory.Options options = new BitmapFactory.Options();
	            options.inSampleSize = 2;
	            Runtime.getRuntime().gc();
		    	System.gc();	
	            bitmap = BitmapFactory.decodeStream(in, null, options);
		    } catch (IOException e) {  
		    }  
		    return bitmap;  
		}
		
		/**
		 * doInBackground waits 2000 ms and then calls request() on a background thread.
		 * onPostExecute runs on the main thread and rebinds whatever datalist holds by then. The
		 * String[] result is always null.
		 */
		private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		    @Override
	        protected String[] doInBackground(Void... params) {
	            // Waits, then fetches the list again.
	            try {
	                Thread.sleep(2000);
	            } catch (InterruptedException e) {
	            }
	            request();
	            return null;
	        }

	        @Override
	        protected void onPostExecute(String[] result) {
	            // Call onRefreshComplete when the list has been refreshed.
	            list.setAdapter(adapter = new LazyAdapter(Related.this, datalist, 0));
	            // Hides the refresh header only after the new adapter is set, so the header stays
	            // visible until the reloaded rows are bound.
	            getListView().onRefreshComplete();
	            super.onPostExecute(result);
	        }
		        
		 }

		
}
