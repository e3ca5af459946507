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

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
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
	  String user,password,mail,comp;
	 RelativeLayout toprl;
	 GoogleAnalyticsTracker tracker;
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
    	  conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	  if(conMgr.getActiveNetworkInfo()!=null
  				&& conMgr.getActiveNetworkInfo().isAvailable()
  				&& conMgr.getActiveNetworkInfo().isConnected())
  {
		  HttpClient httpclient = new DefaultHttpClient();
			try {
				String Url="http://www.newsservice.example/webservice/?method=registration&callback=&name="+URLEncoder.encode(user, "UTF-8")+"&password="+URLEncoder.encode(password, "UTF-8")+"&email="+URLEncoder.encode(mail, "UTF-8")+"&company="+URLEncoder.encode(comp, "UTF-8");
				HttpGet httppost=new HttpGet(Url);
 				HttpResponse response = httpclient.execute(httppost);
 				String xmlstring = EntityUtils.toString(response.getEntity()); 
				// the service answers in JSONP form, so the wrapping parentheses are stripped
				xmlstring=xmlstring.replace("(", "");
				xmlstring=xmlstring.replace(")", "");
				JSONObject o= new JSONObject(xmlstring);
				JSONObject error=o.getJSONObject("registration");
				error.get("error_status").toString();
				String errdes=error.getString("err_desc").toString();
				AlertDialog.Builder builder = new AlertDialog.Builder(Register.this);
				builder.setMessage(""+errdes)
				       .setCancelable(false)
				       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				            dialog.cancel();
				           }
				       });
				AlertDialog alert1 = builder.create();
				alert1.show();
			}
			 catch (Exception e) {
				e.printStackTrace();
			 }
			}
			
		  }
      
  };
  
  private View.OnClickListener resetclick = new View.OnClickListener() {
	 
      public void onClick(View v) {
    	  name.setText("");
    	  email.setText("");
    	  pass.setText("");
    	  company.setText("");
      }
      
  };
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
