/*
 * Startup screen that tries to get the device's last location and then loads the channel list
 * before opening MainActivity. onCreate sets up config, remote config, analytics and the location
 * client, logs each step's time in debug builds, and notes whether the launch extras ask for an
 * update. onStart either requests coarse location permission or reads the last location. Without
 * Play Services it skips location. Every branch (granted, denied, cancelled, location found or
 * not) ends in proceedToMain. That method makes this activity the ChannelRepository listener and
 * refreshes. onChannelsChanged then opens MainActivity or shows a retry dialog.
 */
package com.dalleren.melronia;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.dalleren.melronia.biz.AnalyticsTracker;
import com.dalleren.melronia.biz.ChannelRepository;
import com.dalleren.melronia.biz.GuideUtils;
import com.dalleren.melronia.biz.LocationHelper;
import com.dalleren.melronia.biz.RemoteConfigHelper;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import config.AppConfig;
import logging.AppLogger;

import java.util.Locale;

public class SplashActivity extends AppCompatActivity implements ChannelRepository.OnChannelsChangedListener, NoticeDialogFragment.NoticeDialogListener {

	protected Location lastLocation;
	private DialogFragment errorDialog;
	private FusedLocationProviderClient locationClient;
	/**
	 * Both timestamps are set only in debug builds and read only in the debug branch of
	 * onChannelsChanged.
	 */
	private long channelsStartNanos = 0;
	private long splashStartNanos = 0;
	private final String LOG_TAG = "melronia splash";
	/**
	 * Forwarded to MainActivity as the "updateAvailable" extra.
	 */
	private boolean updateAvailable = false;
	/**
	 * Results with any other request code are ignored by onRequestPermissionsResult.
	 */
	private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		AppConfig.init();

	    // Each debug block logs the time since the previous mark and then resets it. Integer
	    // division turns nanoseconds into whole milliseconds, so 2,500,000 ns logs as 2 ms.
	    long start=0;
		if (AppConfig.debug) {
			start = System.nanoTime();
			this.splashStartNanos = start;
		}

		RemoteConfigHelper.init(this);


		AnalyticsTracker.initAnalytics(this);
		if (AppConfig.debug) {
			long end = System.nanoTime();
			long diffInMillisec = (end-start) / 1000000;
			AppLogger.tag("Iniz. Analytics").log(Long.toString(diffInMillisec) + " ms");
			start = System.nanoTime();
		}


		if (AppConfig.debug) {
			long end = System.nanoTime();
			long diffInMillisec = (end-start) / 1000000;
			AppLogger.tag("Iniz. RemoteConfig").log(Long.toString(diffInMillisec) + " ms");
			start = System.nanoTime();
		}

		locationClient = LocationServices.getFusedLocationProviderClient(this);

		if (AppConfig.debug) {
			long end = System.nanoTime();
			long diffInMillisec = (end - start) / 1000000;
			AppLogger.tag("Iniz. Location").log(Long.toString(diffInMillisec) + " ms");
			start = System.nanoTime();
		}


