package com.dalleren.melronia;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.view.b1_2;
import androidx.core.view.o0_2;

import com.dalleren.melronia.biz.AnalyticsTracker;
import com.dalleren.melronia.biz.ChannelLogoLoader;
import com.dalleren.melronia.biz.ChannelNumberFormat;
import com.dalleren.melronia.biz.ChannelRepository;
import com.dalleren.melronia.biz.RemoteConfigHelper;
import com.dalleren.melronia.entities.Canale;

import config.AppConfig;

import app.common.ChannelScheduleFragment;

public class CanalePalinsestoActivity extends androidx.appcompat.app.d_2 {
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The activity depends on the channel map. When the map is null, this logs and calls
      // finish(), but the code below still runs in this call.
      if (ChannelRepository.getInstance(this).getMapCanali() == null) {
         Log.e("CanalePalinsestoAct", "getMapCanali()=null");
         this.finish();
      }

      // The night-mode flag is kept in a local because the logo loader also needs it.
      boolean nightMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_key_night_mode", AppConfig.defaultNightMode);
      if (nightMode) {
         this.setTheme(2131951627);
      } else {
         b1_2 insetsController = o0_2.a(this.getWindow(), this.getWindow().getDecorView());
         if (insetsController != null) {
            insetsController.d(true);
         }
      }

      this.setContentView(2131492893);
      // "idCanale" is read with getInt, which gives 0 when the key is absent.
      int channelId = this.getIntent().getExtras().getInt("idCanale");
      // The fragment is added only on the first creation. After a restore, the fragment manager
      // already holds it, and adding it again would duplicate it.
      if (savedInstanceState == null) {
         this.getFragmentManager().beginTransaction().add(2131296426, ChannelScheduleFragment.newInstance(channelId)).commit();
      }

      androidx.appcompat.app.a_2 actionBar = this.o0();
      // s(true) and t(true) are called without a null check, so this screen needs an action bar.
      actionBar.s(true);
      actionBar.t(true);
      ChannelLogoLoader logoLoader = new ChannelLogoLoader(this, nightMode);
      // The channel logo, scaled with 50 as the size argument, is shown only when
      // RemoteConfigHelper.isLoggingAllowed() is true.
      if (RemoteConfigHelper.isLoggingAllowed()) {
         actionBar.y(ChannelLogoLoader.scaleLogo(this, logoLoader.getLogo(channelId), 50));
      }

      Canale canale = ChannelRepository.getInstance(this).getCanale(channelId);
      if (canale != null) {
         String channelNumber = "";
         // The number is added only when LCN is enabled and the formatted number is not empty. For
         // example, "Rai 1" with number "1" becomes " Rai 1 (1)".
         if (RemoteConfigHelper.isLcnEnabled()) {
            channelNumber = "";
            if (!ChannelNumberFormat.format(canale).isEmpty()) {
               channelNumber = " (" + ChannelNumberFormat.format(canale) + ")";
            }
         }

         // The leading space separates the title from the logo.
         actionBar.B(" " + canale.getName() + channelNumber);
         AnalyticsTracker.logChannel(canale.getName());
         AnalyticsTracker.logChannelGroup(canale.getGroup());
      }

   }

   /**
    * Returns true without inflating anything, so the menu stays empty.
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
