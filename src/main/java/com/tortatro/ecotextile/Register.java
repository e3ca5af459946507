/*
 * Shows a registration form for name, password, email and company and sends the four values to the
 * registration web method as a UTF-8 form POST. On each create click the text boxes are copied
 * into the four String fields, the network is checked, and a worker thread posts the values and
 * reads the answer. The worker then switches to the main thread with runOnUiThread to show the
 * answer in a modal alert. That answer is the service's err_desc text, or a fixed
 * connection-failure message. The reset button clears the form, and the image buttons open other
 * screens.
 */
package com.tortatro.ecotextile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Register extends Activity {
	  EditText name;
	  EditText company;
	  EditText pass;
	  EditText email;
	  Button create;
	  Button reset;
	  Button cncle;
	  private ConnectivityManager conMgr;
	  TextView registertxt;
	  ImageButton channel, archive, popular, gallery, home, set, setting;
	  /**
	   * Copies of the text boxes, refreshed on every create click. The worker thread reads them,
	   * so a second click before the first request finishes replaces the values it sends.
	   */
	  String user,password,mail,comp;
	 RelativeLayout toprl;
	 GoogleAnalyticsTracker tracker;
  /**
   * Every findViewById call must come after setContentView, because before it the layout is not
   * inflated and the lookups return null.
   */
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.registration);
      
      gallery=(ImageButton)findViewById(R.id.gallery);
      gallery.setOnClickListener(galleryclick);
      
      popular=(ImageButton)findViewById(R.id.popular);
      popular.setOnClickListener(popclick);
      channel=(ImageButton)findViewById(R.id.channel);
      channel.setOnClickListener(channelclick);  
      archive=(ImageButton)findViewById(R.id.archive);
      archive.setOnClickListener(arcclick);
      set = (ImageButton)findViewById(R.id.setting);
		set.setOnClickListener(settingclick);
		 home=(ImageButton)findViewById(R.id.ent);
		 home.setOnClickListener(homeclick);
      
		registertxt=(TextView)findViewById(R.id.registertxt);
		
		name=(EditText)findViewById(R.id.nametxt);
		pass=(EditText)findViewById(R.id.passtxt);
		email=(EditText)findViewById(R.id.emailtxt);
		company=(EditText)findViewById(R.id.companytxt);
		
		create=(Button)findViewById(R.id.create);
		create.setOnClickListener(createclick);
		reset=(Button)findViewById(R.id.reset);
		reset.setOnClickListener(resetclick);
  }
  private View.OnClickListener createclick = new View.OnClickListener() {
	 
      public void onClick(View v) {
    	  user=name.getText().toString();
    	  mail=email.getText().toString();
    	  password=pass.getText().toString();
    	  comp=company.getText().toString();
    	  // The request starts only when there is an active network that is both available and
    	  // connected. Otherwise the click does nothing and no message is shown.
    	  conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	  if(conMgr.getActiveNetworkInfo()!=null
  				&& conMgr.getActiveNetworkInfo().isAvailable()
  				&& conMgr.getActiveNetworkInfo().isConnected())
  {
		  final HttpClient httpclient = new DefaultHttpClient();
		  // the request goes off the main thread, its details in the body of a POST; the answer,
		  // or the failure, is shown on the main thread
		  new Thread() { public void run() {
		  // The fallback text is kept unless every step of the request and parse succeeds, so a
		  // network error, an odd body or missing JSON keys all end with this message.
		  String message = "Failed to get response. Please check your internet connection and retry.";
			try {
				String Url="https://www.newsservice.example/webservice/?method=registration&callback=";
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("name", user));
				nameValuePairs.add(new BasicNameValuePair("password", password));
				nameValuePairs.add(new BasicNameValuePair("email", mail));
				nameValuePairs.add(new BasicNameValuePair("company", comp));
				HttpPost httppost=new HttpPost(Url);
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
 				HttpResponse response = httpclient.execute(httppost);
 				String data = EntityUtils.toString(response.getEntity()); 
				// the service answers in JSONP form, so the wrapping parentheses are stripped
				data = data.substring(data.indexOf("(") + 1, data.lastIndexOf(")"));
				// For a body such as cb({"registration":{...}}), the cut leaves
				// {"registration":{...}}. A body with no parentheses gives substring(0, -1), which
				// throws and keeps the fallback message.
				JSONObject o= new JSONObject(data);
				JSONObject error=o.getJSONObject("registration");
				// A response without error_status throws here, so such an answer shows the
				// fallback text rather than err_desc.
				error.get("error_status").toString();
				message=error.getString("err_desc");
			}
			 catch (Exception e) {
				e.printStackTrace();
			 }
			// The Runnable can capture only a final local, and message is reassigned inside the
			// try, so it is copied first.
			final String errdes = message;
			runOnUiThread(new Runnable() { public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(Register.this);
				builder.setMessage(""+errdes)
				       .setCancelable(false)
				       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				            // OK only closes the alert, and the form keeps its contents so the
				            // user can correct them and submit again.
				            dialog.cancel();
				           }
				       });
				AlertDialog alert1 = builder.create();
				alert1.show();
			} });
		  } }.start();
			}
			
		  }
      
  };
  
  private View.OnClickListener resetclick = new View.OnClickListener() {
	 
      public void onClick(View v) {
    	  // Only the visible fields are cleared; the String copies keep their old values until the
    	  // next create click.
    	  name.setText("");
    	  email.setText("");
    	  pass.setText("");
    	  company.setText("");
      }
      
  };
  /**
   * None of the navigation listeners calls finish, so this screen stays beneath the one it starts.
   */
  private View.OnClickListener settingclick = new View.OnClickListener() {
      public void onClick(View v) {
          Intent int1 = new Intent(getApplicationContext(), Settings.class);
        	startActivity(int1);
      }
  };
  private View.OnClickListener galleryclick = new View.OnClickListener() {
      public void onClick(View v) {
    	  Intent in=new Intent(getApplicationContext(),Gallery.class);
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
	  private View.OnClickListener homeclick = new View.OnClickListener() {
	      public void onClick(View v) {
	    	  Intent in=new Intent(getApplicationContext(),Home.class);
	    	  startActivity(in);
	      }
	  };
   private View.OnClickListener channelclick = new View.OnClickListener() {
	      public void onClick(View v) {
	    	  Intent in=new Intent(getApplicationContext(),Channel.class);
	    	  startActivity(in);
	      }
	  };
	 
	  
}
