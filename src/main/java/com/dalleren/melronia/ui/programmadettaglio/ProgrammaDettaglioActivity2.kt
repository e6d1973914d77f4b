/*
 * Opens a swipeable pager of TV program details, starting at a chosen index of a ListaProgrammiTV
 * list. The start function parks the list in TvListHolder and also puts it in the intent. onCreate
 * takes the list from the holder first, which empties the holder, and falls back to the intent
 * extra when the holder is empty, such as on recreation. The screen finishes at once if the
 * channel map is not loaded or no list is found; otherwise it logs analytics and shows
 * interstitial and banner ads.
 */
package com.dalleren.melronia.ui.programmadettaglio

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.viewpager2.widget.ViewPager2
import com.dalleren.melronia.R
import com.dalleren.melronia.biz.AdManager
import com.dalleren.melronia.biz.AnalyticsTracker
import com.dalleren.melronia.biz.ChannelRepository
import com.dalleren.melronia.entities.ListaProgrammiTV
import config.AppConfig
import logging.AppLogger
import pager.DettaglioPagerAdapter
import prefs.PrefsHelper

/**
 * Shows the details of a list of TV programs in a swipeable pager.
 */
class ProgrammaDettaglioActivity2 : AppCompatActivity() {

    private lateinit var viewPager: ViewPager2

    private lateinit var adapter: DettaglioPagerAdapter
    private lateinit var adManager: AdManager

    private val activity = this

    companion object {
        fun start(
            context: Context?,
            position: Int,
            titolo: String?,
            tv: ListaProgrammiTV?
        ) {
            // A null context makes the call a no-op rather than a crash.
            if (context == null) return
            val i = Intent(context, ProgrammaDettaglioActivity2::class.java)
            i.putExtra("position", position)
            i.putExtra("dataTitolo", titolo)
            // The list goes into a process-wide holder, read first, and into the "objProgrammi"
            // extra that a recreated activity falls back to.
            i.putExtra("objProgrammi", tv as Parcelable?)
            // Each call overwrites the holder, so only the most recent list is kept.
            TvListHolder.putTvList(tv)
            context.startActivity(i)
        }
    }

    // Hands the program list over to the activity without putting it in the intent
    private enum class TvListHolder {
        /**
         * A single enum constant gives one shared instance for the whole process.
         */
        INSTANCE;

        private var tvList: ListaProgrammiTV? = null

        companion object {

            fun putTvList(list: ListaProgrammiTV?) {
                INSTANCE.tvList = list
            }

            /**
             * Clearing on read means a list is handed over at most once; a later onCreate then
             * reads the intent extra instead.
             */
            fun takeTvList(): ListaProgrammiTV? {
                val temp: ListaProgrammiTV? = INSTANCE.tvList
                INSTANCE.tvList = null
                return temp
            }

            fun hasTvList(): Boolean {
                return INSTANCE.tvList != null
            }
        }
    }

    /**
     * The dark theme is set before super.onCreate so the window and layout are created with it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        val prefs = PrefsHelper.getPrefs(this)
        val nightMode = prefs.getBoolean("pref_key_night_mode", AppConfig.nightModeDefault)
        if (nightMode) {
            setTheme(R.style.AppThemeDetailDarkNoActionBar)
        }

        super.onCreate(savedInstanceState)
        if (!nightMode) {
            val insetsController = WindowCompat.getInsetsController(window, window.decorView)
            insetsController?.setAppearanceLightStatusBars(true)
        }
        WindowCompat.setDecorFitsSystemWindows(window, true)

        adManager = AdManager()
        adManager.showInterstitial(this)

        val channelRepository = ChannelRepository.getInstance(this)
        // The channel map is checked before anything else is built; when it is null the screen
        // closes before the layout is inflated.
        if (channelRepository.getChannelMap() == null) {
            AppLogger.debug("getMapCanali()=null")
            finish()
            return
        }

        setContentView(R.layout.activity_pager_prog_dett)

        val objProgrammi: ListaProgrammiTV? = if (TvListHolder.hasTvList()) {
            TvListHolder.takeTvList()
        } else {
            intent.extras?.getParcelable("objProgrammi")
        }

        if (objProgrammi == null) {
            // Non risulta il programma TV selezionato
            finish()
            return
        }

        // With no extra, the pager opens on the first item, index 0.
        val position = intent.getIntExtra("position", 0)

        // An out-of-range position or a failed channel lookup throws here; the exception is
        // dropped so analytics never stops the screen from opening.
        try {
            AnalyticsTracker.logProgramDetail(ChannelRepository.getInstance(this).getById(objProgrammi[position].channelId).getName())
        } catch (e: Exception) {
            // ignore
        }

        viewPager = findViewById(R.id.viewPager)

        adapter = DettaglioPagerAdapter(this, objProgrammi, position, activity)
        viewPager.adapter = adapter
        // false forza subito
        viewPager.setCurrentItem(position, false)

        // The banner goes into the adView container, tagged with "programmadettaglio".
        adManager.showBanner(this, this.findViewById<LinearLayout>(R.id.adView), "programmadettaglio")

    }

    /**
     * No menu is inflated here; returning true only allows the menu to show.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // MUST return true for the menu to be displayed.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.infoAction -> {
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    public override fun onResume() {
        super.onResume()
        // Logged on every resume, so returning to this screen counts again.
        AnalyticsTracker.logMenu("programma_dettaglio", "Programma Dettaglio")

    }

    public override fun onPause() {
        super.onPause()
    }

    public override fun onStop() {
        super.onStop()
    }
}
