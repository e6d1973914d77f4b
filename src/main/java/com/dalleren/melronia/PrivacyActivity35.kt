/*
 * Shows the app's privacy policy web page in a WebView under an action bar whose up arrow acts
 * like the back button, with the theme picked from the night-mode preference.
 */
package com.dalleren.melronia

import android.os.Bundle
import android.preference.PreferenceManager
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import config.AppConfig
import java.util.Locale

class PrivacyActivity35 : AppCompatActivity() {

    override fun onSupportNavigateUp(): Boolean {
        this.onBackPressedDispatcher.onBackPressed()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // The theme is chosen before setContentView so the layout inflates with the dark theme; in
        // light mode the status bar icons are switched to dark ones instead.
        val nightMode = prefs.getBoolean("pref_key_night_mode", AppConfig.nightModeDefault)
        if (nightMode) {
            setTheme(R.style.AppThemeCompatDarkActionBar)
        } else {
            val insetsController = WindowCompat.getInsetsController(window, window.decorView)
            insetsController?.setAppearanceLightStatusBars(true)
        }
        setContentView(R.layout.activity_privacy35)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            actionBar.setTitle(" " + getString(R.string.privacy_policy_title))
        }
        val locale = Locale.getDefault()
        // The language sent is the fixed value "fi", so the URL always ends with l=fi whatever the
        // device locale.
        val lingua = "fi"
        val language = lingua.lowercase(locale)
        val webView = findViewById<WebView>(R.id.webView1)
        webView.loadUrl("https://www.tvlistings.example/privacy-app.php?l=$language")
    }
}
