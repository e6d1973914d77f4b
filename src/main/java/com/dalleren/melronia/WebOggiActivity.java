/*
 * Handles a channel schedule web link. The last path segment becomes the channel id, the channel
 * repository is refreshed with this activity as listener, and onChannelsChanged then opens
 * CanalePalinsestoActivity or shows a retry dialog. The dialog's positive button repeats the
 * refresh and the negative one closes the activity. onPause dismisses the dialog and resets the
 * repository.
 */
package com.dalleren.melronia;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dalleren.melronia.biz.AnalyticsTracker;
import com.dalleren.melronia.biz.ChannelRepository;

public class WebOggiActivity extends Activity implements ChannelRepository.OnChannelsChangedListener,
		NoticeDialogFragment.NoticeDialogListener {

	private DialogFragment errorDialog;
	/**
	 * -1 means no valid id was parsed.
	 */
	private int channelId = -1;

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
		

		AnalyticsTracker.logAction("palinsesto_incoming_link", "Palinsesto canale incoming link");
	}


	@Override
	protected void onNewIntent(Intent intent) {

	    String action = intent.getAction();
	    Uri data = intent.getData();
	    
	    if (Intent.ACTION_VIEW.equals(action) && data != null) {

			String channelIdStr = data.getLastPathSegment();
			
			try {
				// For ".../12" the id becomes 12. A non-numeric or missing segment throws
				// NumberFormatException, and the id keeps its earlier value.
				this.channelId = Integer.parseInt(channelIdStr);
			} catch (NumberFormatException ex) {
				// no-op
			}

	    	AnalyticsTracker.logDeepLink("schedule");

	    	this.loadData();
	    	
	    }

	}

	@Override
	public void onPause() {
		super.onPause();
		if (this.errorDialog != null) {
			
			this.errorDialog.dismiss();
			this.errorDialog = null;
		}
		
		// Runs on every pause, including right after openSchedule finishes this activity.
		ChannelRepository.getInstance(this).reset();

	}

	private void loadData() {

		ChannelRepository cr = ChannelRepository.getInstance(this);
		cr.setListener(this);
		cr.refresh();

	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog) {
		// Conferma avvenuta
		dialog.dismiss();
		this.loadData();
	}
	
	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {
		// Conferma annullata
		dialog.dismiss();
		finish();
	}

	@Override
	public void onChannelsChanged() {
		// A null channel map means the refresh failed.
		if (ChannelRepository.getInstance(this).getChannelMap() != null) {

			this.openSchedule();
		} else {
			// Create the fragment and show it as a dialog.
			this.errorDialog = new NoticeDialogFragment();
			this.errorDialog.show(this.getFragmentManager(), "Errore");
		}

	}

	private void openSchedule() {
		// With no valid id the activity just finishes without opening a schedule.
		if (this.channelId != -1) {
			Intent i = new Intent(this, CanalePalinsestoActivity.class);
	    	Bundle b = new Bundle();
	    	b.putInt("idCanale",this.channelId);
	    	i.putExtras(b);
			startActivity(i);
		}

		finish();
	}

}
