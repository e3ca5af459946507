/*
 * Settings screen: bottom buttons open the other screens, a spinner sets the text size, a toggle
 * turns a device setting on or off, and two buttons log in or log out through the web service.
 * Choices are kept in the private "Eco" preferences under "Size", "On", "Token", "login", "User",
 * "username" and "password", and onStart reads them back to refill the fields and size the labels.
 * The static log value (0 after logout, 1 for a "Full" user, 2 for a "Restricted" one) is shared
 * by every instance and decides whether the register button shows. Network calls run on worker
 * threads, and their answers are handled on the main thread.
 */
package com.tortatro.ecotextile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Settings extends Activity {
	/**
	 * Static, so the values outlive one instance: a screen restarted by the spinner still sees the
	 * font flag and the log state left by the one before it.
	 */
	public static int newsflash,font,log;
	Spinner sp;
	String[] array_spinner; 
	private ConnectivityManager conMgr;
	ImageButton popular,channel,archive,home,galleryButton,back,setting;
	Button loginButton,resetButton,register;
	TextView tv1,tv2,tv4,tv5,tv10,tv7,tv11,tv12,tv8,tv9;
	ToggleButton tb;
	EditText username,password;
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        popular=(ImageButton)findViewById(R.id.popular);
        popular.setOnClickListener(popclick);
        channel=(ImageButton)findViewById(R.id.channel);
        channel.setOnClickListener(channelclick);
        archive=(ImageButton)findViewById(R.id.archive);
        archive.setOnClickListener(arcclick);
        home=(ImageButton)findViewById(R.id.ent);
        home.setOnClickListener(homeclick); 
        galleryButton=(ImageButton)findViewById(R.id.gallery);
		galleryButton.setOnClickListener(gallclick);
		back=(ImageButton)findViewById(R.id.back);
		back.setOnClickListener(backclick);
		register=(Button)findViewById(R.id.register);
		register.setOnClickListener(registerclick);
		Typeface georgia = Typeface.createFromAsset(getAssets(),"fonts/georgia.ttf");
		loginButton = (Button) findViewById(R.id.loginbt);
		loginButton.setOnClickListener(loginclick);
		resetButton = (Button) findViewById(R.id.resetbt);
		resetButton.setOnClickListener(resetclick);
		tv1=(TextView)findViewById(R.id.user);
		tv2=(TextView)findViewById(R.id.pass);
		tv4=(TextView)findViewById(R.id.content);
		tv4.setTypeface(georgia);
		tv5=(TextView)findViewById(R.id.tv1);
		tv7=(TextView)findViewById(R.id.abt);
		tv7.setTypeface(georgia);
		tv8=(TextView)findViewById(R.id.tv3);
		tv8.setOnClickListener(aboutclick);
		tv9=(TextView)findViewById(R.id.tv4);
		tv9.setOnClickListener(termsclick);
		tv10=(TextView)findViewById(R.id.dis);
		tv10.setTypeface(georgia);
		tv11=(TextView)findViewById(R.id.tv5);
		tv12=(TextView)findViewById(R.id.tv6);
		tv12.setOnClickListener(opensiteclick);
		// Only log 1 hides the register button; 0 and 2 show it, and any other value leaves the
		// layout's own visibility.
		if(log==0){
			register.setVisibility(View.VISIBLE);
		}
		if(log==1){
			register.setVisibility(View.GONE);
		}
		if(log==2){
			register.setVisibility(View.VISIBLE);
		}
		tb = (ToggleButton) findViewById(R.id.tb);
		// The stored "On" value below sets the state again right away; its default of 1 means that
		// with nothing stored, the toggle shows as on.
		tb.setChecked(true);
		SharedPreferences spf = getSharedPreferences("Eco",MODE_PRIVATE);
		int state=spf.getInt("On", 1);
		   if(state==1){
			   tb.setChecked(true);
		   }
		   else{
			   tb.setChecked(false);
		   }
		 username=(EditText)findViewById(R.id.usertext);
			password=(EditText)findViewById(R.id.passtext);
		
		sp = (Spinner)findViewById(R.id.spinner);

        // The order matters: positions 0, 1 and 2 become Size 2, 4 and 6 in the listener and in
        // the setSelection calls below.
        array_spinner=new String[3];
        array_spinner[0]="Small";
        array_spinner[1]="Medium";
        array_spinner[2]="Large";
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, array_spinner);
        sp.setAdapter(adapter);
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onNothingSelected(AdapterView<?> parent) {
				
			}
            @Override
			public void onItemSelected(AdapterView<?> parent, View arg1,int pos, long arg3) {
				// The first callback only arms the flag; the next selection restarts the screen
				if(font==0){ font=1;}
				else if(font==1){ font=0;
				// Trace: the spinner's first callback after setup moves font from 0 to 1 and does
				// not restart; a later pick moves it back to 0 and reopens this screen, whose own
				// first callback moves it to 1 again. The preference write below still runs after
				// startActivity returns, and commit() is synchronous, so the new screen's onStart
				// reads the new Size.
				finish();
				Intent intent = new Intent(getApplicationContext(), Settings.class);
					startActivity(intent);
				}
				SharedPreferences spf = getSharedPreferences("Eco",MODE_PRIVATE);
				SharedPreferences.Editor ed = spf.edit();
				// Example: picking "Medium" (pos 1) sets Home.fsize to 2 and stores Size 4, which
				// onStart turns into 4 + 12 = 16 sp labels.
				if(pos==0){Home.fsize=1;ed.putInt("Size", 2);ed.commit();}
				if(pos==1){Home.fsize=2;ed.putInt("Size", 4);ed.commit();}
				if(pos==2){Home.fsize=3;ed.putInt("Size", 6);ed.commit();}
			}
        });
        // With nothing stored the default 0 matches no case, so the spinner stays at position 0
        // ("Small"); onStart's default of 2 gives that same small size.
        int size=spf.getInt("Size", 0);
        if(size==2){sp.setSelection(0);}
        if(size==4){sp.setSelection(1);}
        if(size==6){sp.setSelection(2);}
        // Both branches first commit "On" and then post method unregisterDevice with the device
        // id; only the status differs, "1" when checked and "0" when not.
        tb.setOnClickListener(new View.OnClickListener() {

    		public void onClick (View arg0) {
    			
    		// The ToggleButton has already flipped when the click listener runs, so isChecked() is
    		// the new state.
    		if(tb.isChecked()){
    			SharedPreferences spf = getSharedPreferences("Eco",MODE_PRIVATE);
    			SharedPreferences.Editor ed = spf.edit();
    			ed.putInt("On", 1);
    			ed.commit();
    			
    			try {
    				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
    				nameValuePairs.add(new BasicNameValuePair("method","unregisterDevice"));
    		   		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    		   	    // If getDeviceId returns null, toString throws, the catch at the end of this
    		   	    // branch only prints it, and nothing is sent, though "On" is already saved.
    		   	    String imid = telephonyManager.getDeviceId();
    		   	    nameValuePairs.add(new BasicNameValuePair("imei_id",imid.toString()));
    		   		nameValuePairs.add(new BasicNameValuePair("status","1"));
 
    		   		conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    		   		// Without an active, connected network only the warning dialog shows, and the
    		   		// preference written above stays as it is.
    		   		if (conMgr.getActiveNetworkInfo() != null
    		   			&& conMgr.getActiveNetworkInfo().isAvailable()
    		   			&& conMgr.getActiveNetworkInfo().isConnected()){
    		   	       HttpClient httpclient = new DefaultHttpClient();
    		   	       HttpPost httppost = new HttpPost("https://www.newsportal.example/webservice/");
    		   		   httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
    		   		   // the post goes off the main thread
    		   		   new Thread() { public void run() { try {
    		   		   httpclient.execute(httppost);
    		   		   // The reply is never read; shutting down the connection manager releases
    		   		   // what this single-use client opened.
    		   		   httpclient.getConnectionManager().shutdown();
    		   		   } catch (Exception e) { e.printStackTrace(); } } }.start();
    		   		}else{
    		   			AlertDialog.Builder alert = new AlertDialog.Builder(Settings.this);
    		   			alert.setTitle("Warning !");
    		   			alert.setMessage("Failed to get response. Please check your internet connection and retry.");
    		   			        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    		   				              public void onClick(DialogInterface dialog, int whichButton) {
    		   			                    	 dialog.dismiss();
    		   			                      }
    		   			         });
    		   			alert.show();
    		   		 }
     		   		}catch (Exception e) {
    		   	        e.printStackTrace();
    		   	    }
    		}
    		
    		else{
    			SharedPreferences spf = getSharedPreferences("Eco",MODE_PRIVATE);
    			SharedPreferences.Editor ed = spf.edit();
    			ed.putInt("On", 0);
    			ed.commit();
    			
    			try {
    				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
    				nameValuePairs.add(new BasicNameValuePair("method","unregisterDevice"));
    		   		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    		   	    String imid = telephonyManager.getDeviceId();
    		   	    nameValuePairs.add(new BasicNameValuePair("imei_id",imid.toString()));
    		   		// Same request as the checked branch, with status "0".
    		   		nameValuePairs.add(new BasicNameValuePair("status","0"));
    		   		conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    		   		
    		   		if (conMgr.getActiveNetworkInfo() != null
    		   			&& conMgr.getActiveNetworkInfo().isAvailable()
    		   			&& conMgr.getActiveNetworkInfo().isConnected()){
    		   	       HttpClient httpclient = new DefaultHttpClient();
    		   	       HttpPost httppost = new HttpPost("https://www.newsportal.example/webservice/");
    		   		   httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
    		   		   // the post goes off the main thread
    		   		   new Thread() { public void run() { try {
    		   		   httpclient.execute(httppost);
    		   		   httpclient.getConnectionManager().shutdown();
    		   		   } catch (Exception e) { e.printStackTrace(); } } }.start();
    		   		}else{
    		   			AlertDialog.Builder alert = new AlertDialog.Builder(Settings.this);
    		   			alert.setTitle("Warning !");
    		   			alert.setMessage("Failed to get response. Please check your internet connection and retry.");
    		   			        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    		   				              public void onClick(DialogInterface dialog, int whichButton) {
    		   			                    	 dialog.dismiss();
    		   			                      }
    		   			         });
    		   			alert.show();
    		   		 }
     		   		}catch (Exception e) {
    		   	        e.printStackTrace();
    		   	    } 
    		}
    		}
    			
    		});
         
        
	}
	/**
	 * Runs after onCreate and each time the screen comes back, so changes stored by other screens
	 * show up here. Example: a stored Size of 6 ("Large") gives 18 sp labels; no stored Size gives
	 * 2 + 12 = 14 sp.
	 */
	public void onStart(){
		super.onStart();
		SharedPreferences spf = getSharedPreferences("Eco",MODE_PRIVATE);
		username.setText(""+spf.getString("username", ""));
		password.setText(""+spf.getString("password", "")) ;
		tv1.setTextSize(spf.getInt("Size", 2)+12);
		tv2.setTextSize(spf.getInt("Size", 2)+12);
		tv4.setTextSize(spf.getInt("Size", 2)+12);
		tv5.setTextSize(spf.getInt("Size", 2)+12);
		tv7.setTextSize(spf.getInt("Size", 2)+12);
		tv8.setTextSize(spf.getInt("Size", 2)+12);
		tv9.setTextSize(spf.getInt("Size", 2)+12);
		tv10.setTextSize(spf.getInt("Size", 2)+12);
		tv11.setTextSize(spf.getInt("Size", 2)+12);
		tv12.setTextSize(spf.getInt("Size", 2)+12);
}
private CompoundButton.OnCheckedChangeListener tbchange = new CompoundButton.OnCheckedChangeListener()
{
	public void onCheckedChanged (CompoundButton arg0, boolean arg1) {
	}
};
private View.OnClickListener termsclick = new View.OnClickListener()
{
	public void onClick(View v){
		Intent intent = new Intent(getApplicationContext(), Terms.class);
		startActivity(intent);
	
	}
	};
	private View.OnClickListener registerclick = new View.OnClickListener()
	{
		public void onClick(View v){
			Intent intent = new Intent(getApplicationContext(), Register.class);
			startActivity(intent);
		
		}
	};
	private View.OnClickListener opensiteclick = new View.OnClickListener()
	{
		public void onClick(View v){
			// Hands the site address to whatever app handles ACTION_VIEW, usually a browser.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.newsportal.example/"));
			startActivity(intent);
		
		}
	};
	/**
	 * Finishing returns to the activity below this one in the back stack; the other navigation
	 * buttons start a new activity and leave this one open underneath.
	 */
	private View.OnClickListener backclick = new View.OnClickListener()
	{
		public void onClick(View v){
			finish();
		}
	};
	private View.OnClickListener aboutclick = new View.OnClickListener()
	{
		public void onClick(View v){
			Intent intent = new Intent(getApplicationContext(),About.class);
			startActivity(intent);
		}
	};
	private View.OnClickListener homeclick = new View.OnClickListener()
	{
		public void onClick(View v){
			Intent intent = new Intent(getApplicationContext(),Home.class);
			startActivity(intent);
		}
	};
	private View.OnClickListener popclick = new View.OnClickListener()
	{
		public void onClick(View v){
			Intent intent = new Intent(getApplicationContext(),Popular.class);
			startActivity(intent);
		}
	};
	private View.OnClickListener arcclick = new View.OnClickListener()
	{
		public void onClick(View v){
			Intent intent = new Intent(getApplicationContext(),Archive.class);
			startActivity(intent);
		}
	}; 
	private  View.OnClickListener gallclick = new View.OnClickListener()
	{
		public void onClick(View v){
			Intent intent = new Intent(getApplicationContext(),Gallery.class);
			startActivity(intent);
		}
	};
	private  View.OnClickListener channelclick = new View.OnClickListener()
	{
		public void onClick(View v){
			Intent intent = new Intent(getApplicationContext(),Channel.class);
			startActivity(intent);
		}
	};
	private  View.OnClickListener resetclick = new View.OnClickListener()
	{
		public void onClick(View v){
			// Logout needs a connection; without one the click does nothing and no dialog shows.
			conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable()
					&& conMgr.getActiveNetworkInfo().isConnected()){
				final HttpClient httpclient = new DefaultHttpClient();
				// Final so the worker and main-thread runnables below can read it.
				final SharedPreferences spf = getSharedPreferences("Eco",MODE_PRIVATE); 
				// the request goes off the main thread; the stored sign-in is cleared and the
				// answer, or the failure, is shown on it whatever the service says
				new Thread() { public void run() {
				// Kept as the dialog text when the request, the unwrapping or the JSON reading
				// fails at any step.
				String message = "Failed to get response. Please check your internet connection and retry.";
				try {
					// With no stored token the query ends in "token=", and the service answers for
					// an empty token.
					HttpGet httppost = new HttpGet("https://www.newsportal.example/webservice/?method=logout&callback=&token="+spf.getString("Token", ""));
					HttpResponse response = httpclient.execute(httppost);
					String temp=EntityUtils.toString(response.getEntity());
					// Strip the JSONP wrapper parentheses
					temp = temp.substring(temp.indexOf("(") + 1, temp.lastIndexOf(")"));
					JSONObject jo=new JSONObject(temp);
					JSONObject error=jo.getJSONObject("logout");
					// The value is discarded, but get throws when "error_status" is missing, which
					// skips the next line and keeps the default message.
					error.get("error_status").toString();
					message=error.getString("error_desc");
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String errdes = message;
				// Dialogs and view changes must happen on the main thread; the worker only builds
				// the message.
				runOnUiThread(new Runnable() { public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);
					builder.setMessage(""+errdes)
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog alert1 = builder.create();
					alert1.show();
					// Clears the token, login state and saved credentials and resets log to 0, so
					// this and later screens show the register button again.
					SharedPreferences.Editor ed = spf.edit();
					ed.putString("Token", "");
					ed.putInt("login", 0);
					register.setVisibility(View.VISIBLE);
					log=0;
					ed.putString("username", "");
					ed.putString("password", "");
					username.setText("");
					password.setText("");
					ed.commit();
				} });
				} }.start();
			}
		}
	};
	 private View.OnClickListener loginclick = new View.OnClickListener()
		{
			public void onClick(View v){
				// The form sends method, username and password as a POST body.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				nameValuePairs.add(new BasicNameValuePair("method","login"));
				nameValuePairs.add(new BasicNameValuePair("username",username.getText().toString()));
		       	try {
	        		nameValuePairs.add(new BasicNameValuePair("password",URLEncoder.encode(password.getText().toString(),"UTF-8")));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
		       	conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		       	// Login also needs a connection; without one the click does nothing and no dialog
		       	// shows.
		       	if (conMgr.getActiveNetworkInfo() != null
		   			&& conMgr.getActiveNetworkInfo().isAvailable()
		   			&& conMgr.getActiveNetworkInfo().isConnected()){
		     		  final HttpClient httpclient = new DefaultHttpClient();
		     		  // the request goes off the main thread; its answer is handled on it
		     		  new Thread() { public void run() {
		     		   try {
		         		   HttpPost httppost = new HttpPost("https://www.newsportal.example/webservice/");
		         		   httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		         		   HttpResponse response = httpclient.execute(httppost);
		         		   // The body is read on the worker thread, and parsing and UI updates
		         		   // happen on the main thread.
		         		   final String answer=EntityUtils.toString(response.getEntity());
		         		   runOnUiThread(new Runnable() { public void run() { try {
		         		   String temp=answer;
		         		   // Strip the JSONP wrapper parentheses
		         		   temp = temp.substring(temp.indexOf("(") + 1, temp.lastIndexOf(")"));
		         		   JSONObject jo=new JSONObject(temp);
		         		   JSONObject error=jo.getJSONObject("login");
		         		   // An error_status of "0" means success; the dialog with error_desc
		         		   // shows for every answer that parses, successful or not.
		         		   String ercode= error.get("error_status").toString();
				        	String errdes=error.getString("error_desc");
				        	  AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);
			       					builder.setMessage(errdes)
			       						.setCancelable(false)
			       						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			       							public void onClick(DialogInterface dialog, int id) {
			       								dialog.cancel();
			       							}
			       						});
				       					AlertDialog alert3 = builder.create();
			       					alert3.show();
				        	 	
				        	 		if(ercode.equals("0")){
				        	 			// getString throws if "token" or "usertype" is missing,
				        	 			// and the catch below then drops the whole save.
				        	 			String Token= error.getString("token");
				        	 			String user = error.getString("usertype");
				        	 			SharedPreferences spf = getSharedPreferences("Eco",MODE_PRIVATE);
							       		SharedPreferences.Editor ed = spf.edit();
							       		ed.putString("User", user);
				        	 			ed.putString("Token", Token);
				        	 			// Any usertype other than "Full" or "Restricted" still
				        	 			// hides register and saves the token, but leaves log and
				        	 			// "login" unchanged.
				        	 			register.setVisibility(View.GONE);
				        	 			if(user.equals("Full")){ 
				        	 				log=1;
				        	 				ed.putInt("login", 1);}
				        	 			if(user.equals("Restricted")){ 
				        	 				log=2;
				        	 				ed.putInt("login", 2);}
				        	 			// The fields are saved as typed so onStart can refill them
				        	 			// the next time this screen opens.
				        	 			ed.putString("username", ""+username.getText());
				        	 			ed.putString("password", ""+password.getText());
				        	 			ed.commit(); 
				        	 			// The screen closes only on success; after a failure it
				        	 			// stays open so the user can try again.
				        	 			finish();
				            		     	}
		         		   } catch (Exception e) { e.printStackTrace(); } } });
				        	  }
		   		   catch (Exception e) {
		   		        // A failed request is only printed on the worker thread, and the user sees
		   		        // nothing.
		   		        e.printStackTrace();
		   		    }
		     		  } }.start();
		       	}
			}
	};     
}
