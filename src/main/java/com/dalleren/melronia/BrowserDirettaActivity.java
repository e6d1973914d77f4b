/*
 * Displays one web page in a WebView, with the address from the "url" extra and the final title
 * from the "titolo" extra of the starting intent. onCreate sets the theme, requests the window
 * progress feature, inflates the layout and configures the WebView. It then calls
 * loadPageWithTitle, which normalises the address and installs a progress callback that drives the
 * title, progress bar and action bar before loading. BACK first walks page history; once there is
 * none, BACK and the up arrow both stop loading before leaving.
 */
package com.dalleren.melronia;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import config.AppConfig;

public class BrowserDirettaActivity extends AppCompatActivity {
   private WebView webView;

   private void loadPageWithTitle(String url, final String title) {
      url = url.trim();
      String fullUrl = url;
      if (!url.startsWith("http://")) {
         if (!url.startsWith("https://")) {
            fullUrl = "http://" + url;
         }
      }

      final String loadingTitle = this.getString(R.string.loading) + "...";
      // Every progress callback hides the action bar through hide(), so the bar stays hidden while
      // pages load.
      this.webView.setWebChromeClient(new WebChromeClient() {
         public void onProgressChanged(WebView view, int progress) {
            BrowserDirettaActivity.this.getSupportActionBar().hide();
            BrowserDirettaActivity.this.setTitle(loadingTitle);
            // WebView reports 0 to 100 and the window bar spans 0 to 10000, so 40 becomes 4000 and
            // 100 fills the bar.
            BrowserDirettaActivity.this.setProgress(progress * 100);
            if (progress == 100) {
               BrowserDirettaActivity.this.setTitle(title);
            }

         }
      });
      this.webView.loadUrl(fullUrl);
   }

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // setTheme only takes effect before setContentView inflates the views, so it has to stay
      // ahead of the layout.
      if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_key_night_mode", AppConfig.nightModeDefault)) {
         this.setTheme(R.style.AppTheme_Movies_Dark);
      } else {
         WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(this.getWindow(), this.getWindow().getDecorView());
         if (insetsController != null) {
            insetsController.setAppearanceLightStatusBars(true);
         }
      }

      this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
      this.setContentView(R.layout.activity_browser);
      this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      String url = this.getIntent().getExtras().get("url").toString();
      String title = this.getIntent().getExtras().get("titolo").toString();
      this.webView = this.findViewById(R.id.webView1);
      this.webView.getSettings().setJavaScriptEnabled(true);
      this.webView.getSettings().setSupportZoom(true);
      this.webView.getSettings().setBuiltInZoomControls(true);
      this.webView.getSettings().setDisplayZoomControls(false);
      // With a WebViewClient set, tapped links load in this WebView instead of being handed to
      // another app.
      this.webView.setWebViewClient(new WebViewClient());
      this.loadPageWithTitle(url, title);
   }

   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // BACK walks the WebView's history before leaving the activity.
      if (keyCode == KeyEvent.KEYCODE_BACK && this.webView.canGoBack()) {
         this.webView.goBack();
         return true;
      } else {
         // On BACK, loading stops before the base class handles the key; other keys leave it.
         if (keyCode == KeyEvent.KEYCODE_BACK && this.webView != null) {
            this.webView.stopLoading();
         }

         return super.onKeyDown(keyCode, event);
      }
   }

   /**
    * onBackPressed does not pass through onKeyDown, so the up arrow leaves the activity without
    * walking the page history that BACK uses.
    */
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled = true;
      switch (item.getItemId()) {
         case android.R.id.home:
            if (this.webView != null) {
               this.webView.stopLoading();
            }

            this.onBackPressed();
            break;
         default:
            handled = super.onOptionsItemSelected(item);
      }

      return handled;
   }

   protected void onPause() {
      super.onPause();
   }
}
