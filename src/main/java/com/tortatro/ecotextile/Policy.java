/*
 * Shows a privacy policy document inside a WebView, under a bar of image buttons that each open
 * another screen of the app. onCreate inflates the layout, looks up the buttons and attaches the
 * listener fields to them. onStart runs each time the screen becomes visible and checks the
 * network. With a connection, it shows a spinner while a worker thread posts loadpdf to the main
 * thread and then messages a handler to dismiss the spinner. Without one, it shows a warning alert
 * instead.
 */
package com.tortatro.ecotextile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class Policy extends Activity{
	RelativeLayout  toprl;
	WebView pdfview;
	 GoogleAnalyticsTracker tracker;
	 Button cncle;
	 ImageButton home,search,setting,set,channel,popular,archive,gallery;
	 TextView gallerytxt;
	 private ConnectivityManager conMgr;
	 public void onCreate(Bundle savedInstanceState)
	  {
	   super.onCreate(savedInstanceState);
	   setContentView(R.layout.policy);
	  
	   // The listener fields are set by field initializers, which run before onCreate, so they are
	   // never null when attached here.
	   gallery = (ImageButton)findViewById(R.id.gallery);
		gallery.setOnClickListener(galleryclick);
		
		pdfview = (WebView)findViewById(R.id.pdfview);

		popular = (ImageButton)findViewById(R.id.popular);
		popular.setOnClickListener(popclick);
		
		channel = (ImageButton)findViewById(R.id.channel);
		channel.setOnClickListener(channelclick);
		
		archive = (ImageButton)findViewById(R.id.archive);
		archive.setOnClickListener(arcclick);
		
		// The settings button is stored in the set field, looked up by the setting id.
		set = (ImageButton)findViewById(R.id.setting);
		set.setOnClickListener(settingclick);
		
		// The home button's view id is ent.
		home = (ImageButton)findViewById(R.id.ent);
		home.setOnClickListener(homeclick);
		
		search = (ImageButton)findViewById(R.id.search);
		search.setOnClickListener(searchclick);
		
		gallerytxt=(TextView)findViewById(R.id.gallerytxt);
	  
	  
	 }
	 /**
	  * Each listener starts its target screen with the application context, and does not finish
	  * this one, so the policy screen stays on the back stack.
	  */
	 private View.OnClickListener homeclick = new Button.OnClickListener() 
		    {
		    	public void onClick(View v) 
	            {
	                    Intent intent = new Intent(getApplicationContext(), Home.class );
	    				startActivity(intent);		            	
	            }
		    }; 
		    private View.OnClickListener channelclick = new Button.OnClickListener() 
		    {
		    	public void onClick(View v) 
	            {
	                    Intent intent = new Intent(getApplicationContext(), Channel.class );
	    				startActivity(intent);		            	
	            }
		    }; 
		    private View.OnClickListener popclick = new Button.OnClickListener() 
		    {
		    	public void onClick(View v) 
	            {
	                    Intent intent = new Intent(getApplicationContext(), Popular.class );
	    				startActivity(intent);		            	
	            }
		    }; 
		    private View.OnClickListener arcclick = new Button.OnClickListener() 
		    {
		    	public void onClick(View v) 
	            {
	                    Intent intent = new Intent(getApplicationContext(), Archive.class );
	    				startActivity(intent);		            	
	            }
		    }; 
		    private View.OnClickListener galleryclick = new Button.OnClickListener() 
		    {
		    	public void onClick(View v) 
	            {
	               
	                    Intent intent = new Intent(getApplicationContext(), Gallery.class );
	    				startActivity(intent);	            	
	            }
		    }; 
		    private View.OnClickListener settingclick = new Button.OnClickListener() 
		    {
		    	public void onClick(View v) 
	            {
	                    Intent intent = new Intent(getApplicationContext(), Settings.class );
	    				startActivity(intent);		            	
	            }
		    };
		    private View.OnClickListener searchclick = new Button.OnClickListener() 
		    {
		    	public void onClick(View v) 
	            {
	                    Intent intent = new Intent(getApplicationContext(), Search.class );
	    				startActivity(intent);		            	
	            }
		    };
		    
		    /**
		     * This runs again whenever the user returns to the screen, so the connectivity check,
		     * spinner and reload repeat each time.
		     */
		    public void onStart()
			 {
			  super.onStart();
			  
			  
			  conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		 		  		  
		 		  // getActiveNetworkInfo returns null when there is no active network, so the null
		 		  // test must come first to short-circuit the two calls after it.
		 		  if( conMgr.getActiveNetworkInfo() != null
		 				  && conMgr.getActiveNetworkInfo().isAvailable() 
		 				  && conMgr.getActiveNetworkInfo().isConnected()) {
		 				  
		 				 // The spinner is indeterminate, since no progress amount is ever
		 				 // reported.
		 				 final ProgressDialog dialog = ProgressDialog.show( Policy.this, "Please Wait", "Loading ....", true);
		 				 // The handler is created here on the main thread, so it uses the main
		 				 // looper. The loadpdf runnable and the dismiss message therefore share
		 				 // one queue, and first-in-first-out order makes the dismissal follow the
		 				 // loadUrl call, not the end of the page load.
		 				 Handler handler = new Handler(){

		 					@Override
		 					public void handleMessage(Message msg) {
		 			 
		 									
		 						if (isDestroyed()) return; // the screen has gone, and its dialog with it
		 						dialog.dismiss();
		 			 
		 					}
		 				};
		 			 
		 				Thread checkUpdate = new Thread() {
		 					public void run() {
		 						
		 						// the WebView is only touched on the main thread
		 						runOnUiThread(new Runnable() { public void run() { loadpdf(); } });
		 			 
		 						// The message value is ignored; any message means loadpdf, posted
		 						// just before it, has run and the spinner can go.
		 						handler.sendEmptyMessage(0);
		 					}
		 				};
		 			 
		 				// The thread does no heavy work of its own; it only queues two items on
		 				// the main thread.
		 				checkUpdate.setPriority(Thread.MAX_PRIORITY);
		 				checkUpdate.start();		 				 
		 		  }
		 		  else {
		 			 // The alert offers no retry. Reloading happens only when onStart runs again,
		 			 // after the user leaves and returns.
		 			 AlertDialog.Builder alert = new AlertDialog.Builder(Policy.this);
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
		    // Shows the privacy policy PDF through the Google Docs viewer.
		    public void loadpdf()
			 {
		    	// Both settings are applied before loadUrl so that they take effect for the page
		    	// it loads.
		    	pdfview.getSettings().setJavaScriptEnabled(true);
		    	pdfview.getSettings().setPluginsEnabled(true);
		        // The PDF's address is passed as the url parameter of an embedded document viewer
		        // page, which renders the document as a web page the WebView can display.
		        pdfview.loadUrl("https://docs.google.com/gview?embedded=true&url=http://www.publisher.example/images/stories/pdf/Privacy_Policy.pdf");         
		                   
			 }
}
