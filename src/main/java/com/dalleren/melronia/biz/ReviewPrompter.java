/*
 * Decides on each app launch whether to ask the user for a rating, and shows that request.
 * shouldPrompt keeps a launch counter and the first-launch time in the "apprater" preferences.
 * Once both thresholds are met, it passes its still-open editor to showRatingDialog and then
 * commits. showRatingDialog does nothing for four markets. For Google Play it runs the Play in-app
 * review flow asynchronously. For other markets it builds a dialog whose buttons write "voted" or
 * "dontshowagain" through that editor, and either flag ends all later prompts.
 */
package com.dalleren.melronia.biz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalleren.melronia.R;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import config.AppConfig;
import logging.AppLogger;

import java.util.List;

abstract public class ReviewPrompter {

	public static boolean shouldPrompt(Context context) {
		boolean result = false;

		SharedPreferences prefs = context.getSharedPreferences(
                "com.dalleren.melronia.apprater"
                , 0);
        // Once either flag is set the method returns before counting, so launch_count stops
        // growing and nothing is committed.
        if (prefs.getBoolean("dontshowagain", false)) { 
            return false; 
        }
        if (prefs.getBoolean("voted", false)) { 
            return false; 
        }
         
        // One editor collects the counter, the first-launch time and any later button choice; the
        // writes reach storage only at the commit below or in a button handler.
        SharedPreferences.Editor editor = prefs.edit();
         
        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);
 
        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // A stored 0 means no launch was recorded yet, so the first call stamps the current time
        // and every later call keeps it.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }
 
        // Wait at least 20 launches before validating
        if (launch_count >= 20) {
        	// Wait at least 7 days before validating
        	if (System.currentTimeMillis() >= date_firstLaunch + (7 * 24 * 3600 * 1000)) { 
        		// Reached when launch_count is at least 20 and at least 604,800,000 ms (7 days)
        		// have passed since the first launch, for example on the 20th launch eight days
        		// in. The method returns true here even when showRatingDialog leaves early for an
        		// excluded market.
        		showRatingDialog(context, editor);
        		result = true;
            }
        }

        editor.commit();
		
	
		
