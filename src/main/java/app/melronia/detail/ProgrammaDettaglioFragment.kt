/*
 * Builds the detail screen for one TV programme received as a parcelable argument, filling a
 * view-bound layout with its images, channel data, texts, ratings and a row of action buttons.
 * onCreateView inflates the binding and stores the programme in programma, returning no view if
 * the channel map or the arguments are missing. onViewCreated then binds each section in turn and
 * ends with updateProgress, which chooses between a progress bar and a static time range. Header
 * and poster images come from Volley requests whose callbacks set the bitmap later, resizing the
 * view in portrait. Listeners read programma when a button is released, and the binding is valid
 * only between onCreateView and onDestroyView.
 */
package app.melronia.detail

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RectF
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Patterns
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import com.android.volley.VolleyError
import com.android.volley.toolbox.ImageRequest
import com.dalleren.melronia.BrowserActivity
import com.dalleren.melronia.CanalePalinsestoActivity
import com.dalleren.melronia.PuntateActivity
import com.dalleren.melronia.R
import com.dalleren.melronia.biz.AdManager
import com.dalleren.melronia.biz.AlarmScheduler
import com.dalleren.melronia.biz.AnalyticsTracker
import com.dalleren.melronia.biz.CalendarBiz
import com.dalleren.melronia.biz.ChannelLogoLoader
import com.dalleren.melronia.biz.ChannelNumberFormat
import com.dalleren.melronia.biz.ChannelRepository
import com.dalleren.melronia.biz.GuideUtils
import com.dalleren.melronia.biz.ImdbLinker
import com.dalleren.melronia.biz.LinkOpener
import com.dalleren.melronia.biz.LiveLinker
import com.dalleren.melronia.biz.GoogleLinker
import com.dalleren.melronia.biz.ProgramSharer
import com.dalleren.melronia.biz.ProgrammaTimeUtils
import com.dalleren.melronia.biz.RemoteConfigHelper
import com.dalleren.melronia.biz.TmdbSearchLauncher
import com.dalleren.melronia.biz.WikipediaLauncher
import com.dalleren.melronia.entities.ProgrammaTV
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import app.common.RequestManager
import config.AppConfig
import databinding.FragmentProgrammaDettaglioBinding
import logging.AppLogger
import model.ProgrammeProgress
import prefs.PrefsHelper
import java.net.MalformedURLException
import java.net.URL
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class ProgrammaDettaglioFragment : Fragment() {

    /**
     * Backing reference for the view binding; it is set in onCreateView and cleared in
     * onDestroyView so the fragment does not hold the view tree after it is torn down.
     */
    private var _binding: FragmentProgrammaDettaglioBinding? = null
    /**
     * Throws if read while _binding is null, that is before inflation or after onDestroyView; the
     * late image callbacks read it only inside try blocks.
     */
    private val binding get() = _binding!!

    /**
     * Programme shown on this screen, read from the "programmaTV" argument; the trailer, channel
     * and episode handlers read this field with !! when they run.
     */
    private var programma: ProgrammaTV? = null
    /**
     * Inline banner helper, created only when the layout has an adView and released in
     * onDestroyView.
     */
    private var adBanner: AdManager? = null
    /**
     * Request code passed along with the notification permission request.
     */
    private val requestCode = 1

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Without the channel map the channel lookups in onViewCreated cannot run, so no view is
        // created; the framework does not call onViewCreated when this returns null.
        if (ChannelRepository.getInstance(activity).channelMap == null) {
            AppLogger.warn("getMapCanali()=null")
            return null
        }

        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentProgrammaDettaglioBinding.inflate(inflater, container, false)
        val rootView: CoordinatorLayout = binding.root
        val args = arguments
        if (args != null) {
            // The key must match the one the caller used; for a missing key getParcelable returns
            // null and programma stays null.
            programma = args.getParcelable<ProgrammaTV>("programmaTV")
        } else {
            AppLogger.warn("args=null")
            // Missing arguments also yield no view, so none of the binding code below runs.
            return null
        }
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        adBanner = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // edge-to-edge: bottom bar
        activity?.window?.let {
            // With decor fitting turned off the content draws behind the status and navigation
            // bars, so the listener below must pad the scroll view itself.
            WindowCompat.setDecorFitsSystemWindows(it, false)
        }
        // Insets are delivered after layout and again on every change such as rotation, so the
        // padding is recomputed from the current bars each time.
        ViewCompat.setOnApplyWindowInsetsListener(view.findViewById<NestedScrollView>(R.id.scrollView)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Same first test as loadHeaderImage: when no header can be shown the scroll view is
            // pushed below the status bar, otherwise the existing top padding is kept and only the
            // bottom inset is added.
            if (programma!!.imageLink.isEmpty() || !RemoteConfigHelper.isLogoEnabled()) {
                v.setPadding(v.paddingLeft, systemBars.top, v.paddingRight, systemBars.bottom)
            } else {
                v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, systemBars.bottom)
            }
            // Returning the insets unconsumed lets the scroll view's children receive them as
            // well.
            insets
        }

        (activity as? AppCompatActivity)?.setSupportActionBar(binding.toolbar)
        // An empty title keeps the activity label out of the toolbar.
        binding.toolbar.title = ""

        run {
            // The adView field is nullable in the binding, so the banner is set up only in layouts
            // that contain that view.
            if (binding.adView != null) {
                adBanner = AdManager()
                adBanner!!.showInlineBanner(activity, binding.adView as LinearLayout)
            }
        }

        val programma1 = programma
        val imageView = binding.immagine
        val appbar = binding.appbarlayout
        val toolbarHeader = binding.collapstoolbarlayout
        // Runs synchronously up to the image request and may set the app bar to GONE right here;
        // the trailer block below reads that visibility, so this call must stay before it.
        loadHeaderImage(programma1!!, imageView, appbar, toolbarHeader)
        run {
            val url = programma1.posterLink
            // The poster is shown only when a link exists and logos are enabled; a failed poster
            // load leaves the view as laid out.
            if (url != null && RemoteConfigHelper.isLogoEnabled()) {
                val imageView = binding.locandina
                loadPoster(url, imageView)
            } else {
                binding.locandina.visibility = View.GONE
            }
        }

        // gestione trailer / play trailer
        run {
            val trailerUrl = programma1.trailerLink
            // A null or empty trailer link hides both play controls, so neither listener can be
            // reached without a link.
            if (trailerUrl == null || trailerUrl.isEmpty()) {
                binding.triangle.visibility = View.GONE
                binding.btPlay.visibility = View.GONE
            } else {
                binding.triangle.setOnClickListener { playTrailer(it) }
                binding.btPlay.setOnClickListener { playTrailerButton(it) }
                // play button is only visible when there is no header image
                run {
                    // This sees only the visibility set synchronously by loadHeaderImage; a later
                    // image error collapses the header height but leaves this visibility
                    // unchanged.
                    if (binding.appbarlayout.visibility != View.GONE) {
                        binding.btPlay.visibility = View.GONE
                    }
                }
            }
        }

        val channelRepository = ChannelRepository.getInstance(activity)
        // The programme's channel id must resolve in the repository; the result is used directly
        // here and is looked up again below for the number and the live URL.
        val ch = channelRepository.getById(programma1.channelId)
        binding.channelName.text = ch.name
        // The underline marks the name as tappable; the tap opens the same channel schedule as the
        // logo.
        binding.channelName.paintFlags = binding.channelName.paintFlags or
                Paint.UNDERLINE_TEXT_FLAG

        binding.channelName.setOnClickListener { openChannelFromTitle(it) }

        // set channel image
        val nightMode = PrefsHelper.getPrefs(requireContext()).getBoolean(
                "pref_key_night_mode",
                AppConfig.nightModeDefault
        )
        // The loader receives the night-mode preference read just above, which falls back to
        // AppConfig.nightModeDefault when unset.
        if (RemoteConfigHelper.isLogoEnabled()) {
            val logoLoader = ChannelLogoLoader(context, nightMode)
            binding.channelLogo.visibility = View.VISIBLE
            logoLoader.showIcon(binding.channelLogo, programma1.channelId)
            binding.channelLogo.setOnClickListener { openChannel(it) }
        } else {
            binding.channelLogo.visibility = View.GONE
        }

        // display channels number
        run {
            // The number appears only when the remote flag is on and the formatter returns a
            // non-empty value; a formatted "5", for example, is shown as "(5)".
            if (!RemoteConfigHelper.isLcnEnabled()) {
                binding.channelNumber.visibility = View.GONE
            } else {
                val channelNumber = ChannelNumberFormat.formatChannelNumber(
                        ChannelRepository.getInstance(activity).getById(programma1.channelId)
                )

                if (channelNumber.isEmpty()) {
                    binding.channelNumber.visibility = View.GONE
                } else {
                    binding.channelNumber.text = "($channelNumber)"
                }
            }
        }

        // set program title
        binding.programTitle.text = programma1.title

        run {
            // kind is a one-character code; only 'v', 'g' and 'r' get an icon with a matching
            // accessibility description, and a space or any other character hides the icon.
            when (programma1.kind) {
                'v' -> {
                    binding.logo.setImageResource(R.drawable.ic_history)
                    binding.logo.visibility = View.VISIBLE
                    binding.logo.contentDescription = getString(R.string.stream)
                }

                'g' -> {
                    binding.logo.setImageResource(R.drawable.ic_emoji_people) //bambini
                    binding.logo.visibility = View.VISIBLE
                    binding.logo.contentDescription = getString(R.string.bambini)
                }

                'r' -> {
                    binding.logo.setImageResource(R.drawable.ic_replay)
                    binding.logo.visibility = View.VISIBLE
                    binding.logo.contentDescription = getString(R.string.replica)
                }

                ' ' -> binding.logo.visibility = View.GONE
                else -> binding.logo.visibility = View.GONE
            }
        }

        // channel code and program category
        run {
            // The view is hidden only when both parts are empty; trim drops the joining space when
            // one part is empty, so type "" with category "Film" shows "Film".
            if (programma1.programType == "" && programma1.category == "") {
                binding.category.visibility = View.GONE
            } else {
                binding.category.text = (programma1.programType + " " + programma1.category).trim()
            }
        }

        // set program day

        val originalFormat = SimpleDateFormat("yyyy-MM-dd")
        // The date must be in yyyy-MM-dd form; if parsing fails, str keeps its empty start value
        // and the day label is left blank.
        var date: Date?
        var str: String? = ""

        try {
            date = originalFormat.parse(programma1.date)
            str = ProgrammaTimeUtils.formatDayName(date)
        } catch (e: ParseException) {
        }

        // updateProgress later decides whether this label stays visible: it hides the day while
        // the progress bar is shown.
        binding.programDay.text = str

        // rating
        run {
            // A rating of exactly 0 means none; any other value widens the category view and shows
            // the star bar.
            if (programma1.rating == 0f) {
                binding.ratingBar.visibility = View.GONE
            } else {
                run {
                    var density = requireContext().resources.displayMetrics.density
                    // Converts 200 dp to pixels with rounding, e.g. density 2.75 gives 550 + 0.5 =
                    // 550.5, truncated to 550.
                    var width = (200 * density + 0.5f).toInt()
                    binding.category.layoutParams.width = width
                }
                var ratingBar = binding.ratingBar
                ratingBar.rating = programma1.rating
                binding.ratingBar.visibility = View.VISIBLE
            }
        }


        // Both -1 and 0 hide the score; any other value is shown through Float.toString, so 7.5f
        // becomes "7.5".
        if (programma1.imdbRating == -1f || programma1.imdbRating == 0.0f) binding.voto.visibility =
            View.GONE else binding.voto.text = programma1.imdbRating.toString()

        // program description
        run {
            var description = programma1.description
            // replace \n with newline
            var re = Regex("\\\\n")
            description = re.replace(description, "\\\n")
            binding.description.text = description
        }

        // set cast, genre, director

        var text: String? = ""
        // Each credit is added only when non-null and non-empty, and a separator goes in front
        // only when text already has content, so the block never starts with a break.
        if (programma1.cast != null && programma1.cast != "") {
            if (text != "") text += "<br>"
            text += "<b>" + getString(R.string.str_cast) + ":</b> " + programma1.cast
        }
        // Genre is joined with a space rather than a break, so cast and genre share one line, e.g.
        // "<b>L1:</b> A <b>L2:</b> B", where the labels come from string resources.
        if (programma1.genre != null && programma1.genre != "") {
            if (text != "") text += " "
            text += "<b>" + getString(R.string.str_genre) + ":</b> " + programma1.genre
        }

        // A year of 0 counts as unknown and is left out.
        if (programma1.year != 0) {
            if (text != "") text += "<br>"
            text += "<b>" + getString(R.string.anno) + ":</b> " + programma1.year
        }

        if (programma1.director != null && programma1.director != "") {
            if (text != "") text += "<br>"
            text += "<b>" + getString(R.string.str_director) + ":</b> " + programma1.director
        }

        if (programma1.country != null && programma1.country != "") {
            if (text != "") text += "<br>"
            text += "<b>" + getString(R.string.str_country) + ":</b> " + programma1.country
        }

        if (programma1.originalTitles != null && programma1.originalTitles != "") {
            if (text != "") text += "<br>"
            // Original titles are stored pipe-separated and shown comma-separated, so "A|B"
            // becomes "A, B".
            text += "<b>" + getString(R.string.loriginale) + ":</b> " + programma1.originalTitles!!.replace("|", ", ")
        }

        if (text != "") {
            // The legacy HTML mode renders <b> and <br>.
            binding.castGenreDirector.text = HtmlCompat.fromHtml(text!!, HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
            // With no credits at all the whole block is hidden.
            binding.castGenreDirector.visibility = View.GONE
        }

        // add weblink if present
        run {
            // Sets the link text and click handler, or hides the view; see bindWebLink.
            bindWebLink(programma1, binding.link)
        }

        // puntate
        run {
            // The episodes button appears only for a positive episode count. The episode id is read from
            // programma when the button is released.
            if (programma1.episodeCount > 0) {
                binding.btPuntate.visibility = View.VISIBLE
                // On DOWN the button is tinted translucent black, on UP the action runs and the
                // tint is removed, and on CANCEL only the tint is removed; returning true consumes
                // every event, so no click listener fires. The action buttons below follow the
                // same pattern.
                binding.btPuntate.setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(v: View, event: MotionEvent): Boolean {
                        when (event.action) {
                            MotionEvent.ACTION_DOWN                       -> {
                                v.background.setColorFilter(
                                    0x77000000,
                                    PorterDuff.Mode.SRC_ATOP
                                )
                                v.invalidate()
                            }

                            MotionEvent.ACTION_UP                         -> {
                                // Only episodeId is passed to the episodes screen.
                                val intent = Intent(activity, PuntateActivity::class.java)
                                val currentProgramma = programma!!
                                intent.putExtra(
                                    "idPuntate",
                                    currentProgramma.episodeId
                                )
                                startActivity(intent)
                                v.background.clearColorFilter()
                                v.invalidate()
                            }

                            MotionEvent.ACTION_CANCEL -> {
                                v.background.clearColorFilter()
                                v.invalidate()
                            }
                        }
                        return true
                    }
                })
            } else {
                binding.btPuntate.visibility = View.GONE
            }
        }

        val tmdbInsteadOfImdb = "it".equals("fi", ignoreCase = true) || "uk".equals("fi", ignoreCase = true)

        // tasto Imdb
        run {
            if (!tmdbInsteadOfImdb) {
                binding.btImdb.visibility = View.VISIBLE
                binding.imdbCaption.visibility = View.VISIBLE
            } else {
                binding.btTmdb.visibility = View.VISIBLE
                binding.btFenni.visibility = View.VISIBLE
            }
        }

        // tasto Agregg.to Calendario
        binding.btDiaryWhite.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN                       -> {
                        v.background.setColorFilter(
                            0x77000000,
                            PorterDuff.Mode.SRC_ATOP
                        )
                        v.invalidate()
                    }

                    MotionEvent.ACTION_UP                         -> {
                        // The whole programme is handed to CalendarBiz, which decides what goes
                        // into the entry.
                        CalendarBiz.addToCalendar(activity, programma)
                        AnalyticsTracker.logAction("aggiungi_a_calendario", "Aggiungi a Calendario")
                        v.background.clearColorFilter()
                        v.invalidate()
                    }

                    MotionEvent.ACTION_CANCEL -> {
                        v.background.clearColorFilter()
                        v.invalidate()
                    }
                }
                return true
            }
        })

        // bottone di condivisione
        binding.share.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN                       -> {

                        v.background.setColorFilter(
                            0x77000000,
                            PorterDuff.Mode.SRC_ATOP
                        )
                        v.invalidate()
                    }

                    MotionEvent.ACTION_UP                         -> {
                        ProgramSharer.shareProgram(activity, programma)
                        // Each action and its analytics event happen only on UP, so a cancelled
                        // press records nothing.
                        AnalyticsTracker.logShare("share", "share_programma_dettaglio")

                        v.background.clearColorFilter()
                        v.invalidate()
                    }

                    MotionEvent.ACTION_CANCEL -> {
                        v.background.clearColorFilter()
                        v.invalidate()
                    }
                }
                return true
            }
        })

        // button Wikipedia

        binding.btWiki.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN                       -> {
                        v.background.setColorFilter(
                            0x77000000,
                            PorterDuff.Mode.SRC_ATOP
                        )
                        v.invalidate()
                    }

                    MotionEvent.ACTION_UP                         -> {
                        // Opens a Wikipedia lookup for the current programme.
                        WikipediaLauncher.openWikipedia(activity, programma)
                        AnalyticsTracker.logLink("link_wikipedia", "Link Wikipedia")
                        v.background.clearColorFilter()
                        v.invalidate()
                    }

                    MotionEvent.ACTION_CANCEL -> {
                        v.background.clearColorFilter()
                        v.invalidate()
                    }
                }
                return true
            }
        })

        // button IMDB
        binding.btImdb.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN                       -> {

                        v.background.setColorFilter(
                            0x77000000,
                            PorterDuff.Mode.SRC_ATOP
                        )
                        v.invalidate()
                    }

                    MotionEvent.ACTION_UP                         -> {
                        // Opens the IMDb page for the current programme.
                        ImdbLinker.openImdb(activity, programma)
                        AnalyticsTracker.logLink("link_imdb", "Link IMDB")
                        v.background.clearColorFilter()
                        v.invalidate()
                    }

                    MotionEvent.ACTION_CANCEL -> {
                        v.background.clearColorFilter()
                        v.invalidate()
                    }
                }
                return true
            }
        })

        // button TMDB
        binding.btTmdb.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN                       -> {
                        v.background.setColorFilter(
                            0x77000000,
                            PorterDuff.Mode.SRC_ATOP
                        )
                        v.invalidate()
                    }

                    MotionEvent.ACTION_UP                         -> {
                        // run tmdb
                        TmdbSearchLauncher.openTmdbSearch(activity, programma)
                        AnalyticsTracker.logLink("link_tmdb", "Link TMDB")
                        v.background.clearColorFilter()
                        v.invalidate()
                    }

                    MotionEvent.ACTION_CANCEL -> {
                        v.background.clearColorFilter()
                        v.invalidate()
                    }
                }
                return true
            }
        })

        // button My Movies / Google
        run {
            // A non-empty mymoviesLink makes this a link button; otherwise the same view becomes a
            // Google web search for the programme. Both branches set the background, the
            // description and the listener, so nothing is carried over from the layout.
            if (programma1.mymoviesLink != null && programma1.mymoviesLink!!.isNotEmpty()) {
                binding.btMymovies.setBackgroundResource(R.drawable.logo_fanarttv)
                binding.btMymovies.contentDescription = "my movies"
                binding.btMymovies.setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(v: View, event: MotionEvent): Boolean {
                        when (event.action) {
                            MotionEvent.ACTION_DOWN                       -> {
                                v.background.setColorFilter(
                                    0x77000000,
                                    PorterDuff.Mode.SRC_ATOP
                                )
                                v.invalidate()
                            }

                            MotionEvent.ACTION_UP                         -> {
                                // LinkOpener receives the whole programme rather than the
                                // mymoviesLink string checked above.
                                LinkOpener.openLink(activity, programma)
                                AnalyticsTracker.logLink("link_mymovies", "Link MyMovies")
                                v.background.clearColorFilter()
                                v.invalidate()
                            }

                            MotionEvent.ACTION_CANCEL -> {
                                v.background.clearColorFilter()
                                v.invalidate()
                            }
                        }
                        return true
                    }
                })
            } else {
                // link to google search
                binding.btMymovies.setBackgroundResource(R.drawable.ic_google)
                binding.btMymovies.contentDescription = getString(R.string.googleDescrizione)
                binding.btMymovies.setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(v: View, event: MotionEvent): Boolean {
                        when (event.action) {
                            MotionEvent.ACTION_DOWN                       -> {
                                v.background.setColorFilter(
                                    0x77000000,
                                    PorterDuff.Mode.SRC_ATOP
                                )
                                v.invalidate()
                            }

                            MotionEvent.ACTION_UP                         -> {
                                GoogleLinker.openWebSearch(activity, programma)
                                AnalyticsTracker.logLink("link_google", "Link Google")
                                v.background.clearColorFilter()
                                v.invalidate()
                            }

                            MotionEvent.ACTION_CANCEL -> {
                                v.background.clearColorFilter()
                                v.invalidate()
                            }
                        }
                        return true
                    }
                })
            }
        }

        // button set notification
        run {
            binding.btTime.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN                       -> {
                            v.background.setColorFilter(
                                0x77000000,
                                PorterDuff.Mode.SRC_ATOP
                            )
                            v.invalidate()
                        }

                        MotionEvent.ACTION_UP                         -> {
                            // requestPermissions returns at once and the user answers later, so on
                            // Android 13 and above the alarm is scheduled and the toast shown
                            // without waiting for the answer.
                            requestPermission()
                            AlarmScheduler(activity).schedule(programma, true)
                            Toast.makeText(activity, getString(R.string.impostatanotifica), Toast.LENGTH_SHORT).show()
                            AnalyticsTracker.logAction("impostata_notifica", "Impostata notifica")
                            v.background.clearColorFilter()
                            v.invalidate()
                        }

                        MotionEvent.ACTION_CANCEL -> {
                            v.background.clearColorFilter()
                            v.invalidate()
                        }
                    }
                    return true
                }
            })
        }

        // Read once and shared by both live buttons; an empty URL hides them.
        val liveUrl = ChannelRepository.getInstance(activity).getById(programma1.channelId).liveUrl

        // button Live
        run {
            val url = liveUrl
            // An empty live URL hides the live button together with the albero view.
            if (url.isEmpty()) {
                binding.btLive.visibility = View.GONE
                binding.albero.visibility = View.GONE
            } else {
                binding.btLive.visibility = View.VISIBLE
                binding.btLive.setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(v: View, event: MotionEvent): Boolean {
                        when (event.action) {
                            MotionEvent.ACTION_DOWN                       -> {
                                v.background.setColorFilter(
                                    0x77000000,
                                    PorterDuff.Mode.SRC_ATOP
                                )
                                v.invalidate()
                            }

                            MotionEvent.ACTION_UP                         -> {
                                LiveLinker.openUrl(activity, url)
                                AnalyticsTracker.logLink("link_live", "Link Live")
                                v.background.clearColorFilter()
                                v.invalidate()
                            }

                            MotionEvent.ACTION_CANCEL -> {
                                v.background.clearColorFilter()
                                v.invalidate()
                            }
                        }
                        return true
                    }
                })
            }
        }

        // button Play Live
        run {
            val url = liveUrl
            run {
                if (url.isEmpty()) {
                    // updateProgress runs after this block and hides buttonLive whenever there is
                    // no current progress, overriding the VISIBLE set here.
                    binding.buttonLive.visibility = View.GONE
                } else {
                    binding.buttonLive.visibility = View.VISIBLE
                    binding.buttonLive.setOnTouchListener(object : View.OnTouchListener {
                        override fun onTouch(v: View, event: MotionEvent): Boolean {
                            when (event.action) {
                                MotionEvent.ACTION_DOWN                       -> {
                                    v.background.setColorFilter(
                                        0x77000000,
                                        PorterDuff.Mode.SRC_ATOP
                                    )
                                    v.invalidate()
                                }

                                MotionEvent.ACTION_UP                         -> {
                                    LiveLinker.openUrl(activity, url)
                                    AnalyticsTracker.logLink("button_live", "Button Live")
                                    v.background.clearColorFilter()
                                    v.invalidate()
                                }

                                MotionEvent.ACTION_CANCEL -> {
                                    v.background.clearColorFilter()
                                    v.invalidate()
                                }
                            }
                            return true
                        }
                    })
                }
            }
        }
        // aggiorno progress
        updateProgress(programma1)

    }

    /**
     * Asks for POST_NOTIFICATIONS only on API 33 and above, and only when it is not yet granted;
     * older versions have no runtime permission for notifications.
     */
    private fun requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                    requireActivity(), arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                    requestCode
                )
            }
        }
    }

    /**
     * Starts a view intent for the URL in a new task; the system picks the app that handles it.
     */
    private fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.setData(Uri.parse(url))
        startActivity(intent)
    }

    /**
     * Handler for the logo tap; openChannelFromTitle below starts the same intent for the tap on
     * the channel name.
     */
    private fun openChannel(view: View) {
        val intent = Intent(activity, CanalePalinsestoActivity::class.java)
        // The channel id is the same key used for channel lookups above.
        intent.putExtra("idCanale", programma!!.channelId)
        startActivity(intent)
    }

    private fun openChannelFromTitle(view: View) {
        val intent = Intent(activity, CanalePalinsestoActivity::class.java)
        intent.putExtra("idCanale", programma!!.channelId)
        startActivity(intent)
    }

    /**
     * Handlers for the trailer triangle and the play button; both open trailerLink through
     * openUrl, and they are attached only when that link is non-empty.
     */
    private fun playTrailer(view: View) {
        openUrl(programma!!.trailerLink)
    }

    private fun playTrailerButton(view: View) {
        openUrl(programma!!.trailerLink)
    }

    /**
     * Start and end are parsed as date plus time in yyyy-MM-dd HH:mm; the current time is
     * formatted and parsed back with the same pattern, so it is cut to the minute like the
     * programme times.
     */
    private fun updateProgress(tv: ProgrammaTV) {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val now = Calendar.getInstance()
        try {
            val start = format.parse(tv.date + " " + tv.startTime)
            val end = format.parse(tv.endDate + " " + tv.endTime)
            val current = format.parse(format.format(now.time))
            val progress: ProgrammeProgress? = ProgrammaTimeUtils.computeProgress(start, end, current)
            // No progress: show "start - end" text and the day, and hide the bar, its two time
            // labels and the live play button.
            if (progress == null) {
                binding.progressBar.visibility = View.GONE
                binding.insteadProgress.visibility = View.VISIBLE
                binding.insteadProgress.text = GuideUtils.formatTime(tv.startTime, activity) + " - " + GuideUtils.formatTime(tv.endTime, activity)
                binding.beginTime.visibility = View.GONE
                binding.endTime.visibility = View.GONE
                binding.programDay.visibility = View.VISIBLE
                binding.buttonLive.visibility = View.GONE
                return
            }
            // The bar uses total as its maximum and elapsed as its position, in whatever unit
            // computeProgress returns.
            binding.progressBar.max = progress.total
            binding.progressBar.progress = progress.elapsed
            try {
                // Percentage for accessibility, e.g. elapsed 30 of total 120 gives 0.25 * 100 =
                // 25, read as "25 %".
                val progress100 = Math.round(progress.elapsed.toFloat() / progress.total * 100)
                binding.progressBar.contentDescription = "$progress100 %"
            } catch (e: Exception) {
                // the content description is optional
            }
            binding.progressBar.visibility = View.VISIBLE
            binding.insteadProgress.visibility = View.GONE
            binding.beginTime.text = GuideUtils.formatTime(tv.startTime, activity)
            binding.endTime.text = GuideUtils.formatTime(tv.endTime, activity)
            binding.beginTime.visibility = View.VISIBLE
            binding.endTime.visibility = View.VISIBLE
            binding.programDay.visibility = View.GONE
        } catch (e: ParseException) {
            if (AppConfig.debug) AppLogger.tag("ProgrDettPageFragment").log(e.message)
        }
    }

    private fun bindWebLink(tv: ProgrammaTV, linkView: TextView) {
        // An empty link hides the view; the link must carry its scheme, since URL rejects text
        // without one and the view is then hidden as well.
        if (tv.webLink.isEmpty()) {
            linkView.visibility = View.GONE
            return
        }
        val link: String = tv.webLink
        try {
            val url = URL(link)
            // Long paths get a generic label; a path of up to 15 characters follows the host, so
            // host h with path "/serie" shows "h/serie", while "/" or an empty path shows only the
            // host.
            val linkText: String = if (url.path.length > 15) {
                getString(R.string.linkWeb)
            } else {
                url.host + (if (url.path != "/") url.path else "")
            }

            linkView.text = linkText
            linkView.paintFlags = linkView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            // The listener captures the parsed URL, so the tap opens exactly the address that was
            // checked here.
            linkView.setOnClickListener { openWebLink(url, tv, it) }
        } catch (e: MalformedURLException) {
            linkView.visibility = View.GONE
            if (AppConfig.debug) e.printStackTrace()
        }
    }

    /**
     * Builds one view intent; when the internal-browser preference is on, setClass makes it an
     * explicit intent for BrowserActivity with the Uri and the title as extras, otherwise the
     * system picks a handler.
     */
    private fun openWebLink(url: URL, tv: ProgrammaTV, view: View) {
        val internal = PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("pref_key_use_internal_browser", AppConfig.defaultUseInternalBrowser)
        val link = url.toString()
        val intent = Intent(Intent.ACTION_VIEW)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.setData(Uri.parse(link))
        if (internal) intent.setClass(requireActivity(), BrowserActivity::class.java).putExtra("url", Uri.parse(link)).putExtra("titolo", tv.title)
        // Any failure to start, such as no matching activity, is logged and the tap does nothing.
        try {
            requireActivity().startActivity(intent)
        } catch (e: Exception) {
            AppLogger.warn("Exception: %s", e.message)
        }
    }

    /**
     * Decides whether the app bar is shown at all before any request is made: an empty link or
     * disabled logos hide it, then the download preference, then URL validity.
     */
    private fun loadHeaderImage(tv: ProgrammaTV, imageView: ImageView, appbar: AppBarLayout, toolbarLayout: CollapsingToolbarLayout) {
        // check if there's no image
        run {
            if (tv.imageLink.isEmpty() || !RemoteConfigHelper.isLogoEnabled()) {
                appbar.visibility = View.GONE
                return
            }
        }
        // images are downloaded only when the pref_download_immagini option allows it
        run {
            val active = PrefsHelper.getPrefs(requireActivity()).getString(
                    "pref_download_immagini",
                    AppConfig.defaultDownloadImages
            )
            // "wifi" needs a Wi-Fi connection; any other value allows loading only if it is
            // sempre, always, immer or siempre and a network is connected, and every remaining
            // value blocks.
            val block =
                if (active.equals("wifi", ignoreCase = true)) !GuideUtils.isWifiConnected(activity)
                else (!active.equals("sempre", ignoreCase = true) && !active.equals("always", ignoreCase = true) && !active.equals("immer", ignoreCase = true) && !active.equals("siempre", ignoreCase = true)) || !GuideUtils.isNetworkConnected(activity)
            if (block) {
                appbar.visibility = View.GONE
                return
            }
        }

        var url: String = tv.imageLink
        if (!(url.lowercase(Locale.ROOT).startsWith("http://") || url.lowercase(Locale.ROOT).startsWith("https://"))) url =
            "http://$url"
        if (Patterns.WEB_URL.matcher(url).matches()) {
            loadImage(url, imageView, appbar)
        } else {
            appbar.visibility = View.GONE
        }
    }

    /**
     * Width and height 0 ask Volley for the full-size bitmap, and RGB_565 uses two bytes per pixel
     * with no alpha; the poster and header requests share one tag.
     */
    private fun loadPoster(url: String, imageView: ImageView) {
        val tag = "imgProgDett"
        val imgRequest = ImageRequest(
                url,
                { bitmap: Bitmap -> fitBitmap(imageView, bitmap) },
                0,
                0,
                null,
                Bitmap.Config.RGB_565,
                { volleyError: VolleyError -> onPosterError(volleyError) })
        // The request goes into the app's shared queue under the imgProgDett tag.
        RequestManager.getInstance(context).addRequest(imgRequest, tag)
    }

    private fun loadImage(url: String, imageView: ImageView, appbar: AppBarLayout) {
        val tag = "imgProgDett"
        // Retrieves an image specified by the URL, displays it in the UI.
        binding.collapstoolbarlayout.getLayoutParams().height = 0
        val imgRequest = ImageRequest(
                url,
                { bitmap: Bitmap -> applyLoadedImage(appbar, imageView, bitmap) },
                0,  // max width
                0,  // max height
                null,
                Bitmap.Config.RGB_565,
                { volleyError: VolleyError -> onImageError(volleyError) })
        RequestManager.getInstance(context).addRequest(imgRequest, tag)
    }

    /**
     * Header success callback; Volley runs it on the main thread, possibly after the view is gone,
     * in which case reading binding throws and the catch hides the header.
     */
    private fun applyLoadedImage(appbar: AppBarLayout, imageView: ImageView, bitmap: Bitmap) {
        try {
            binding.collapstoolbarlayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT
            appbar.invalidate()
            // Only portrait resizes the view; in landscape the bitmap is set with the layout's own
            // scale type.
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // adatta immagine a parte superiore
                val matrix = imageView.imageMatrix
                // Height that keeps the bitmap's aspect ratio at the view's width, e.g. an 800x450
                // bitmap in a 1080 px wide view gives 450 * 1.35 = 607.5, truncated to 607 for the
                // layout height.
                val dstHeight = bitmap.height * (imageView.width / bitmap.width.toFloat())
                val src = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
                val dst =
                    RectF(0f, 0f, imageView.width.toFloat(), dstHeight)
                //we now have the destination rectangle, so set the scale type...
                matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER)
                // src and dst have the same aspect ratio, so CENTER scales the bitmap to fill the
                // width exactly, and the MATRIX scale type makes the view use this matrix.
                imageView.imageMatrix = matrix
                imageView.scaleType = ImageView.ScaleType.MATRIX

                val layoutparams = imageView.layoutParams
                layoutparams.height = dstHeight.toInt()
            }
            imageView.setImageBitmap(bitmap)
        } catch (ex: Exception) {
            AppLogger.tag("image").log(ex.message)
            hideHeaderImage()
        }
    }

    private fun onImageError(volleyError: VolleyError) {
        // on load error hide the header image
        hideHeaderImage()
    }

    /**
     * Same fitting as applyLoadedImage, applied to the poster view; it leaves the header layout
     * alone, and errors are only logged.
     */
    private fun fitBitmap(imageView: ImageView, bitmap: Bitmap) {
        try {
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // adatta immagine a parte superiore
                val matrix = imageView.imageMatrix
                val dstHeight = bitmap.height * (imageView.width / bitmap.width.toFloat())
                val src = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
                val dst =
                    RectF(0f, 0f, imageView.width.toFloat(), dstHeight)
                //we now have the destination rectangle, so set the scale type...
                matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER)
                imageView.imageMatrix = matrix
                imageView.scaleType = ImageView.ScaleType.MATRIX

                val layoutparams = imageView.layoutParams
                layoutparams.height = dstHeight.toInt()
            }
            imageView.setImageBitmap(bitmap)
        } catch (ex: Exception) {
            AppLogger.tag("image").log(ex.message)
        }
    }

    /**
     * Collapses the header to zero height rather than setting GONE, so the app bar stays in the
     * layout; setLayoutParams asks for a new layout pass.
     */
    private fun hideHeaderImage() {
        try {
            val lp: ViewGroup.LayoutParams = binding.collapstoolbarlayout.getLayoutParams()
            lp.height = 0
            binding.collapstoolbarlayout.setLayoutParams(lp)
        } catch (ex: Exception) {
            AppLogger.warn(ex.message)
        }
    }

    /**
     * A poster failure leaves the poster view as it is.
     */
    private fun onPosterError(volleyError: VolleyError) {
        // empty
    }
}
