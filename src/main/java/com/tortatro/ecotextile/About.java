/*
 * Shows the about screen and connects its views to actions: the tab buttons each open another
 * screen, the back button closes this one, two text links open web pages, the policy text opens
 * the policy screen and the feedback image opens a mail app chooser. All wiring happens once in
 * onCreate. Each listener is a field initialised when the instance is built, so it already exists
 * when onCreate hands it to a view.
 */
package com.tortatro.ecotextile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class About extends Activity {
	RelativeLayout toprl;
	ImageButton home,popular,archive,channel,back,setting;
	TextView abouttxt,policy,link1,link2;
	ImageView feedback;
	Button cncle;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        feedback = (ImageView)findViewById(R.id.imageview3);
        feedback.setOnClickListener(feedbackclick);
        popular = (ImageButton)findViewById(R.id.popular);
        popular.setOnClickListener(popclick);
        channel = (ImageButton)findViewById(R.id.channel);
        channel.setOnClickListener(channelclick);
        archive = (ImageButton)findViewById(R.id.archive);
        archive.setOnClickListener(arcclick);
        back = (ImageButton)findViewById(R.id.back);
        back.setOnClickListener(backclick);
		
		home = (ImageButton)findViewById(R.id.ent);
	    home.setOnClickListener(homeclick);
	   
	    abouttxt = (TextView)findViewById(R.id.txt1);
	    
	    
	    policy = (TextView)findViewById(R.id.textview6);
        policy.setOnClickListener(policyclick);
        link1 = (TextView)findViewById(R.id.textview23);
        link1.setOnClickListener(gibsonclick);
        link2 = (TextView)findViewById(R.id.textview25);
        link2.setOnClickListener(metooclick);
    }
    /**
     * Both link listeners start an ACTION_VIEW intent on a fixed web address, so the system picks
     * whichever app handles that link.
     */
    private OnClickListener gibsonclick = new OnClickListener(){
    	public void onClick(View v) {
    		Intent i= new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.designstudio.example/"));
    		About.this.startActivity(i);
    	}
    };
    private OnClickListener metooclick = new OnClickListener(){
    	public void onClick(View v) {
    		Intent i= new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.developer.example"));
    		About.this.startActivity(i);
    	}
    };
    /**
     * Builds a mailto URI with a preset subject and an empty body and hands it to ACTION_SENDTO,
     * which only mail apps accept.
     */
    private OnClickListener feedbackclick = new OnClickListener(){
		public void onClick(View v) {
			Intent send = new Intent(Intent.ACTION_SENDTO);
			String uriText = "mailto:info@publisher.example"+"?subject=FW app feedback"+"&body=";
			// Uri.parse keeps the text as given, so spaces are encoded by hand: the subject
			// becomes FW%20app%20feedback.
			uriText = uriText.replace(" ", "%20");
			Uri uri = Uri.parse(uriText);

			send.setData(uri);
			// createChooser makes the user pick a mail app each time instead of going straight to
			// a default one.
			startActivity(Intent.createChooser(send, "Send feedback"));
		}	
	};
    private OnClickListener policyclick = new OnClickListener(){
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), Policy.class);
 	   	   	startActivity(intent);
		}	
	};
	private OnClickListener backclick = new OnClickListener(){
		public void onClick(View v) {
			 // Finishing returns to whichever screen opened this one rather than starting a new
			 // screen.
			 About.this.finish();
		}	
	};
	/**
	 * Each tab listener starts a new instance of its screen with an explicit intent and does not
	 * finish this one.
	 */
	private OnClickListener popclick = new OnClickListener(){
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), Popular.class);
 	   	   	startActivity(intent);
		}	
	};
	private OnClickListener arcclick = new OnClickListener(){
		public void onClick(View v) {
	    	Intent intent = new Intent(getApplicationContext(), Archive.class);
 	   	   	startActivity(intent);
		}	
	};
	private OnClickListener homeclick = new OnClickListener(){
		public void onClick(View v) {
	    	Intent intent = new Intent(getApplicationContext(), Home.class);
 	   	   	startActivity(intent);
		}	
	};
	private OnClickListener channelclick = new OnClickListener(){
	    public void onClick(View v) {
	     Intent intent = new Intent(getApplicationContext(), Channel.class);
	        startActivity(intent);
	    }
	};
	
}
