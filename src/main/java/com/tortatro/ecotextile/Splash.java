/*
 * Splash screen that loads a splash image and two sponsor images from fixed web addresses through
 * ImageLoader, then opens Home after about five seconds. A background thread reads the sponsor
 * link from a remote text file into the link field, and tapping the first sponsor image opens that
 * link. A second thread moves the progress bar forward by 20 once a second, five times, before
 * starting Home and finishing this activity.
 */
package com.tortatro.ecotextile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

public class Splash extends Activity {
	/**
	 * Buffer size in bytes for the stream that loadBitmap decodes.
	 */
	private final static int IO_BUFFER_SIZE = 300;
	 ImageView image,sponsorView1,sponsorView2;
	 ProgressBar pb;
	private Thread mSplashThread;
 	/**
 	 * Null until the background read finishes. A tap before then makes Uri.parse fail inside the
 	 * try, and the tap is ignored.
 	 */
 	String link;
 	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash2);
		pb=(ProgressBar)findViewById(R.id.progress);
		image=(ImageView)findViewById(R.id.splash);
		sponsorView1=(ImageView)findViewById(R.id.webview);
		sponsorView1.setOnClickListener(sponserclick);
		sponsorView2=(ImageView)findViewById(R.id.webview2);
		String sponsorUrl1 = "http://www.newsportal.example/webservice/images/sponsor-1-phone.png";
		String sponsorUrl2 = "http://www.newsportal.example/webservice/images/sponsor-2-phone.png";
		String splashUrl = "http://www.newsportal.example/webservice/images/splash-screen-phone.png";
		ImageLoader imageLoader = new ImageLoader(this);
		imageLoader.DisplayImage(sponsorUrl1, sponsorView1);
		
		imageLoader.DisplayImage(sponsorUrl2, sponsorView2);
		
		imageLoader.DisplayImage(splashUrl, image);
		
		sponsorView1.setBackgroundColor(Color.TRANSPARENT);
		sponsorView2.setBackgroundColor(Color.TRANSPARENT);
		// The last line of the remote file is the sponsor link, read off the main thread
		new Thread(){
			public void run(){
		try {
			URL sponorlink = new URL("http://newsportal.example/webservice/images/sponsor-link.txt");
		    BufferedReader in = new BufferedReader(new InputStreamReader(sponorlink.openStream()));
		    try {
	        String inputLine;
	        // Each line overwrites the previous one, so only the last line is kept; an empty file
	        // leaves link null.
	        while ((inputLine = in.readLine()) != null)
	            link=inputLine;
		    } finally {
	        in.close();
		    }
	    } catch (MalformedURLException e) {
	    } catch (IOException e) {
	    }
			}
		}.start();
		mSplashThread =  new Thread(){
			public void run(){
				try{
					// wait needs this thread's own monitor. Each wait(1000) pauses for about a
					// second, so Home opens roughly five seconds after start.
					synchronized(this){
						wait(1000);
						pb.incrementProgressBy(20);
						wait(1000);
						pb.incrementProgressBy(20);
						wait(1000);
						pb.incrementProgressBy(20);
						wait(1000);	
						pb.incrementProgressBy(20);
						wait(1000);
						pb.incrementProgressBy(20);
						Intent intent=new Intent(); 
						intent.setClass(Splash.this, Home.class); 
						// Starting Home and then finishing removes the splash from the back stack.
						// If the thread is interrupted, the catch ends it without opening Home.
						startActivity(intent);
						finish();
					}
				}
				catch(InterruptedException ex){
				}
			}
		};
		mSplashThread.start();
	}
 	public void onPause() {
		super.onPause();
	}
 	
 	private View.OnClickListener sponserclick = new View.OnClickListener(){
 		public void onClick(View arg0) {
 			try{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			startActivity(intent);
 			}catch(Exception e){}
 		}
 	};

	 /**
	  * Opens a network stream, so it must be called off the main thread. It returns null when the
	  * stream fails or the data cannot be decoded.
	  */
	 static public Bitmap loadBitmap(String url) {  
	       Bitmap bitmap = null;  
	       InputStream in = null;  
	       try {  
	           in = new BufferedInputStream(new URL(url).openStream(),  
	                   IO_BUFFER_SIZE);  
	           BitmapFactory.Options options=new BitmapFactory.Options();  
	           // Asks for garbage collection before decoding so the bitmap has more free heap to
	           // use.
	           Runtime.getRuntime().gc();  
	           System.gc();  
	           bitmap = BitmapFactory.decodeStream(in, null, options);  
	       } catch (IOException e) {  
	       }  
	       return bitmap;  
	   }  
}