		return result;
	}
	
	
	
	/**
	 * Compares the name against every installed package. It returns false when the name is null or
	 * the list is null.
	 */
	private static boolean isPackageInstalled(Context context, String packagename) {
	    PackageManager pm = context.getPackageManager();
	    List<PackageInfo> packs = pm.getInstalledPackages(0);
	    if(packs != null && packagename != null) {
	        for(PackageInfo p : packs) {
	          if(packagename.equals(p.packageName)){
	        	  return true;
	          }
	        }
	    }
	    return false;
	}
	
	private static void onReviewComplete(Task<Void> task) {
    // The result of the request does not matter.
	}

	/**
	 * Second step of the Play review flow, run when requestReviewFlow completes. The cast to
	 * Activity relies on the instanceof check in showRatingDialog. On failure the error code is
	 * read and nothing else happens.
	 */
	private static void launchReviewFlow(ReviewManager manager, android.content.Context context, Task<ReviewInfo> request) {

	if (request.isSuccessful()) {
        // We can get the ReviewInfo object
        ReviewInfo reviewInfo = request.getResult();
        Task<Void> flow = manager.launchReviewFlow((Activity) context, reviewInfo);
		flow.addOnCompleteListener(v -> ReviewPrompter.onReviewComplete(v));
	} else {
        // There was some problem.
            Exception ex = request.getException();

            if (ex instanceof ReviewException) {
                ReviewException reviewException = (ReviewException) ex;

                reviewException.getErrorCode();
            }
		}
	}

	/**
	 * prefEditor may be null, and then the buttons only dismiss the dialog without storing a
	 * choice.
	 */
	public static void showRatingDialog(android.content.Context context, final SharedPreferences.Editor prefEditor) {
		if (AppConfig.market == AppConfig.MARKET_LG) return;
		if (AppConfig.market == AppConfig.MARKET_APTOIDE) return;
		if (AppConfig.market == AppConfig.MARKET_OPPO) return;
		if (AppConfig.market == AppConfig.MARKET_XIAOMI) return;

		// On this path no dialog is built and neither "voted" nor "dontshowagain" is written, so
		// shouldPrompt keeps reaching this call on later launches.
		if (AppConfig.market == AppConfig.MARKET_GOOGLEPLAY) {
			// This check is mandatory to avoid ClassCastExceptions
			if (!(context instanceof Activity)) {
				AppLogger.debug("Context is not an Activity, cannot show review dialog");
				return;
			}

			 ReviewManager manager = ReviewManagerFactory.create(context);
			Task<ReviewInfo> request = manager.requestReviewFlow();
			// The listener runs after the request finishes, so showRatingDialog returns before the
			// review flow starts.
			request.addOnCompleteListener(task -> ReviewPrompter.launchReviewFlow(manager, context, task));

			return;
		}


		float dpi = context.getResources().getDisplayMetrics().density;


		final Dialog dialog = new Dialog(context);
	    dialog.setTitle(context.getString(R.string.dialog_rate_app_title));

	    LinearLayout ll = new LinearLayout(context);
	    ll.setOrientation(LinearLayout.VERTICAL);
	    
	    // Converts 15 dp to pixels with rounding: density 2.0 gives 30.5, cast to 30 px; density
	    // 1.5 gives 23 px.
	    int padding = (int)((15*dpi) + 0.5f);
	    ll.setPadding(padding, padding, padding, padding);
	    
	    ImageView iv = new ImageView(context);
	    iv.setImageResource(R.drawable.logo_grande);
	    iv.setPadding(0, 0, 0, padding);
	    ll.addView(iv);

		TextView tv = new TextView(context);
	    String text;
	    
	    text = context.getString(R.string.richiesta_recensione);

	    if (AppConfig.market == AppConfig.MARKET_GOOGLEPLAY) {
	    	text += " " + context.getString(R.string.dialog_rate_action_show_review);
	    	text += " ";    	
	    } else {
	    	text += ". ";
	    }
	    
	    text += context.getString(R.string.dialog_rate_action_votate_app);

	    tv.setText(text);
	    
	    tv.setHorizontalScrollBarEnabled(false);
	    tv.setSingleLine(false);
	    tv.setPadding(8, 0, 8, 10);
	    ll.addView(tv);
	    
	    Button b1 = new Button(context);
	    b1.setText(context.getString(R.string.dialog_rate_action_votate) + " " + AppInfo.getAppName());
	    b1.setOnClickListener(new android.view.View.OnClickListener() {
	        public void onClick(View v) {
	        	AnalyticsTracker.logAction("dialog_voto_votato", "Dialog voto: votato");

	        	final String appPackageName = context.getPackageName();
	            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
	            
	            // Picks the store link by market. Amazon uses a web URL and Samsung its own
	            // scheme. SlideMe uses its app scheme only when its manager package is installed,
	            // otherwise a web page. Huawei falls through into the default market link. LG
	            // leaves the intent without data.
	            switch (AppConfig.market) {
	            case AppConfig.MARKET_AMAZON:
	                intent.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + appPackageName));
	            	break;
	            case AppConfig.MARKET_SAMSUNG:
	                intent.setData(Uri.parse("samsungapps://ProductDetail/" + appPackageName));
	                break;
	            case AppConfig.MARKET_SLIDEME:
	            	if (isPackageInstalled(context, "com.slideme.sam.manager")) {
		            	intent.setData(Uri.parse("sam://details?id=" + appPackageName));
	            	} else {
		            	intent.setData(Uri.parse("http://slideme.org/app/" + appPackageName));
	            	}              
	                break;
                case AppConfig.MARKET_LG:
	                break;
	            case AppConfig.MARKET_HUAWEI:
	    	        intent.setData(Uri.parse("market://details?id=" + appPackageName));
	            case AppConfig.MARKET_GOOGLEPLAY:
	            default:
	    	        intent.setData(Uri.parse("market://details?id=" + appPackageName));
	            }
	            
	            // NEW_TASK lets startActivity work when context is not an Activity.
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            context.startActivity(intent);
                // The flag is stored after the store is opened; committing here persists it even
                // though shouldPrompt already committed earlier.
                if (prefEditor != null) {
                    prefEditor.putBoolean("voted", true);
                    prefEditor.commit();
                }
				dialog.dismiss();
	        }
	    });
	    ll.addView(b1);
	    
	    Button b2 = new Button(context);
	    b2.setText(context.getString(R.string.dialog_rate_action_remindme));
	    // Only dismisses, so launch_count stays at or above 20 and the next launch that passes the
	    // flag checks shows the dialog again.
	    b2.setOnClickListener(new android.view.View.OnClickListener() {
	        public void onClick(View v) {
	        	AnalyticsTracker.logAction("dialog_voto_ricordamelo_piu_tardi", "Dialog voto: ricordamelo più tardi");
	        	dialog.dismiss();
	        }
	    });      
	    ll.addView(b2);
	    
	    Button b3 = new Button(context);
	    b3.setText(context.getString(R.string.dialog_rate_action_dontshowagain));
	    b3.setOnClickListener(new android.view.View.OnClickListener() {
	        public void onClick(View v) {
	        	AnalyticsTracker.logAction("dialog_voto_non_chiedermelo_piu", "Dialog voto: non chiedermelo più");
                if (prefEditor != null) {
                    prefEditor.putBoolean("dontshowagain", true);
                    prefEditor.commit();
                }
				dialog.dismiss();
	        }
	    });      
	    ll.addView(b3);
	    
	    dialog.setContentView(ll);        
	    dialog.show();

    	// Logged once per dialog shown, separately from the per-button actions.
    	AnalyticsTracker.logAction("dialog_voto_visualizzato", "Dialog voto: visualizzato");
	}

	
	
}