		// Both key and value are matched ignoring case, so an extra "ACTION" = "Update" also sets
		// updateAvailable.
		if (getIntent().getExtras() != null) {
			for (String key : getIntent().getExtras().keySet()) {
				Object value = getIntent().getExtras().get(key);
				AppLogger.tag(LOG_TAG).log("Key: " + key + " Value: " + value);
				if(key.equalsIgnoreCase("action") && value.toString().equalsIgnoreCase("update")){
					this.updateAvailable = true;
				}
			}
		}

	}

    @Override
    protected void onStart() {
        super.onStart();

        // Without Play Services the fused location client is not used at all.
        if(GuideUtils.isPlayServicesAvailable(this)) {
            if (!hasLocationPermission()) {
                requestLocationPermission();
            }else{
                requestLastLocation();
            }
        }else{
            proceedToMain();
        }

    }

    private boolean hasLocationPermission() {
        return androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }


    private void requestLocationPermission() {
        // Both branches send the same request; the rationale flag only changes the debug message.
        boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION);

        if (shouldProvideRationale) {
            AppLogger.debug("Displaying permission rationale to provide additional context.");

            sendPermissionRequest();

        } else {
            AppLogger.debug("Requesting permission");

            sendPermissionRequest();
        }
    }

    private void sendPermissionRequest(){
        // Request permission.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                REQUEST_PERMISSIONS_REQUEST_CODE);
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppLogger.debug("onRequestPermissionResult");
        // Other request codes fall through without calling proceedToMain.
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                AppLogger.debug("getLastLocation: User interaction was cancelled.");
                proceedToMain();
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted.
                requestLastLocation();
            } else {
                // Permission denied.

                AppLogger.debug("getLastLocation: permission denied.");

                proceedToMain();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the reference lets onChannelsChanged create a fresh dialog on the next failure.
        if (errorDialog != null){
            errorDialog.dismiss();
            errorDialog = null;
        }
        // Runs on every pause, including when the splash leaves for MainActivity.
        ChannelRepository.getInstance(this).reset();
    }


    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // Conferma avvenuta
        dialog.dismiss();
        // Positive retries the whole channel load; negative closes the app's splash.
        this.proceedToMain();
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        // Conferma annullata
        dialog.dismiss();
        finish();
    }

    private void requestLastLocation(){
		// Checked again because this method is reached both from onStart and from the permission
		// result.
		if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			AppLogger.warn("getLastLocation chiamato senza permessi di localizzazione!");
			proceedToMain();
			return;
		}

		locationClient
			.getLastLocation()
			.addOnCompleteListener(this,  new OnCompleteListener<Location>() {
				@Override
				public void onComplete(@NonNull Task<Location> task) {
					// A successful task with a null result (no cached location) takes the same
					// path as a failure.
					if (task.isSuccessful() && task.getResult() != null) {

						lastLocation = task.getResult();

						//memorizzo la posizione
						LocationHelper.saveLocation(lastLocation, getApplicationContext());



						// Locale.ENGLISH forces a dot decimal separator, and %f prints six
						// decimals, e.g. "Lat: 45.123456".
						String lat = String.format(Locale.ENGLISH, "%s: %f", "Lat", lastLocation.getLatitude());
						String lng = String.format(Locale.ENGLISH, "%s: %f", " Long", lastLocation.getLongitude(), 1);
						AppLogger.info("getLastLocation " + lat + lng);
						if(AppConfig.debug|| AppConfig.TEST){
							Toast.makeText(getApplicationContext(), lat + lng, Toast.LENGTH_LONG).show();
						}

						proceedToMain();
					} else {
						String exceptionMessage = "";
						if(task.getException()!=null){
							exceptionMessage = task.getException().getMessage();
						}
						AppLogger.tag(LOG_TAG).log(" getLastLocation exception " + exceptionMessage);
						// Loading continues without a location, and the debug toast follows the
						// call.
						proceedToMain();

						if(AppConfig.debug|| AppConfig.TEST){
							Toast.makeText(getApplicationContext(), "getLastLocation null or error", Toast.LENGTH_LONG).show();
						}
					}

				}
			});
	}

	private void proceedToMain(){

		if (AppConfig.debug) {
			this.channelsStartNanos = System.nanoTime();
		}

		ChannelRepository cr = ChannelRepository.getInstance(this);
		// The listener must be set before refresh so the completion reaches onChannelsChanged.
		cr.setListener(this);
		cr.refresh();

	}

	@Override
	public void onChannelsChanged() {
		if (AppConfig.debug) {
			long diffInMillisec = (System.nanoTime() - this.channelsStartNanos) / 1000000;
			AppLogger.tag("Iniz. CanaliAgg").log(Long.toString(diffInMillisec) + " ms");
			long diffInMillisecSplash = (System.nanoTime() - this.splashStartNanos) / 1000000;
			AppLogger.tag("Iniz. Tempo da avvio").log(Long.toString(diffInMillisecSplash) + " ms");
		}
		// A null channel map means the refresh failed, so the retry dialog is offered instead of
		// navigating.
		if(ChannelRepository.getInstance(this).getChannelMap()!=null) {
			Intent i = new Intent(this, MainActivity.class);
			i.putExtra("updateAvailable",this.updateAvailable);
			startActivity(i);
			// Finishing removes the splash from the back stack, so Back from MainActivity does not
			// return here.
			finish();
		}else {
			// Any exception while showing the dialog is swallowed, leaving the splash open with no
			// dialog.
			try {
				// Create the fragment and show it as a dialog.
				errorDialog = new NoticeDialogFragment();
				errorDialog.show(getFragmentManager(), "Errore");
			}catch(Exception ex){
				//no-op
			}
		}
	}

}
