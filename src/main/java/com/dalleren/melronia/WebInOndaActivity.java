/*
 * Handles an "on air" web link. For a VIEW intent with data it logs the link, opens MainActivity
 * with a DrawerPositionWeb extra and finishes. onCreate passes the launch intent through
 * onNewIntent, so the first link and later links follow one path. Any other intent leaves the
 * activity open.
 */
package com.dalleren.melronia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalleren.melronia.biz.AnalyticsTracker;

public class WebInOndaActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AnalyticsTracker.initAnalytics(this);
		
		// Handle the incoming intent
	    Intent intent = getIntent();
	    this.onNewIntent(intent);
	    
		
	}

	@Override
	public void onResume() {
		super.onResume();
		


		// Logged on every resume, separately from the deep-link event.
		AnalyticsTracker.logAction("in_onda_incoming_link", "In onda incoming link");

	}



	@Override
	protected void onNewIntent(Intent intent) {
		
		super.onNewIntent(intent);
		
		
	    String action = intent.getAction();
	    Uri data = intent.getData();
	      

	    if (Intent.ACTION_VIEW.equals(action) && data != null) {
	    	
	    	AnalyticsTracker.logDeepLink("onair");
	    	
	    	Intent i = new Intent(this,MainActivity.class);
	    	Bundle b = new Bundle();
	    	
	    	// The match is a case-insensitive substring test anywhere in the URI, so "...?t=S"
	    	// gives 1, and so does any URI containing "cat=sport".
	    	if(data.toString().toLowerCase().contains("t=s")){
	    		b.putInt("DrawerPositionWeb",1);
	    	}else{
	    		b.putInt("DrawerPositionWeb",0);
	    	}
	    	
	    	i.putExtras(b);
	    	
	    	startActivity(i);
	    	
	    	this.finish();
	    }
	}

}
