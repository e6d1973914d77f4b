/*
 * Shows the schedule of one channel, whose id arrives as the "idCanale" extra. onCreate leaves
 * early when the channel repository has no map. Otherwise it picks the theme and adds a
 * ChannelScheduleFragment for that id to the container. It then fills the action bar with the
 * logo, name and optional channel number looked up in the repository. Analytics record the channel
 * and its group once at creation, and the screen on every resume.
 */
package com.dalleren.melronia;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.dalleren.melronia.biz.AnalyticsTracker;
import com.dalleren.melronia.biz.ChannelLogoLoader;
import com.dalleren.melronia.biz.ChannelNumberFormat;
import com.dalleren.melronia.biz.ChannelRepository;
import com.dalleren.melronia.biz.RemoteConfigHelper;
import com.dalleren.melronia.entities.Canale;

import config.AppConfig;

import app.common.ChannelScheduleFragment;

public class CanalePalinsestoActivity extends AppCompatActivity {
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The activity depends on the channel map. When the map is null, this logs, calls
      // finish() and returns.
      if (ChannelRepository.getInstance(this).getChannelMap() == null) {
         Log.e("CanalePalinsestoAct", "getChannelMap()=null");
         this.finish();
         return;
      }

      // nightMode is kept in a local because ChannelLogoLoader is given the same flag below.
      boolean nightMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_key_night_mode", AppConfig.nightModeDefault);
      if (nightMode) {
         this.setTheme(R.style.AppTheme_Movies_Dark);
      } else {
         WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(this.getWindow(), this.getWindow().getDecorView());
         if (insetsController != null) {
            insetsController.setAppearanceLightStatusBars(true);
         }
      }

      this.setContentView(R.layout.activity_canale_palinsesto);
      int channelId = this.getIntent().getExtras().getInt("idCanale");
      // On recreation the fragment manager restores the fragment itself, so adding it only without
      // saved state avoids a second copy in the container.
      if (savedInstanceState == null) {
         this.getFragmentManager().beginTransaction().add(R.id.canale_palinsesto_container, ChannelScheduleFragment.newInstance(channelId)).commit();
      }

      ActionBar actionBar = this.getSupportActionBar();
      // setDisplayHomeAsUpEnabled(true) and setDisplayShowHomeEnabled(true) are called without a null check, so this screen needs an action bar.
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowHomeEnabled(true);
      ChannelLogoLoader logoLoader = new ChannelLogoLoader(this, nightMode);
      // The channel logo, scaled with 50 as the size argument, is shown only when
      // RemoteConfigHelper.isLogoEnabled() is true.
      if (RemoteConfigHelper.isLogoEnabled()) {
         actionBar.setIcon(ChannelLogoLoader.scaleDrawable(this, logoLoader.getChannelIcon(channelId), 50));
      }

      // An id with no channel in the repository skips the title and the channel analytics, leaving
      // the action bar with only the settings above.
      Canale canale = ChannelRepository.getInstance(this).getById(channelId);
      if (canale != null) {
         // The suffix is set only with LCN enabled and a non-empty formatted number: a channel
         // named News numbered 12 gets the title " News (12)", otherwise " News".
         String channelNumber = "";
         if (RemoteConfigHelper.isLcnEnabled()) {
            if (!ChannelNumberFormat.formatChannelNumber(canale).isEmpty()) {
               channelNumber = " (" + ChannelNumberFormat.formatChannelNumber(canale) + ")";
            }
         }

         actionBar.setTitle(" " + canale.getName() + channelNumber);
         AnalyticsTracker.logChannel(canale.getName());
         AnalyticsTracker.logChannelGroup(canale.getGroup());
      }

   }

   /**
    * Returning true without inflating anything leaves the options menu with no items.
    */
   public boolean onCreateOptionsMenu(Menu menu) {
      return true;
   }

   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled = true;
      switch (item.getItemId()) {
         case android.R.id.home:
            this.onBackPressed();
            break;
         default:
            handled = super.onOptionsItemSelected(item);
      }

      return handled;
   }

   /**
    * The screen is logged on each resume, so coming back to it counts again, unlike the channel
    * events logged in onCreate.
    */
   public void onResume() {
      super.onResume();
      AnalyticsTracker.logMenu("canale_palinsesto", "Canale Palinsesto");
   }

   public void onStart() {
      super.onStart();
   }

   public void onStop() {
      super.onStop();
   }
}
