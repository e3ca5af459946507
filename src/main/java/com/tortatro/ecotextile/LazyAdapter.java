/*
 * Turns a list of string maps into rows for one of five layouts, chosen by the type passed to the
 * constructor. getView inflates that layout only when no recycled view is given, fills text and a
 * thumbnail from keys that differ by type, and scales the text by Home.fsize. Thumbnails go
 * through one ImageLoader per adapter. Each adapter uses a single layout, so recycled rows are
 * refilled as they are, without checking which layout they came from.
 */
package com.tortatro.ecotextile;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class LazyAdapter extends BaseAdapter {
    
    private Activity activity;
    /**
     * The caller's own list, not a copy: changes to that list show here, but a list replaced with
     * a new object needs a new adapter, as Home builds.
     */
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so every adapter shares it, and each constructor call replaces it with one from its
     * own activity.
     */
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader; 
    public Context context;
    SharedPreferences spf ;
    /**
     * Selects the row layout: 0 list_row, 1 row_list2, 2 list_grid, 3 seach_list, 4 gallery_list;
     * any other value makes getView return null.
     */
    int type ;
    public LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d, int v) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
        type = v ;
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the boxed position, not the row's map; callers that need the data read their own
     * list at that index, as Home does with its article array.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        // A recycled view is filled in place; only a null convertView leads to inflation.
        View vi=convertView;

        if(type == 0){
            if(convertView==null)
                vi = inflater.inflate(R.layout.list_row, null);

            // Both typefaces are loaded from assets on every call, so each bound row repeats this
            // work.
            Typeface arial = Typeface.createFromAsset(activity.getAssets(),"fonts/arial.ttf");
            Typeface georgia = Typeface.createFromAsset(activity.getAssets(),"fonts/georgia.ttf");
            TextView title = (TextView)vi.findViewById(R.id.title); // title
            title.setTypeface(georgia);
            TextView artist = (TextView)vi.findViewById(R.id.artist);
            artist.setTypeface(arial);
            TextView read = (TextView)vi.findViewById(R.id.read);
            read.setTypeface(arial);
            TextView duration = (TextView)vi.findViewById(R.id.duration);
            
            duration.setTypeface(arial);
            ImageView thumb_image=(ImageView)vi.findViewById(R.id.list_image); // thumb image
            
            // Type 0 reads title, intro_text, date and image; a missing key passes null to
            // setText, which shows empty text.
            HashMap<String, String> item = data.get(position);
            
            // Setting all values in listview
            title.setText(item.get("title"));
            artist.setText(item.get("intro_text"));
            duration.setText(item.get("date"));
            // Sizes are in scaled pixels: fsize 1, 2 and 3 give a title of 15, 17 and 19 and a
            // date of 9, 10 and 11. Any other fsize keeps the sizes from the layout or from the
            // row's previous binding.
            if(Home.fsize == 1)
            {
            	title.setTextSize(15);
                artist.setTextSize(12);
                read.setTextSize(10);
                duration.setTextSize(9);

            }
            if(Home.fsize == 2)
            {
            	title.setTextSize(17);
                artist.setTextSize(14);
                read.setTextSize(12);
                duration.setTextSize(10);

            }

            if(Home.fsize == 3) 
            {	title.setTextSize(19);
                artist.setTextSize(16);
                read.setTextSize(14);
                duration.setTextSize(11);

            }
            imageLoader.DisplayImage(item.get("image"), thumb_image);
        
        }
        else {if(type==1){
            if(convertView==null)
                vi = inflater.inflate(R.layout.row_list2, null);

            Typeface arial = Typeface.createFromAsset(activity.getAssets(),"fonts/arial.ttf");
            Typeface georgia = Typeface.createFromAsset(activity.getAssets(),"fonts/georgia.ttf");
            TextView title = (TextView)vi.findViewById(R.id.title); // title
            title.setTypeface(georgia);
            TextView artist = (TextView)vi.findViewById(R.id.artist);
            artist.setTypeface(arial);
            TextView duration = (TextView)vi.findViewById(R.id.duration);
            
            duration.setTypeface(arial);
            ImageView thumb_image=(ImageView)vi.findViewById(R.id.list_image); // thumb image
            
            HashMap<String, String> item = data.get(position);
            
            // Setting all values in listview
            title.setText(item.get("title"));
             
            // Type 1 shows the category where type 0 shows intro_text.
            String cat = item.get("category");
            artist.setText(cat);
            duration.setText(item.get("date"));
            imageLoader.DisplayImage(item.get("image"), thumb_image);
            
            // fsize 1, 2 and 3 give a title of 18, 20 and 22, and the other two fields get 10, 11
            // and 12.
            if(Home.fsize == 1)
            {
            	title.setTextSize(18);
                artist.setTextSize(10);
                duration.setTextSize(10);
                

            }
            if(Home.fsize == 2)
            {
            	title.setTextSize(20);
                artist.setTextSize(11);
                duration.setTextSize(11);

            }

            if(Home.fsize == 3) 
            {	title.setTextSize(22);
                artist.setTextSize(12);
                duration.setTextSize(12);

            }
           
        }
        else {
        	if(type == 2)
        	{
        		if(convertView==null)
                    vi = inflater.inflate(R.layout.list_grid, null);
        		
                // Grid cells show only the imagename caption and the thumbnail, and fsize does not
                // scale them.
                Typeface georgia = Typeface.createFromAsset(activity.getAssets(),"fonts/georgia.ttf");
        		
        		TextView artist = (TextView)vi.findViewById(R.id.artist);
                artist.setTypeface(georgia);
                
                
                ImageView thumb_image=(ImageView)vi.findViewById(R.id.list_image); // thumb image
                HashMap<String, String> item = data.get(position);
                
                // Setting all values in listview
                artist.setText(item.get("imagename"));
                
                imageLoader.DisplayImage(item.get("image"), thumb_image);
        	}	
        	else
        		if(type==3){
                    if(convertView==null)
                        vi = inflater.inflate(R.layout.seach_list, null);
        		
        		Typeface arial = Typeface.createFromAsset(activity.getAssets(),"fonts/arial.ttf");
                Typeface georgia = Typeface.createFromAsset(activity.getAssets(),"fonts/georgia.ttf");
        		
        		TextView keyword = (TextView)vi.findViewById(R.id.title);
                keyword.setTypeface(georgia);
                TextView cat = (TextView)vi.findViewById(R.id.read);
                cat.setTypeface(arial);
                
                HashMap<String, String> item = data.get(position);
                
                // replaceAll removes every "News" in the category, so "Fashion News" becomes
                // "Fashion " with its space kept; a missing category key throws here.
                String categ = item.get("category").replaceAll("News", "");
                
                
                cat.setText(categ);
                keyword.setText(item.get("title"));
                 
            	
        	}
        	else{
            	if(type == 4){
            		if(convertView==null)
                        vi = inflater.inflate(R.layout.gallery_list, null);
            		
            		Typeface arial = Typeface.createFromAsset(activity.getAssets(),"fonts/arial.ttf");
                    Typeface georgia = Typeface.createFromAsset(activity.getAssets(),"fonts/georgia.ttf");
            		
                    TextView title = (TextView)vi.findViewById(R.id.title); // title
                    title.setTypeface(georgia);
            		TextView artist = (TextView)vi.findViewById(R.id.artist);
                    artist.setTypeface(georgia);
                    TextView duration = (TextView)vi.findViewById(R.id.duration);
                    duration.setTypeface(arial);
                    ImageView thumb_image=(ImageView)vi.findViewById(R.id.list_image); // thumb image
                  
                    
                    // Gallery rows read imgname, description and date, and load the thumbnail from
                    // imgurl instead of image.
                    HashMap<String, String> item = data.get(position);
                    
                    // Setting all values in listview
                    title.setText(item.get("imgname"));
                    artist.setText(item.get("description"));
                    
                    duration.setText(item.get("date"));
                    imageLoader.DisplayImage(item.get("imgurl"), thumb_image);
                    
                    // fsize 1, 2 and 3 give a title of 18, 20 and 22, and the other fields get 12,
                    // 13 and 14.
                    if(Home.fsize == 1)
                    {
                    	title.setTextSize(18);
                        artist.setTextSize(12);
                        duration.setTextSize(12);

                    }
                    if(Home.fsize == 2)
                    {
                    	title.setTextSize(20);
                        artist.setTextSize(13);
                        duration.setTextSize(13);
                        
                    }

                    if(Home.fsize == 3) 
                    {	title.setTextSize(22);
                        artist.setTextSize(14);
                        duration.setTextSize(14);

                    }
             
            	}
            	else {
            		// Any type outside 0 to 4 returns no view.
            		vi = null;
            	}
            	
            	}
        }
        }
        return vi;
    }
}
