/*
 * Detail screen for one gallery category. It receives the category's JSON text in the arti extra
 * and shows its images in a horizontal Gallery widget, with the title and description, and it lets
 * the user resize the text. onCreate only binds views and reads the extra. onStart parses the JSON
 * and wires up the gallery each time the screen becomes visible. Tapping an image toggles the text
 * scroll view; long-pressing opens GalleryZoom with that image's URL.
 */
package com.tortatro.ecotextile;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Gallerysub extends Activity {
        
        /**
         * artical is the JSON string of one category as Gallery sends it; header is the category
         * name shown as the title.
         */
        String artical,img,header;
        ImageButton set,setting,archive,back,search,small,medium,large;
        ImageButton channel,gal,fb,popular;
        ScrollView sv;
        String[] array_spinner;
        int show;
        ArrayAdapter adapter;
        GestureDetector gd;
       
        android.widget.Gallery gall;
        RelativeLayout toprl;
        GoogleAnalyticsTracker tracker;
        ImageView iv1,ivtop;
        TextView tv1,tv2,news,introtxt,newstxt;
        ImageView ivsearch;
        Button cncle;
        public void onCreate(Bundle savedInstanceState) {
             super.onCreate(savedInstanceState);
             tracker = GoogleAnalyticsTracker.getInstance();
             tracker.startNewSession("UA-XXXXXXXX-X", this);
             setContentView(R.layout.gallerysub);
             show = 1;
             tracker.trackPageView("Gallery Leaf Page");
             tracker.dispatch();
             Runtime.getRuntime().gc();
             System.gc();
             // Null when the extra is missing; the JSONObject constructor in onStart then throws,
             // and the catch leaves the screen without images or text.
             artical = getIntent().getStringExtra("arti");
             
             sv = (ScrollView)findViewById(R.id.sview);
             set = (ImageButton)findViewById(R.id.set);
             set.setOnClickListener(settingclick);
             search = (ImageButton)findViewById(R.id.search);
             search.setOnClickListener(searchclick);
             back = (ImageButton)findViewById(R.id.back);
             back.setOnClickListener(backclick);
             small = (ImageButton)findViewById(R.id.small);
             small.setOnClickListener(smallclick);
             medium = (ImageButton)findViewById(R.id.med);
             medium.setOnClickListener(mediumclick);
             large = (ImageButton)findViewById(R.id.large);
             large.setOnClickListener(largeclick);
                   news = (TextView)findViewById(R.id.news);
                 
                   gall = (android.widget.Gallery)findViewById(R.id.image);
           ivtop = (ImageView)findViewById(R.id.topbarimg);
           tv1 = (TextView)findViewById(R.id.title);
           tv2 = (TextView)findViewById(R.id.date);
           introtxt = (TextView)findViewById(R.id.intro);
           // Same view id as news, so both fields refer to one text view.
           newstxt = (TextView)findViewById(R.id.news);
             }
                  
             @Override
             public void onStart(){
                   super.onStart();
                   // The Size preference read below defaults to 2 and is added to base text sizes.
                   SharedPreferences spf = getSharedPreferences("Eco", MODE_PRIVATE);
            	   try {
					Runtime.getRuntime().gc();
                    System.gc();
                    JSONObject obj = new JSONObject(artical);
             		
                    JSONArray imgs = obj.getJSONArray("img");
                	
                	ArrayList<HashMap<String,Object>> img = new  ArrayList<HashMap<String,Object>>();
                	// Each image object becomes a map holding all its keys, the same shape Gallery
                	// builds for its list rows.
                	for(int x=0;x<imgs.length();x++){
                		
                		JSONArray names = imgs.getJSONObject(x).names();
                		HashMap<String,Object> sub = new HashMap<String,Object>();
                		 for (int j = 0; j < names.length(); j++) {
                		    
                			 sub.put(names.getString(j) , imgs.getJSONObject(x).get(names.getString(j)));
                			 
                		 }
                		 img.add(sub);
                	}
                	
                 Gadapter ga = new Gadapter(Gallerysub.this, img,0);
              
                 ga.desc = introtxt;
                 gall.setAdapter(ga);
                 gall.setOnItemClickListener(galitemclick);
                 // Long press reads the HashMap the item view carries as its tag, and sends its
                 // imgurl value as the URL for GalleryZoom to download.
                 gall.setOnItemLongClickListener(new OnItemLongClickListener() {

					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						 
						  Intent intent = new Intent(getApplicationContext(),GalleryZoom.class);
						  HashMap<String,Object> hm = (HashMap<String,Object>) view.getTag();
						  intent.putExtra("image", hm.get("imgurl").toString());
							startActivity(intent);
						// Returning false reports the long press as not consumed.
						return false;
					}
             	 
             	  });
                 
                 // catname and catdes are the same keys Gallery reads for the list.
                 header= obj.get("catname").toString();
                 String intro = obj.get("catdes").toString();
                 // Stored Size is added to base sizes: with the default 2, the title is 20, the
                 // date 14 and the intro 12 sp.
                 tv1.setTextSize(spf.getInt("Size", 2)+18);
                 tv2.setTextSize(spf.getInt("Size", 2)+12);
                 
                 introtxt.setTextSize(spf.getInt("Size", 2)+10);
               
                 tv1.setText("" + header);
                     tv1.setTypeface(null, Typeface.BOLD);
                 introtxt.setText("" + intro);
             	}      
                   catch (Exception e) 
                   {
                	   e.printStackTrace();
                   }
        
             }
             
             /**
              * Each tap flips the text scroll view between visible and invisible; a GONE view
              * becomes VISIBLE.
              */
             private OnItemClickListener galitemclick = new OnItemClickListener()
             {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					sv.setVisibility(sv.getVisibility()==View.VISIBLE?View.INVISIBLE:View.VISIBLE);
				}
             	 
             	  
             };
            
             private OnClickListener settingclick = new OnClickListener() {
                   public void onClick(View v) {
                         Intent intent = new Intent(getApplicationContext(),com.tortatro.ecotextile.Settings.class);
                         startActivity(intent);
                   }
             };
   
            
             /**
              * Closes this screen only; no state is saved.
              */
             private OnClickListener backclick = new OnClickListener() {
            	public void onClick(View v) {
                 finish();
                }
            };
            
            private OnClickListener imgclick = new OnClickListener() {
                public void onClick(View v) {
                	Intent intent = new Intent(getApplicationContext(),GalleryZoom.class);
	       			intent.putExtra("image", img);
					startActivity(intent);
                }
           };
           private OnClickListener searchclick = new OnClickListener() {
                    public void onClick(View v) {
                          Intent intent = new Intent(getApplicationContext(),Search.class);
                          startActivity(intent);
                    }
             };
             
             
             /**
              * Presets are not stored. The next onStart resets title, date and intro to the
              * preference-based sizes, but news keeps its preset size. Small uses 18/12/20/12 for
              * title/date/news/intro.
              */
             private OnClickListener smallclick =new OnClickListener(){
            	 public void onClick(View v){ 
            		tv1.setTextSize(18);
            	 	tv2.setTextSize(12);
            	 	news.setTextSize(20);
            	 	introtxt.setTextSize(12);
             }
            };
   /**
    * Large is 2 sp above medium for each of the four views.
    */
   private OnClickListener largeclick =new OnClickListener(){
            	 public void onClick(View v){ 
            		tv1.setTextSize(22);
            	 	tv2.setTextSize(16);
            	 	news.setTextSize(24);
            	 	introtxt.setTextSize(16);
             }
   };
	
	
	/**
	 * Medium sits 2 sp above small for each of the four views.
	 */
	private OnClickListener mediumclick =new OnClickListener(){
		 public void onClick(View v){ 
			tv1.setTextSize(20);
       	 	tv2.setTextSize(14);
       	 	news.setTextSize(22);
       	 	introtxt.setTextSize(14);
        }
};  		
}
