/*
 * Shows a confirm or cancel choice for a subscription and hands the answer back to the activity
 * that started it for a result. Each button sets both a result code and a boolean "result" extra
 * before finishing, so callers can read either one. The up arrow just goes back without setting a
 * result. The night-mode preference is read first because the theme has to be applied before the
 * binding inflates the layout.
 */
package com.dalleren.melronia

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import config.AppConfig
import databinding.ActivitySubscriptionBinding
import prefs.PrefsHelper

class SubscriptionActivity : AppCompatActivity() {
    private lateinit var binding: ActivitySubscriptionBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = PrefsHelper.getPrefs(this)
        val nightMode = prefs.getBoolean("pref_key_night_mode", AppConfig.nightModeDefault)
        if (nightMode) {
            setTheme(R.style.AppThemeCompatDarkActionBar)
        } else {
            val insetsController = WindowCompat.getInsetsController(window, window.decorView)
            insetsController?.setAppearanceLightStatusBars(true)
        }

        binding = ActivitySubscriptionBinding.inflate(layoutInflater)
        setContentView(binding.root)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setTitle(getString(R.string.action_subscription))

        // The companion functions have no instance of their own, so the activity is passed in
        // explicitly to set its result and finish it.
        binding.cancelButton.setOnClickListener { view ->
            cancelSubscription(this@SubscriptionActivity,view)
        }

        binding.confirmButton.setOnClickListener { view ->
            confirmSubscription(this@SubscriptionActivity,view)
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        private fun cancelSubscription(subscriptionActivity: SubscriptionActivity, view: View) {
            val resultIntent = Intent()
            // Cancel pairs RESULT_CANCELED with false and confirm pairs RESULT_OK with true, so
            // the code and the extra always agree.
            resultIntent.putExtra("result", false)
            subscriptionActivity.setResult(RESULT_CANCELED, resultIntent)
            subscriptionActivity.finish()
        }

        private fun confirmSubscription(subscriptionActivity: SubscriptionActivity,  view: View) {
            val resultIntent = Intent()
            resultIntent.putExtra("result", true)
            subscriptionActivity.setResult(RESULT_OK, resultIntent)
            subscriptionActivity.finish()
        }
    }

}
