/*
 * Handles a late-evening web link. Whatever the intent holds, it logs the link, opens MainActivity
 * with DrawerPositionWeb 3 and finishes. onCreate sends the launch intent through the same method.
 */
package com.dalleren.melronia;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalleren.melronia.biz.AnalyticsTracker;

public class WebSecondaserataActivity extends AppCompatActivity {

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
		

		AnalyticsTracker.logAction("seconda_serata_incoming_link", "Seconda serata incoming link");

	}


	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
	    AnalyticsTracker.logDeepLink("lateevening");


	    Intent i = new Intent(this,MainActivity.class);
	    Bundle b = new Bundle();

	    // MainActivity reads this value; the sibling link activities use 0, 1 and 2.
	    b.putInt("DrawerPositionWeb",3);

	    i.putExtras(b);

	    startActivity(i);

	    this.finish();

	}

}
