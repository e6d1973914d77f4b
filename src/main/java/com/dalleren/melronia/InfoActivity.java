/*
 * Builds the information screen: a version line and buttons to share the app, see the publisher's
 * other apps, rate it, write to support and open a social page, plus a location debug line in beta
 * builds. onCreate picks the theme, fills the texts, wires each button to one of the listener
 * fields, then hides buttons according to AppConfig.market. Each listener builds an implicit
 * intent, starts it while swallowing or reporting failures, and logs a link or share event through
 * AnalyticsTracker. versionName is filled in onCreate and later read by the contact listener.
 */
package com.dalleren.melronia;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.dalleren.melronia.biz.AnalyticsTracker;
import com.dalleren.melronia.biz.AppInfo;
import com.dalleren.melronia.biz.GuideUtils;
import com.dalleren.melronia.biz.LocationHelper;
import com.dalleren.melronia.biz.TemplateFiller;

import config.AppConfig;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class InfoActivity extends androidx.appcompat.app.AppCompatActivity {
   androidx.appcompat.app.ActionBar actionBar;
   /**
    * Stays empty if the package lookup in onCreate fails; both the version line and the support
    * mail body use it.
    */
   String versionName = "";
   /**
    * The shared text is the condividi_app_testo template with app_name filled in, then a space,
    * the store URL and a newline; the chooser is titled with the app name.
    */
   private View.OnClickListener shareClickListener = new View.OnClickListener() {
      public void onClick(View view) {
         Intent intent = new Intent();
         intent.setAction("android.intent.action.SEND");
         intent.putExtra("android.intent.extra.TEXT", TemplateFiller.of(AppController.getAppContext().getString(R.string.condividi_app_testo)).set("app_name", AppInfo.getAppName()).render() + " " + AppInfo.getStoreUrl() + "\n");
         intent.putExtra("android.intent.extra.SUBJECT", "App " + AppInfo.getAppName());
         intent.setType("text/plain");
         InfoActivity.this.startActivity(Intent.createChooser(intent, AppInfo.getAppName()));
         AnalyticsTracker.logShare("share_app", "share_melronia");
      }
   };
   /**
    * For market 1 or 6 the store app's search is tried first. When no activity handles it, only
    * market 1 falls back to the web search, and market 6 does nothing. Other markets open a fixed
    * web page, ignoring any start failure. The event is logged in every case.
    */
   private View.OnClickListener altreAppClickListener = new View.OnClickListener() {
      public void onClick(View view) {
         if (AppConfig.market == 1 || AppConfig.market == 6) {
            try {
               InfoActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://search?q=pub:Example+Publisher")));
            } catch (ActivityNotFoundException e) {
               if (AppConfig.market == 1) {
                  InfoActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/search?q=pub:Example+Publisher")));
               }
            }
         } else {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("http://www.publisher.example/b/android-apps.php"));

            try {
               InfoActivity.this.startActivity(intent);
            } catch (Exception e) {
            }
         }

         AnalyticsTracker.logLink("link_altre_app", "Link Altre App");
      }
   };
   /**
    * The chooser offers mail apps with the support address prefilled and an empty subject. The
    * body starts with three line breaks, then the app name, the literal FI and the version. With
    * no mail app the user gets a toast instead.
    */
   private View.OnClickListener contactClickListener = new View.OnClickListener() {
      public void onClick(View view) {
         Intent intent = new Intent("android.intent.action.SEND");
         intent.setType("message/rfc822");
         intent.putExtra("android.intent.extra.EMAIL", new String[]{AppInfo.getSupportEmail()});
         intent.putExtra("android.intent.extra.SUBJECT", "");
         intent.putExtra("android.intent.extra.TEXT", "\n\n\n" + AppInfo.getAppName() + " " + "fi".toUpperCase() + " Android " + InfoActivity.this.versionName);

         try {
            InfoActivity.this.startActivity(Intent.createChooser(intent, InfoActivity.this.getString(R.string.scegli_app_email)));
         } catch (ActivityNotFoundException e) {
            Toast.makeText(InfoActivity.this, InfoActivity.this.getString(R.string.nessuna_app_email), Toast.LENGTH_SHORT).show();
         }

         AnalyticsTracker.logLink("link_contattaci", "Link Contattaci");
      }
   };
   private View.OnClickListener voteClickListener = new View.OnClickListener() {
      public void onClick(View view) {
         Intent intent = new Intent("android.intent.action.VIEW");
         switch (AppConfig.market) {
            case 1:
               intent.setData(Uri.parse("market://details?id=" + InfoActivity.this.getPackageName()));
               break;
            case 2:
               intent.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + InfoActivity.this.getPackageName()));
               break;
            case 3:
               intent.setData(Uri.parse("samsungapps://ProductDetail/" + InfoActivity.this.getPackageName()));
               break;
            case 4:
               if (InfoActivity.this.isPackageInstalled("com.slideme.sam.manager")) {
                  intent.setData(Uri.parse("sam://details?id=" + InfoActivity.this.getPackageName()));
               } else {
                  intent.setData(Uri.parse("http://slideme.org/app/" + InfoActivity.this.getPackageName()));
               }
               break;
            case 6:
               intent.setData(Uri.parse("market://details?id=" + InfoActivity.this.getPackageName()));
               break;
            case 7:
            case 8:
            case 9:
               break;
            default:
               intent.setData(Uri.parse("market://details?id=" + InfoActivity.this.getPackageName()));
         }

         // The store opens in its own task.
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

         try {
            InfoActivity.this.startActivity(intent);
         } catch (Exception e) {
         }

         AnalyticsTracker.logLink("link_vota", "Link Vota");
      }
   };

   /**
    * Scans every installed package fetched with flags 0; a null name or a null list gives false.
    */
   private boolean isPackageInstalled(String packageName) {
      List<PackageInfo> installedPackages = this.getPackageManager().getInstalledPackages(0);
      if (installedPackages != null && packageName != null) {
         for (PackageInfo info : installedPackages) {
            if (packageName.equals(info.packageName)) {
               return true;
            }
         }
      }

      return false;
   }

   public static Intent createFacebookIntent(PackageManager packageManager, String url) {
      Uri uri;
      try {
         packageManager.getPackageInfo("com.facebook.katana", 0);
         uri = Uri.parse("fb://page/1000000000000000");
      } catch (Exception e) {
         uri = Uri.parse(url);
      }

      return new Intent("android.intent.action.VIEW", uri);
   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      GuideUtils.applyDebugLocale(this);
      // The night theme has to be set before setContentView; in day mode only the status bar icons
      // are switched to the dark style.
      if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_key_night_mode", AppConfig.nightModeDefault)) {
         this.setTheme(R.style.AppTheme_Movies_Dark);
      } else {
         WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(this.getWindow(), this.getWindow().getDecorView());
         if (insetsController != null) {
            insetsController.setAppearanceLightStatusBars(true);
         }
      }

      this.setContentView(R.layout.activity_info);
      this.actionBar = this.getSupportActionBar();
      if (this.actionBar != null) {
         this.actionBar.setDisplayHomeAsUpEnabled(true);
         this.actionBar.setDisplayShowHomeEnabled(false);
         this.actionBar.setTitle(this.getString(R.string.informazioni));
      }

      // On NameNotFoundException versionName keeps its empty default, so the version line shows
      // just the app name and the optional beta suffix.
      try {
         this.versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
      } catch (PackageManager.NameNotFoundException e) {
      }

      ((TextView)this.findViewById(R.id.text_app_version)).setText(AppInfo.getAppName() + " " + this.versionName + (AppConfig.beta ? " beta" : ""));
      Button shareButton = this.findViewById(R.id.button_condividi);
      shareButton.setText(TemplateFiller.of(AppController.getAppContext().getString(R.string.condividi_app)).set("app_name", AppInfo.getAppName()).render());
      shareButton.setOnClickListener(this.shareClickListener);
      View otherAppsButton = this.findViewById(R.id.button_altre_app);
      otherAppsButton.setOnClickListener(this.altreAppClickListener);
      View voteButton = this.findViewById(R.id.button_vota);
      voteButton.setOnClickListener(this.voteClickListener);
      this.findViewById(R.id.button_contattaci).setOnClickListener(this.contactClickListener);
      View facebookButton = this.findViewById(R.id.button_facebook);
      // Market 2, 4 and 6 hide other-apps and share, 5 hides vote, and 7, 8 and 9 hide all three.
      // Any other value keeps these buttons, and contact stays visible for every market.
      if (AppConfig.market == 2) {
         otherAppsButton.setVisibility(View.GONE);
         shareButton.setVisibility(View.GONE);
      }

      if (AppConfig.market == 5) {
         voteButton.setVisibility(View.GONE);
      }

      if (AppConfig.market == 4) {
         otherAppsButton.setVisibility(View.GONE);
         shareButton.setVisibility(View.GONE);
      }

      if (AppConfig.market == 6) {
         otherAppsButton.setVisibility(View.GONE);
         shareButton.setVisibility(View.GONE);
      }

      if (AppConfig.market == 7 || AppConfig.market == 8 || AppConfig.market == 9) {
         otherAppsButton.setVisibility(View.GONE);
         shareButton.setVisibility(View.GONE);
         voteButton.setVisibility(View.GONE);
      }

      // The website text, the social button and its divider are hidden regardless of market, while
      // the touch listener is still attached below.
      this.findViewById(R.id.text_sito).setVisibility(View.GONE);
      facebookButton.setVisibility(View.GONE);
      this.findViewById(R.id.divider_sito).setVisibility(View.GONE);
      // The translation note is hidden when the device language matches one of the listed codes,
      // compared case-insensitively; for any other language it stays visible.
      String language = Locale.getDefault().getLanguage();
      if (language.equalsIgnoreCase("it") || language.equalsIgnoreCase("en") || language.equalsIgnoreCase("se") || language.equalsIgnoreCase("fi") || language.equalsIgnoreCase("no") || language.equalsIgnoreCase("pl") || language.equalsIgnoreCase("dk") || language.equalsIgnoreCase("pt") || language.equalsIgnoreCase("fr") || language.equalsIgnoreCase("br")) {
         this.findViewById(R.id.text_traduzione).setVisibility(View.GONE);
      }

      TextView locationText = this.findViewById(R.id.text_location);
      // In beta builds only, shows the last location from LocationHelper: locality, coordinates,
      // provider, accuracy and a time in the device's short date pattern plus HH:mm:ss.
      if (AppConfig.beta) {
         locationText.setVisibility(View.VISIBLE);
         Location location = LocationHelper.getLocation(this);
         if (location != null) {
            // location.getTime() is epoch milliseconds, and the localized SimpleDateFormat pattern
            // is handed to the Joda DateTime.toString as its pattern.
            String time = (new org.joda.time.DateTime(location.getTime())).toString(((SimpleDateFormat)DateFormat.getDateFormat(this.getApplicationContext())).toLocalizedPattern() + " HH:mm:ss");
            Geocoder geocoder = new Geocoder(this);

            List<Address> addresses = null;
            // Asks for at most one address; an IOException leaves addresses null, so the locality
            // prefix becomes empty.
            try {
               addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            } catch (IOException e) {
            }

            String locality;
            if (addresses != null && !addresses.isEmpty()) {
               locality = addresses.get(0).getLocality() + " ";
            } else {
               locality = "";
            }

            locationText.setText(locality + "Lat: " + location.getLatitude() + " Long: " + location.getLongitude() + " Prov: " + location.getProvider() + " Acc: " + location.getAccuracy() + "m Time: " + time);
         } else {
            locationText.setText("Location null");
         }
      } else {
         locationText.setVisibility(View.GONE);
      }

      // The tint and the launch are driven by a touch listener rather than a click listener, so
      // the page opens on ACTION_UP itself.
      facebookButton.setOnTouchListener(new View.OnTouchListener() {
         public boolean onTouch(View view, MotionEvent event) {
            // Down tints the button and falls through to the break at move. Up opens the page,
            // logs the event and falls through to cancel to clear the tint. Returning true
            // consumes every event.
            switch (event.getAction()) {
               case MotionEvent.ACTION_DOWN:
                  view.getBackground().setColorFilter(1996488704, PorterDuff.Mode.SRC_ATOP);
                  view.invalidate();
               case MotionEvent.ACTION_MOVE:
                  break;
               case MotionEvent.ACTION_UP:
                  try {
                     InfoActivity.this.startActivity(InfoActivity.createFacebookIntent(InfoActivity.this.getPackageManager(), "https://www.facebook.com/examplepage"));
                  } catch (Exception e) {
                  }

                  AnalyticsTracker.logLink("link_facebook", "Link Facebook Page");
               case MotionEvent.ACTION_CANCEL:
                  view.getBackground().clearColorFilter();
                  view.invalidate();
            }

            return true;
         }
      });
   }

   /**
    * Up goes back through onBackPressed, one further menu id is consumed with no action, and every
    * other item goes to the base class.
    */
   public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
         case android.R.id.home:
            this.onBackPressed();
            return true;
         case 2131296330:
            return true;
         default:
            return super.onOptionsItemSelected(item);
      }
   }

   /**
    * Logs the screen view on each resume, so returning to it counts again.
    */
   public void onResume() {
      super.onResume();
      AnalyticsTracker.logMenu("informazioni", "Informazioni");
   }
}
