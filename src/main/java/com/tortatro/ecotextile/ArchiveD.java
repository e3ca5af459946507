/*
 * Shows a paged grid of back issues loaded from a web service. onStart checks the network, shows a
 * progress dialog and runs request() on a worker thread, which fills erdc from the JSON reply; a
 * Handler then dismisses the dialog and calls createview() on the main thread. createview draws up
 * to no_rows items from offset, two per horizontal row, and the previous and next buttons move
 * offset by no_rows and redraw. offset, erdc and the table are shared by these methods, so
 * createview draws nothing useful until request has set erdc; the other buttons open other
 * screens, toggle a search bar or, on the table, turn swipes into toasts.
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
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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
import org.json.JSONObject;

public class ArchiveD extends Activity{
	 /**
	  * Index in erdc of the first item on the current page; it changes only in steps of no_rows
	  * and prevclick keeps it at zero or above, so it stays a multiple of 4.
	  */
	 int offset = 0;
	 /**
	  * Items per page; at two items per row, 4 gives two rows.
	  */
	 int no_rows=4;
	 	Button cncle,next,prev;
	 	TextView arch,subs;
	 	ImageButton setting,search,set,home,channel,popular,gal;
	 	private ConnectivityManager conMgr;
	 	TableLayout tl;
	 	RelativeLayout toprl,rl1,rl2;
	 	LinearLayout big;
	 	ArrayList <HashMap<String, String>> datalist;
		/**
		 * jo is the whole parsed reply and error its "backissue" object; erdc, its "err_desc"
		 * array, is the item list that createview and nextclick read.
		 */
		JSONObject jo,artical,error; 
		JSONArray erdc,erdcc;
		/**
		 * Display width in pixels, read once in onCreate; createview uses it to pick the thumbnail
		 * size.
		 */
		int width;
		GoogleAnalyticsTracker tracker;
		private GestureDetector gestureDetector;
		View.OnTouchListener gestureListener;
		
		/**
		 * Buffer size in bytes for the stream loadBitmap decodes.
		 */
		private static final int IO_BUFFER_SIZE = 300;
		/**
		 * Swipe limits for MyGestureDetector: the two distances are in pixels and the velocity is
		 * in pixels per second.
		 */
		private static final int SWIPE_MIN_DISTANCE = 120;
	    private static final int SWIPE_MAX_OFF_PATH = 250;
	    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
		
		
		/**
		 * Binds the views to their listeners, starts the analytics session and sets the first
		 * visibility of each header part. No data is loaded here; onStart does that, so the list
		 * is fetched again each time the screen becomes visible.
		 */
		@Override
	     public void onCreate(Bundle savedInstanceState) 
	     {
			 
			 
	          super.onCreate(savedInstanceState);
	          tracker = GoogleAnalyticsTracker.getInstance();
	  		  tracker.startNewSession("UA-XXXXXXXX-X", this);
	          setContentView(R.layout.archive);
	          tracker.trackPageView("Article");
	  		  tracker.dispatch();
	  		  Runtime.getRuntime().gc();
   		 		System.gc();
	  		  Display mDisplay = getWindowManager().getDefaultDisplay();
	  		 width = mDisplay.getWidth();
	  		 System.out.println("width>>>>>>"+width);
	   		  tl=(TableLayout)findViewById(R.id.table);
	   		  setting=(ImageButton)findViewById(R.id.setting);
	   		  setting.setOnClickListener(setclick);
	   		  prev=(Button)findViewById(R.id.prev);
	   		  prev.setOnClickListener(prevclick);
	   		  next=(Button)findViewById(R.id.nxt);
	   		  next.setOnClickListener(nextclick);
	   		rl1=(RelativeLayout)findViewById(R.id.layout4);
		      rl2=(RelativeLayout)findViewById(R.id.layout5);
	   		  popular=(ImageButton)findViewById(R.id.popular);
	   		  popular.setOnClickListener(popclick);
	   		  
	   		  channel=(ImageButton)findViewById(R.id.channel);
	   		  channel.setOnClickListener(channelclick);
	   		  home=(ImageButton)findViewById(R.id.ent);
	   		  home.setOnClickListener(homeclick);
	   		  gal=(ImageButton)findViewById(R.id.gallery);
	   		  gal.setOnClickListener(gallclick);
	   		  search=(ImageButton)findViewById(R.id.search);
	   		  search.setOnClickListener(searchclick);
	   		  arch=(TextView)findViewById(R.id.archivetop);
	   		  cncle=(Button)findViewById(R.id.canclebt);
	   		  cncle.setOnClickListener(cncleclick);
	   		  toprl=(RelativeLayout)findViewById(R.id.layout56);
	   		  // The search bar starts hidden; searchclick and cncleclick swap it with the title,
	   		  // settings and search buttons.
	   		  toprl.setVisibility(View.GONE);
	   		  arch.setVisibility(View.VISIBLE);
	   		  setting.setVisibility(View.VISIBLE);
	   		  search.setVisibility(View.VISIBLE);
	   		  subs=(TextView)findViewById(R.id.subscribe);
	   		  subs.setOnClickListener(subsclick);
	   		 
	   		 // Only the table passes touches to this detector, so swipes are noticed over the item
	   		 // grid and nowhere else.
	   		 gestureDetector = new GestureDetector(new MyGestureDetector());
	         gestureListener = new View.OnTouchListener() {
	             @Override
	             public boolean onTouch(View v, MotionEvent event) {
	                 return gestureDetector.onTouchEvent(event);
	             }
	         };
	         tl.setOnTouchListener(gestureListener);
	   		  
	   		// The same "Eco" preferences hold the Token that request() adds to its query.
	   		SharedPreferences pref = getSharedPreferences("Eco",MODE_PRIVATE);
	   	     int login=pref.getInt("login",0);
	   	     // login 1 hides the two layouts; any other value shows them.
	   	     if(login==1)
	   	     {
	   	    	rl1.setVisibility(View.GONE);
			      rl2.setVisibility(View.GONE);
	   	     }
	   	     else
	   	     {
	   	    	rl1.setVisibility(View.VISIBLE);
			      rl2.setVisibility(View.VISIBLE);
	   	     }
	  
	         
	     }
		
		 
		
		/**
		 * onStop clears the table, so each start fetches and draws the list again. offset is kept,
		 * so coming back to the screen on the second page (offset 4) redraws that page and not the
		 * first.
		 */
		@Override
		public void onStart() 
		{
			super.onStart();
			conMgr  = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);      
			  if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable() && conMgr.getActiveNetworkInfo().isConnected()) 
			  {             
				 
			 // An indeterminate dialog that stays up until the handler below dismisses it.
			 final ProgressDialog dialog = ProgressDialog.show(ArchiveD.this, "Please Wait", "Loading ....", true);
			  // Created on the main thread, so handleMessage runs there and createview can touch
			  // the views after the worker's request() returns.
			  final Handler handler = new Handler() 
			  {
				  @Override
				   public void handleMessage(Message msg)
				   {
					   if (isDestroyed()) return; // the screen has gone, and its dialog with it
					   dialog.dismiss();
					   createview();
				   }
			   };
			   
	     	final Thread checkUpdate = new Thread() 
	     	{
	     		@Override
	     		public void run() 
	     		{
	     			request();
	     			// The message is sent whether or not request() succeeded, so the dialog is
	     			// dismissed in every case and createview draws from whatever erdc holds.
	     			handler.sendEmptyMessage(0);
	     		}
	     	};
	     	checkUpdate.setPriority(Thread.MAX_PRIORITY);
	     	checkUpdate.start();
			  }
			  else
			  {
				  // With no connection nothing is fetched and the table stays empty; the alert's
				  // only button closes it.
				  AlertDialog.Builder alert = new AlertDialog.Builder(ArchiveD.this);
					alert.setTitle("Warning !!");
					alert.setMessage("Failed to get response. Please check your internet connection and retry.");
					alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) 
					{
					   dialog.dismiss();
					    
					}
				});
					alert.show();
			  }
		}
			
		
		@Override
		public void onStop() 
		{
			super.onStop();
			// Removes the drawn items; onStart builds them again on the next start.
			tl.removeAllViews();
		}
		 /**
		  * Does the same connectivity check and dialog as onStart, but the worker calls createview
		  * on the erdc already loaded instead of fetching again, and the dialog closes once that
		  * call returns.
		  */
		 public void nxtreq()
		 {
				 conMgr  = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);      
				  if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable() && conMgr.getActiveNetworkInfo().isConnected()) 
				  {      final ProgressDialog dialog = ProgressDialog.show(ArchiveD.this, "Please Wait", "Loading ....", true);
				  final Handler handler = new Handler() 
				  {
					  @Override
					   public void handleMessage(Message msg)
					   {
						   if (isDestroyed()) return; // the screen has gone, and its dialog with it
						   dialog.dismiss();
					   }
				   };
				   
		     	final Thread checkUpdate = new Thread() 
		     	{
		     		@Override
		     		public void run() 
		     		{
		     			createview();
		     			handler.sendEmptyMessage(0);
		     		}
		     	};
		     	checkUpdate.setPriority(Thread.MAX_PRIORITY);
		     	checkUpdate.start();
				 
				  }
				  else
				  {
					  AlertDialog.Builder alert = new AlertDialog.Builder(ArchiveD.this);
						alert.setTitle("Warning !!");
						alert.setMessage("Failed to get response. Please check your internet connection and retry.");
						alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int whichButton) 
							{
							   dialog.dismiss();
							    
							}
					});
						alert.show();
				  }
		 
	      }
		 /**
		  * Runs on the worker thread started in onStart. With no connection it returns at once and
		  * erdc keeps its old value; any failure in the request or the parsing is printed and
		  * leaves erdc unchanged or partly set.
		  */
		 public void request()
		 {
			  conMgr  = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);      
			  if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable() && conMgr.getActiveNetworkInfo().isConnected()) 
			  {             
			 
			  HttpClient httpclient = new DefaultHttpClient();
		        
		        try
		        {
		        	SharedPreferences prefs = getSharedPreferences("Eco",MODE_PRIVATE);
					String token = prefs.getString("Token","");
					// An empty token adds nothing to the query; a stored token "abc" becomes the
					// suffix "&token=abc".
					if(token.equals(""))
					{	token="";}
					else
					{token="&token="+token;	}
		        	
		        	HttpGet httppost = new HttpGet("https://www.magazine.example/webservice/?method=backissue&callback="+token);
		        	// log only the path so the token stays out of the output
		        	System.out.println("Request>>>>>>>" + httppost.getURI().getPath());
		        	
		        	HttpResponse response = httpclient.execute(httppost);
		            String responseStr=EntityUtils.toString(response.getEntity());
		            System.out.println(">>>>>>>>>>>>>>>" + responseStr);
		           
		        	// The reply is wrapped in parentheses; only that wrapper is removed so that
		        	// JSONObject can parse it.
		        	responseStr = responseStr.substring(responseStr.indexOf("(") + 1, responseStr.lastIndexOf(")"));
		            // The entities are decoded, so "A &amp; B" becomes "A & B".
		            responseStr =responseStr.replace("&amp;", "&");
		            responseStr =responseStr.replace("&nbsp;", " ");
		           
		            jo=new JSONObject(responseStr);
		      	    // The reply must have the shape {"backissue":{"err_desc":[...]}}; a missing
		      	    // key throws JSONException and erdc is not set.
		      	    error=jo.getJSONObject("backissue");
		      	    erdc=error.getJSONArray("err_desc");
		      	  System.out.println("Backissues>>>"+erdc);
		           
		        	} 
		        	catch(Exception e)
		        	{
		        		e.printStackTrace();
		             }
		        	 }
		        }
		 
		 
		 /**
		  * Worked case: offset 4 and 7 items draw indices 4, 5 and 6, with 4 and 5 in one row and
		  * 6 alone in a second. The catch is outside the loop, so an item without "image" or
		  * "imagename" stops the page at that item and the rows already added stay; a null erdc
		  * throws at once and leaves the table empty.
		  */
		 public void createview()
		 {
			 try
		     {
			   	 tl.removeAllViews();
				    // i never falls below offset, so the abs is just i - offset and the loop stops
				    // after no_rows items.
				    for(int i = offset;i<erdc.length()&&Math.abs(i-offset)<no_rows;i++) 
		            {
				    	// Every even index opens a new row; because offset is a multiple of 4,
				    	// each page starts with an even index and a fresh row.
				    	if(i%2==0||i==0)
				    	{
				    		big=new LinearLayout(this);
				    		big.setOrientation(LinearLayout.HORIZONTAL);
				    		big.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
				    	}
			
				    	JSONObject artical=erdc.getJSONObject(i);
			            String image = artical.get("image").toString();
			            String nm=artical.get("imagename").toString(); 
			            
			            System.out.println("image>>>>>>>"+image);
			             
			                LinearLayout inner = new LinearLayout(this);
							inner.setOrientation(LinearLayout.VERTICAL);
							inner.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
							inner.setGravity(Gravity.CENTER);
							
							// The thumbnail loads off the main thread; one that fails stays empty
							// and the remaining items of the page are still drawn.
				            ImageView img=new ImageView(this);
				            new ImageLoader(this).DisplayImage(image, img);
				            // Screens narrower than 340 px get 120x140 thumbnails, all others
				            // 180x210.
				            if(width<340)
				            { img.setLayoutParams(new LayoutParams(120,140));}
				            else
				            	{img.setLayoutParams(new LayoutParams(180,210));}
							img.setScaleType(ScaleType.FIT_XY);
							img.setPadding(10, 10, 10, 10);
							inner.addView(img);
							
							TextView tvdate=new TextView(this);
							tvdate.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
							tvdate.setPadding(10, 5, 0, 5);
							tvdate.setGravity(Gravity.CENTER_HORIZONTAL); 
							tvdate.setText(""+nm);
							tvdate.setTypeface(Typeface.DEFAULT_BOLD);
							tvdate.setTextColor(getResources().getColor(R.color.grey));
							inner.addView(tvdate);
							
							big.addView(inner);
							// A row is added to the table once, with its even item; the odd item
							// that follows is appended to that row while it is already in the
							// table.
							if(i%2==0)
							{
								tl.addView(big);
							}
							// The listener is set on the whole row, so a tap on either item in it
							// opens PdfView, with an empty "Link" extra.
							big.setOnClickListener(new OnClickListener(){

								@Override
								public void onClick(View v) {
									Intent intent=new Intent(getApplicationContext(),PdfView.class);
									intent.putExtra("Link", "");
									startActivity(intent);
									
								}
								
								
							});
								
							
		            }
		        }
	          catch(Exception e)
	          {e.printStackTrace(); }
			
			
		 }
		 
		 /**
		  * Hides the title, settings and search buttons and shows the search bar; cncleclick does
		  * the reverse.
		  */
		 private OnClickListener searchclick = new OnClickListener(){

				@Override
				public void onClick(View v) {
					arch.setVisibility(View.GONE);
					setting.setVisibility(View.GONE);
					search.setVisibility(View.GONE);
					toprl.setVisibility(View.VISIBLE);
					
					
				}
		
		};
		
		private OnClickListener cncleclick = new OnClickListener(){

			@Override
			public void onClick(View v) {
				arch.setVisibility(View.VISIBLE);
				setting.setVisibility(View.VISIBLE);
				search.setVisibility(View.VISIBLE);
				toprl.setVisibility(View.GONE);
			}
	
	};
		/**
		 * From offset 4 it moves back to 0; at 0 it stays at 0 and the first page is simply
		 * redrawn.
		 */
		private OnClickListener prevclick = new OnClickListener(){

			@Override
			public void onClick(View v)
			{
				tl.removeAllViews();
				 if(offset - no_rows>= 0)
				   {offset = offset - no_rows;  }
				 createview();
					
				
			}
	
	};
	
	/**
	 * With 7 items, offset 0 moves to 4 because 7 > 4, but offset 4 stays put because 7 > 8 fails;
	 * a null erdc leaves offset alone and createview draws nothing.
	 */
	private OnClickListener nextclick = new OnClickListener(){

		@Override
		public void onClick(View v)
		{
			tl.removeAllViews();
			 if(erdc != null && erdc.length()>(offset+no_rows))
		       {
		           offset = offset + no_rows;
		           
		       }
			 createview();
				
		}
};


		/**
		 * This and the listeners below each start one other screen with the application context
		 * and no extras; this activity is not finished, so it stays on the back stack.
		 */
		private OnClickListener subsclick = new OnClickListener(){

			@Override
					public void onClick(View v)
					{
						Intent intent=new Intent(getApplicationContext(),Register.class);
						startActivity(intent);
						
					}
			
			};
			
			private OnClickListener setclick = new OnClickListener(){

				@Override
						public void onClick(View v)
						{
							Intent intent=new Intent(getApplicationContext(),Settings.class);
							startActivity(intent);
							
						}
				
				};
				private OnClickListener popclick = new OnClickListener(){

					@Override
							public void onClick(View v)
							{
								Intent intent=new Intent(getApplicationContext(),Popular.class);
								startActivity(intent);
								
							}
					
					};
					private OnClickListener homeclick = new OnClickListener(){

						@Override
								public void onClick(View v)
								{
									Intent intent=new Intent(getApplicationContext(),Home.class);
									startActivity(intent);
									
								}
						
						};
						private OnClickListener gallclick = new OnClickListener(){

							@Override
									public void onClick(View v)
									{
										Intent intent=new Intent(getApplicationContext(),Gallery.class);
										startActivity(intent);
										
									}
							
							};
							private OnClickListener channelclick = new OnClickListener(){

								@Override
										public void onClick(View v)
										{
											Intent intent=new Intent(getApplicationContext(),Channel.class);
											startActivity(intent);
										}
								
								};
	
		  /**
		   * Turns a fling over the table into a toast. A vertical drift of more than 250 px
		   * rejects the gesture; otherwise a horizontal move of more than 120 px at more than 200
		   * px/s counts, so a fling from x 400 to x 200 at -900 px/s shows "Left Swipe". It always
		   * returns false and ignores any exception.
		   */
		  class MyGestureDetector extends SimpleOnGestureListener {
		        @Override
		        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		            try 
		            {
		                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
		                    return false;
		                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
		                {
		                	 Toast.makeText(ArchiveD.this, "Left Swipe", Toast.LENGTH_SHORT).show();
		                }
		                else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
		                {
		                	 Toast.makeText(ArchiveD.this, "Right Swipe", Toast.LENGTH_SHORT).show();
		                }
		            } 
		            catch (Exception e) 
		            {
		            }
		            return false;
		        }
		    }
		    
		    
		    
		    /**
		     * Reads the image on the calling thread through a 300-byte buffer. An inSampleSize of
		     * 2 halves each side, so a 400x600 image decodes as 200x300; the result is null when
		     * opening the URL throws IOException or the data can't be decoded.
		     */
		    public static Bitmap loadBitmap(String url)
		    {
		        Bitmap bitmap = null;
				InputStream in = null;            

		        try {
		            in = new BufferedInputStream(new URL(url).openStream(), IO_BUFFER_SIZE);

		            final BitmapFactory.Options options = new BitmapFactory.Options();
		            Runtime.getRuntime().gc();
	   		 		System.gc();
		            options.inSampleSize = 2;

		            bitmap = BitmapFactory.decodeStream(in, null, options);
		        } 
		        catch (IOException e)
		        {
		           
		        }
		        return bitmap;
		    }
		
		
}
