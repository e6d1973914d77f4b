/*
 * Shows the app's privacy page in a web view inside an edge-to-edge window. onCreate applies the
 * saved night-mode choice to the whole app, inflates the layout, pads its root by the system bar
 * insets and then loads the page. The Up arrow in the action bar acts as Back.
 */
package com.dalleren.melronia;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import config.AppConfig;

public class PrivacyActivity extends AppCompatActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// Drawing under the system bars is why the inset listener below must pad the root layout;
		// without it the page would sit beneath the status and navigation bars.
		androidx.core.view.WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

		// read the preferences
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(PrivacyActivity.this);

		//night mode
		boolean nightMode = sharedPref.getBoolean("pref_key_night_mode", AppConfig.nightModeDefault);
		if (nightMode) {
			// This sets the mode for the whole app, not only this screen.
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
		} else {
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
		}

		setContentView(R.layout.activity_help);

		ConstraintLayout mainLayout = findViewById(R.id.main_layout);
		ViewCompat.setOnApplyWindowInsetsListener(mainLayout, (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			// Each edge gets exactly that bar's inset, e.g. a 63 px status bar becomes 63 px of
			// top padding. The insets are returned unconsumed so child views still receive them.
			v.setPadding(systemBars.left, systemBars.top, systemBars.right,
				systemBars.bottom);
			return insets;
		});
		WebView webView = findViewById(R.id.ads_webview);
		// The language code goes in the l query parameter; lowercasing the literal leaves it as
		// "fi".
		webView.loadUrl("https://www.tvlistings.example/privacy-app.php?l=" + "fi".toLowerCase());

	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		// Only the Up arrow is handled here; every other item goes to the superclass.
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

}
