package com.dalleren.melronia;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import config.AppConfig;

public class BrowserActivity extends AppCompatActivity {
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
      // The title shows the loading text until progress reaches 100, and then switches to the
      // given title. Every callback resets it first, so a new load shows the loading text again.
      this.webView.setWebChromeClient(new WebChromeClient() {
         public void onProgressChanged(WebView view, int progress) {
            BrowserActivity.this.setTitle(loadingTitle);
            // WebView progress runs from 0 to 100, and the window progress scale runs to 10000, so
            // 100 is scaled by 100 to 10000.
            BrowserActivity.this.setProgress(progress * 100);
            if (progress == 100) {
               BrowserActivity.this.setTitle(title);
            }

         }
      });
      this.webView.loadUrl(fullUrl);
   }

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The night-mode theme must be set before setContentView. In day mode, the insets
      // controller's setAppearanceLightStatusBars(true) is applied instead.
      if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_key_night_mode", AppConfig.nightModeDefault)) {
         this.setTheme(R.style.AppTheme_Movies_Dark);
      } else {
         WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(this.getWindow(), this.getWindow().getDecorView());
         if (insetsController != null) {
            insetsController.setAppearanceLightStatusBars(true);
         }
      }

      // requestFeature must come before setContentView, or the window throws. FEATURE_PROGRESS is
      // the window progress bar that setProgress drives.
      this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
      this.setContentView(R.layout.activity_browser);
      ActionBar actionBar = this.getSupportActionBar();
      if (actionBar != null) {
         actionBar.setDisplayHomeAsUpEnabled(true);
      }

      // The "url" and "titolo" extras are required. If either is missing, get(...) returns null
      // and toString throws.
      String url = this.getIntent().getExtras().get("url").toString();
      String title = this.getIntent().getExtras().get("titolo").toString();
      this.webView = this.findViewById(R.id.webView1);
      this.webView.getSettings().setJavaScriptEnabled(true);
      this.webView.getSettings().setSupportZoom(true);
      this.webView.getSettings().setBuiltInZoomControls(true);
      this.webView.getSettings().setDisplayZoomControls(false);
      // A plain WebViewClient keeps link navigation inside this WebView.
      this.webView.setWebViewClient(new WebViewClient());
      this.loadPageWithTitle(url, title);
   }

   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // BACK steps back through page history first, and only falls through to normal
      // handling once there is no history left.
      if (keyCode == KeyEvent.KEYCODE_BACK && this.webView.canGoBack()) {
         this.webView.goBack();
         return true;
      } else {
         // On BACK, loading is stopped before the activity handles the key, so a page still
         // loading does not keep running as the activity goes back. Other keys leave it loading.
         if (keyCode == KeyEvent.KEYCODE_BACK && this.webView != null) {
            this.webView.stopLoading();
         }

         return super.onKeyDown(keyCode, event);
      }
   }

   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled = true;
      switch (item.getItemId()) {
         // The up button stops any load and then behaves like the back action.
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
}
