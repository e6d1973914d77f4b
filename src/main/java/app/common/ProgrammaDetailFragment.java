/*
 * Shows the details of one TV programme in a pager page. The programme arrives as a parcelable
 * argument and is stored in a field. Its channel is looked up in ChannelRepository to fill the
 * header, the channel number and the live links. onCreateView then fills the text, category icon,
 * rating and description, and builds the site link and a row of touch-driven buttons. Those
 * buttons add a calendar event, share, open searches or links, set a notification or open the live
 * stream. The logo is fetched with Volley only when remote config, user preference and
 * connectivity allow. The time bar is set up last. An inline ad banner, when the layout has a slot
 * for it, follows the fragment's pause, resume and destroy calls.
 */
package app.common;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.dalleren.melronia.AppController;
import com.dalleren.melronia.BrowserActivity;
import com.dalleren.melronia.CanalePalinsestoActivity;
import com.dalleren.melronia.PuntateActivity;
import com.dalleren.melronia.R;
import com.dalleren.melronia.biz.AdManager;
import com.dalleren.melronia.biz.AlarmScheduler;
import com.dalleren.melronia.biz.AnalyticsTracker;
import com.dalleren.melronia.biz.CalendarBiz;
import com.dalleren.melronia.biz.ChannelNumberFormat;
import com.dalleren.melronia.biz.ChannelRepository;
import com.dalleren.melronia.biz.GuideUtils;
import com.dalleren.melronia.biz.GoogleLinker;
import com.dalleren.melronia.biz.ImdbLinker;
import com.dalleren.melronia.biz.LinkOpener;
import com.dalleren.melronia.biz.LiveLinker;
import com.dalleren.melronia.biz.ProgramSharer;
import com.dalleren.melronia.biz.ProgrammaTimeUtils;
import com.dalleren.melronia.biz.RemoteConfigHelper;
import com.dalleren.melronia.biz.WikipediaLauncher;
import com.dalleren.melronia.entities.ProgrammaTV;

import config.AppConfig;
import model.ProgrammeProgress;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class ProgrammaDetailFragment extends Fragment {

    /**
     * Set from the "programmaTV" argument in onCreateView; every touch listener reads this field
     * when the touch arrives, not when the listener is built.
     */
    private ProgrammaTV programma;
    /**
     * Stays null when the layout has no banner_layout view, so each lifecycle callback below
     * checks for null before using it.
     */
    private AdManager adBanner;

    /**
     * The image URL is read from getImageLink(); an empty value or disabled remote flag
     * hides the view before any preference or network check.
     */
    private void loadImage(ProgrammaTV programmaTV, final ImageView imageView) {
        if ((programmaTV.getImageLink().isEmpty()) || (!RemoteConfigHelper.isLogoEnabled())) {
            imageView.setVisibility(View.GONE);
            return;
        }

        // setup delle immagini solo su WIFI (o come indicato nelle impostazioni)
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Only "wifi" (which then needs a Wi-Fi connection) and four listed words (which need any
        // network connection) can enable the download; any other stored value, including an
        // unknown one, leaves downloadAbilita false and hides the view.
        String downloadImmagini = sharedPref.getString("pref_download_immagini", AppConfig.defaultDownloadImages);
        boolean downloadAbilita = false;
        if(downloadImmagini.equalsIgnoreCase("wifi")){
            if(GuideUtils.isWifiConnected(getActivity()))
                downloadAbilita=true;
        }
        else
            if(downloadImmagini.equalsIgnoreCase("sempre") ||
               downloadImmagini.equalsIgnoreCase("always") ||
               downloadImmagini.equalsIgnoreCase("immer") ||
               downloadImmagini.equalsIgnoreCase("siempre") ){
                if(GuideUtils.isNetworkConnected(getActivity()))
                    downloadAbilita=true;
            }
        //se il download delle immagini non è abilitato fa uscire
        if (!downloadAbilita) {
            imageView.setVisibility(View.GONE);
            return;
        }

        String url = programmaTV.getImageLink();
        if(!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://"))
            url="http://" + url;
        url=GuideUtils.toHttps(url);

        // The URL is checked against the Android WEB_URL pattern before any request is queued; a
        // non-matching string hides the view and sends nothing.
        if (!Patterns.WEB_URL.matcher(url).matches()) {
            imageView.setVisibility(View.GONE);
            return;
        }

        // Passing 0 for max width and height asks Volley for the bitmap at full size, without
        // downscaling. RGB_565 decodes at two bytes per pixel with no alpha channel, which halves
        // memory against ARGB_8888.
        ImageRequest imgRequest = new ImageRequest(url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response)
                    {
                        showBitmap(response);
                    }
                    // In portrait the bitmap is scaled to the view's current width with its aspect
                    // ratio kept. For example, a 400x200 bitmap in an 800-pixel-wide view gives
                    // scale 2.0 and newHeight 400, and the view's layout height becomes 400. In
                    // landscape the bitmap is set unchanged.
                    public void showBitmap(Bitmap bitmap) {
                        try {
                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                int originalWidth = bitmap.getWidth();
                                int originalHeight = bitmap.getHeight();
                                float newWidth = imageView.getWidth();
                                float scale = newWidth / originalWidth;
                                float newHeight = originalHeight * scale;
                                android.graphics.Matrix m = imageView.getImageMatrix();
                                RectF src = new RectF(0, 0, originalWidth, originalHeight);
                                RectF dst = new RectF(0, 0, newWidth, newHeight);

                                // Because dst has the same ratio as src, CENTER produces a plain
                                // uniform scale by the factor above and no offset.
                                m.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
                                imageView.setImageMatrix(m);
                                imageView.setScaleType(ImageView.ScaleType.MATRIX);
                                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                                // The layout params are changed in place so the view's box matches
                                // the scaled image height and leaves no empty band below it.
                                params.height = (int) newHeight;
                            }

                            imageView.setImageBitmap(bitmap);
                        } catch (Exception exc) {
                        }
                    }
                }, 0, 0, null, Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The view is hidden first, so a failing log call, which the catch
                        // absorbs, cannot leave a broken image box visible.
                        try {
                            imageView.setVisibility(View.GONE);
                            Log.d("image",error.getMessage());
                        } catch (Exception exc) {

                        }
                    }
                }
        );
        // Access the RequestQueue through your singleton class.
        RequestManager.getInstance(AppController.getAppContext()).addRequest(imgRequest,"imgProgDett");
    }

    private void setSiteLink(ProgrammaTV programmaTV, TextView linkTextView) {
        if (!programmaTV.getWebLink().isEmpty()) {
            String url = programmaTV.getWebLink();
            try {
                final URL link = new URL(url);
                String nomePulsante;
                if (link.getPath().length() > 15) {
                    nomePulsante = getString(R.string.label_site);
                } else {
                    nomePulsante = link.getHost();
                    if (!link.getPath().equals("/"))
                        nomePulsante = nomePulsante + link.getPath();
                }

                linkTextView.setText(nomePulsante);
                linkTextView.setPaintFlags(linkTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                linkTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        // The preference is read on each click, not when the link is built, so a
                        // change in settings applies to the next tap.
                        boolean internal = sharedPref.getBoolean("pref_key_use_internal_browser", AppConfig.defaultUseInternalBrowser);

                        String siteUrl = link.toString();
                        Intent openSiteIntent = new Intent(Intent.ACTION_VIEW);
                        openSiteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        openSiteIntent.setData(Uri.parse(siteUrl));
                        // With the internal browser, setClass turns the implicit VIEW intent into
                        // an explicit one for BrowserActivity. The URL is passed again as a Uri
                        // extra under "url", with the programme title under "titolo".
                        if (internal)
                            openSiteIntent.setClass(getActivity(), BrowserActivity.class).putExtra("url", Uri.parse(siteUrl)).putExtra("titolo", programmaTV.getTitle());
                        // A failed start, such as no app being able to handle the URL, is
                        // swallowed, so the tap simply does nothing.
                        try {
                            getActivity().startActivity(openSiteIntent);
                        } catch (Exception exc) {
                        }
                    }
                });
            } catch (MalformedURLException exception) {
                linkTextView.setVisibility(View.GONE);
                if (AppConfig.debug)
                    exception.printStackTrace();
            }
        } else
            linkTextView.setVisibility(View.GONE);
    }

    /**
     * Start and end are built as "date time" strings, for example "2020-01-01 21:30" and
     * "2020-01-01 23:00", and parsed with the same pattern. The end uses getEndDate, so a
     * programme running past midnight keeps the right end day. A ParseException leaves every time
     * view as the layout defines it.
     */
    private void updateTimeBar(View view, ProgrammaTV programmaTV) {
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar now = Calendar.getInstance();
        try {
            ProgrammeProgress progrDett = ProgrammaTimeUtils.computeProgress(
                    simpleDateFormat2.parse(programmaTV.getDate() + " " + programmaTV.getStartTime()),
                    simpleDateFormat2.parse(programmaTV.getEndDate() + " " + programmaTV.getEndTime()),
                    simpleDateFormat2.parse(simpleDateFormat2.format(now.getTime())));

            ProgressBar timeBar = (ProgressBar) view.findViewById(R.id.progressTime);
            TextView timeText = (TextView) view.findViewById(R.id.progressTimeText);
            TextView timeBegin = (TextView) view.findViewById(R.id.progressTimeBegin);
            TextView timeEnd = (TextView) view.findViewById(R.id.progressTimeEnd);
            TextView dateLabel = (TextView) view.findViewById(R.id.label_data_progr);

            // A null progress falls back to a plain "start - end" text with the date label. This
            // branch also hides the LiveButton that onCreateView may have just made visible, which
            // is why this method must run after the buttons are set up.
            if (progrDett == null) {
                timeBar.setVisibility(View.GONE);
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(GuideUtils.formatTime(programmaTV.getStartTime(), getActivity()) + " - " + GuideUtils.formatTime(programmaTV.getEndTime(), getActivity()));
                timeBegin.setVisibility(View.GONE);
                timeEnd.setVisibility(View.GONE);
                dateLabel.setVisibility(View.VISIBLE);

                final Button liveButton = (Button) view.findViewById(R.id.LiveButton);
                liveButton.setVisibility(View.GONE);
            } else {
                timeBar.setMax(progrDett.getTotal());
                timeBar.setProgress(progrDett.getElapsed());
                try {
                    // The float cast keeps the division from truncating to zero. For example, 30
                    // elapsed of 120 total gives 0.25 * 100, which rounds to 25 and yields the
                    // description "25 %".
                    int prc = Math.round(progrDett.getElapsed() / (float) progrDett.getTotal() * 100);
                    String percDescription = prc + " %";
                    timeBar.setContentDescription(percDescription);
                } catch (Exception exc) {

                }
                timeBar.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.GONE);
                timeBegin.setText(GuideUtils.formatTime(programmaTV.getStartTime(), getActivity()));
                timeEnd.setText(GuideUtils.formatTime(programmaTV.getEndTime(), getActivity()));
                timeBegin.setVisibility(View.VISIBLE);
                timeEnd.setVisibility(View.VISIBLE);
                // The date label, which onCreateView filled, is hidden while the progress bar and
                // its start and end times are shown.
                dateLabel.setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            if (AppConfig.debug)
                Log.d("ProgrDettPageFragment", e.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a loaded channel map, the channel lookups below cannot run, so no view is
        // created at all. Returning null gives this page an empty content area.
        if (ChannelRepository.getInstance(getActivity()).getChannelMap() == null) {
            Log.e("ProgrammaDettaglioPF", "getMapCanali()=null");
            return null;
        }
        // attachToRoot is false because the pager's fragment machinery adds the returned view to
        // the container itself.
        View rootView = inflater.inflate(R.layout.progr_dett_page, container, false);
        Bundle args = getArguments();
        if (args != null) {
            programma = args.getParcelable("programmaTV");
            // The banner is created only when this layout variant contains the banner slot.
            View bannerLayoutView = rootView.findViewById(R.id.banner_layout);
            if (bannerLayoutView != null) {
                adBanner = new AdManager();
                adBanner.showInlineBanner(getActivity(), (LinearLayout) bannerLayoutView);
            }
            // The channel id selects the channel for the logo title, channel number, schedule link
            // and live URL.
            final String canaleTitolo = ChannelRepository.getInstance(getActivity()).getById(programma.getChannelId()).getName();

            final ImageView logoImageView = (ImageView) rootView.findViewById(R.id.imageViewLogo);
            loadImage(programma, logoImageView);

            final TextView canaleTitoloTextView = (TextView) rootView.findViewById(R.id.canale_dett_titolo);
            canaleTitoloTextView.setText(canaleTitolo);
            canaleTitoloTextView.setPaintFlags(canaleTitoloTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            // Tapping the channel name opens that channel's schedule, passing the channel id under
            // "idCanale".
            canaleTitoloTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), CanalePalinsestoActivity.class);
                    intent.putExtra("idCanale", programma.getChannelId());
                    startActivity(intent);
                }
            });
            final TextView lcnTextView = (TextView) rootView.findViewById(R.id.lcn_dett_titolo);
            // The channel number is shown in parentheses, so "5" becomes "(5)". It is hidden
            // either when remote config disables numbers or when the formatter returns an empty
            // string.
            if (!RemoteConfigHelper.isLcnEnabled())
                lcnTextView.setVisibility(View.GONE);
            else {
            /* canale */
                String lcnStringa = ChannelNumberFormat.formatChannelNumber(ChannelRepository.getInstance(getActivity()).getById(programma.getChannelId()));
                if (!lcnStringa.isEmpty())
                    lcnTextView.setText("(" + lcnStringa + ")");
                else
                    lcnTextView.setVisibility(View.GONE);
            }

            final TextView titleTextView = (TextView) rootView.findViewById(R.id.descr_top_progr_tit);
            titleTextView.setText(programma.getTitle());

        /* icona:
         *      category
        */

            final ImageView iconView = (ImageView) rootView.findViewById(R.id.icon_top_progr_bar);
            // A blank kind and any kind other than 'v', 'g' or 'r' both hide the icon. Each of the
            // three known kinds sets its own drawable and an accessibility description.
            if (programma.getKind() == ' ') {
                iconView.setVisibility(View.GONE);
            } else {
                switch (programma.getKind()) {
                    case 'v':
                        iconView.setImageResource(R.drawable.mylist_enabled_new);
                        iconView.setVisibility(View.VISIBLE);
                        iconView.setContentDescription(getString(R.string.category_descr_v));
                        break;
                    case 'g':
                        iconView.setImageResource(R.drawable.play_enabled_new);
                        iconView.setVisibility(View.VISIBLE);
                        iconView.setContentDescription(getString(R.string.category_descr_g));
                        break;
                    case 'r':
                        iconView.setImageResource(R.drawable.star_enabled_new);
                        iconView.setVisibility(View.VISIBLE);
                        iconView.setContentDescription(getString(R.string.category_descr_r));
                        break;
                    default:
                        iconView.setVisibility(View.GONE);
                        break;
                }
            }

            final TextView programmaCategoriaView = (TextView) rootView.findViewById(R.id.canale_top_progr_cat);
            // The view is hidden only when both parts are empty. When just one is empty, the
            // joining space still remains, so type "" and category "Drama" show " Drama".
            if (programma.getProgramType().isEmpty() && programma.getCategory().isEmpty()) {
                programmaCategoriaView.setVisibility(View.GONE);
            } else {
                programmaCategoriaView.setText(programma.getProgramType() + " " + programma.getCategory());
                programmaCategoriaView.setVisibility(View.VISIBLE);
            }
        /* date*/
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // The shown text comes from formatDayName, and a parse failure leaves it empty.
            Date date;
            String dateString = "";
            try {
                // Only the date part is parsed here, with pattern "yyyy-MM-dd"; the time fields
                // are handled separately by updateTimeBar.
                date = simpleDateFormat.parse(programma.getDate());
                dateString = ProgrammaTimeUtils.formatDayName(date);
            } catch (ParseException e) {
            }
            final TextView dataTextView = (TextView) rootView.findViewById(R.id.label_data_progr);
            // This is the same label_data_progr view that updateTimeBar later shows or hides,
            // depending on whether progress can be computed.
            dataTextView.setText(dateString);

            /* rating */
            RatingBar ratingBar = (RatingBar) rootView.findViewById(R.id.ratingBar);
            // A rating of 0 is treated as no rating, and the bar is hidden rather than showing
            // zero stars.
            if (programma.getRating() == 0) {
                ratingBar.setVisibility(View.GONE);
            } else {
                ratingBar.setRating(programma.getRating());
                ratingBar.setVisibility(View.VISIBLE);
            }

            /* descrizione */
            final TextView programmaDescrizioneTextView = (TextView) rootView.findViewById(R.id.programma_dett_descrizione);
            // The regex "\\\\n" matches a literal backslash followed by 'n'. In the replacement,
            // the backslash escapes the next character, leaving a real newline. So stored text
            // "Line1\nLine2", written with those two characters, displays on two lines.
            programmaDescrizioneTextView.setText((programma.getDescription().replaceAll("\\\\n", "\\\n")));

            TextView linkButton = (TextView) rootView.findViewById(R.id.link_pulsante_sito);
            setSiteLink(programma, linkButton);

            ImageButton ratesButton = (ImageButton) rootView.findViewById(R.id.rates_button);
            // The episodes button appears only when getEpisodeCount() is positive.
            if (programma.getEpisodeCount() > 0) {
                ratesButton.setVisibility(View.VISIBLE);
                // Each button below uses this same touch pattern. ACTION_DOWN darkens the
                // background with translucent black 0x77000000 painted over it with SRC_ATOP.
                // ACTION_UP performs the action and, having no break, falls through into
                // ACTION_CANCEL, which clears the tint. A cancelled gesture therefore clears the
                // tint without acting.
                ratesButton.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                view.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                                view.invalidate();
                                break;
                            case MotionEvent.ACTION_UP:
                                Intent intent = new Intent(getActivity(), PuntateActivity.class);
                                intent.putExtra("idPuntate", programma.getEpisodeId());
                                startActivity(intent);

                            // Reached both from a cancelled gesture and by fall-through from
                            // ACTION_UP just after PuntateActivity is started with the episode id
                            // under "idPuntate".
                            case MotionEvent.ACTION_CANCEL: {
                                ImageButton img = (ImageButton) view;
                                img.getBackground().clearColorFilter();
                                img.invalidate();
                                break;
                            }
                        }
                        // Returning true for every action consumes the whole gesture, so the
                        // button's own click handling never runs and ACTION_UP is the only trigger
                        // for the action.
                        return true;
                    }
                });
            } else {
                ratesButton.setVisibility(View.GONE);
            }

        /* pulsanti dell'interfaccia*/

            //Agenda
            final ImageButton calendarButton = (ImageButton) rootView.findViewById(R.id.aggiungiCalendario_button);
            // On release, the programme is added to the calendar and the action is logged, then
            // the press tint is cleared by the shared fall-through.
            calendarButton.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            view.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                            view.invalidate();
                            break;
                        case MotionEvent.ACTION_UP:
                            CalendarBiz.addToCalendar(getActivity(), programma);
                            AnalyticsTracker.logAction("aggiungi_a_calendario", "Aggiungi a Calendario");
                        case MotionEvent.ACTION_CANCEL:
                            ImageButton img = (ImageButton) view;
                            img.getBackground().clearColorFilter();
                            img.invalidate();
                            break;
                    }
                    return true;
                }
            });

            //Share
            final ImageButton shareButton = (ImageButton) rootView.findViewById(R.id.shareButton);
            // On release, the programme is shared through ProgramSharer and the share is logged
            // before the tint is cleared.
            shareButton.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            view.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                            view.invalidate();
                            break;
                        case MotionEvent.ACTION_UP:
                            ProgramSharer.shareProgram(getActivity(), programma);
                            AnalyticsTracker.logShare("share", "share_programma_dettaglio");
                        case MotionEvent.ACTION_CANCEL:
                            ImageButton img = (ImageButton) view;
                            img.getBackground().clearColorFilter();
                            img.invalidate();
                            break;
                    }
                    return true;
                }
            });

            //Wikipedia
            final ImageButton wikipediaButton = (ImageButton) rootView.findViewById(R.id.wikipediaButton);
            // On release, a Wikipedia page for the programme is opened and the link is logged.
            wikipediaButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            view.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                            view.invalidate();
                            break;
                        case MotionEvent.ACTION_UP:
                            WikipediaLauncher.openWikipedia(getActivity(), programma);
                            AnalyticsTracker.logLink("link_wikipedia", "Link Wikipedia");
                        case MotionEvent.ACTION_CANCEL:
                            ImageButton img = (ImageButton) view;
                            img.getBackground().clearColorFilter();
                            img.invalidate();
                            break;
                    }
                    return true;
                }
            });

            //imdbButton
            final ImageButton imdbButton = (ImageButton) rootView.findViewById(R.id.imdbButton);
            // On release, the IMDb page for the programme is opened and the link is logged.
            imdbButton.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            view.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                            view.invalidate();
                            break;
                        case MotionEvent.ACTION_UP:
                            ImdbLinker.openImdb(getActivity(), programma);
                            AnalyticsTracker.logLink("link_imdb", "Link IMDB");
                        case MotionEvent.ACTION_CANCEL:
                            ImageButton img = (ImageButton) view;
                            img.getBackground().clearColorFilter();
                            img.invalidate();
                            break;
                    }
                    return true;
                }
            });
            //mediasetButton
            final ImageButton mediasetButton = (ImageButton) rootView.findViewById(R.id.mediasetButton);
            // The same button has two roles. With no MyMovies link (null or empty), it shows the
            // Google icon and runs a web search. Otherwise it shows the MyMovies icon and opens
            // the link through LinkOpener.
            if (programma.getMymoviesLink() == null || programma.getMymoviesLink().isEmpty()) {
                mediasetButton.setBackgroundResource(R.drawable.link_google_enabled);
                mediasetButton.setContentDescription(getString(R.string.google));
                mediasetButton.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                view.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                                view.invalidate();
                                break;
                            case MotionEvent.ACTION_UP:
                                GoogleLinker.openWebSearch(getActivity(), programma);
                                AnalyticsTracker.logLink("link_google", "Link Google");
                            case MotionEvent.ACTION_CANCEL:
                                ImageButton img = (ImageButton) view;
                                img.getBackground().clearColorFilter();
                                img.invalidate();
                                break;
                        }
                        return true;
                    }
                });
            } else {
                mediasetButton.setBackgroundResource(R.drawable.link_mymovies_enabled_new);
                // This content description is a literal string, unlike the Google branch, which
                // reads it from resources.
                mediasetButton.setContentDescription("my movies");
                mediasetButton.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                view.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                                view.invalidate();
                                break;
                            case MotionEvent.ACTION_UP:
                                LinkOpener.openLink(getActivity(), programma);
                                AnalyticsTracker.logLink("link_mymovies", "Link MyMovies");
                            case MotionEvent.ACTION_CANCEL:
                                ImageButton img = (ImageButton) view;
                                img.getBackground().clearColorFilter();
                                img.invalidate();
                                break;
                        }
                        return true;
                    }
                });
            }
            //notiffyButton
            final ImageButton notifyButton = (ImageButton) rootView.findViewById(R.id.notifyButton);
            // Each release creates a new AlarmScheduler for the current activity, schedules the
            // programme and shows a short confirmation toast before logging.
            notifyButton.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            view.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                            view.invalidate();
                            break;
                        case MotionEvent.ACTION_UP:
                            AlarmScheduler scheduler = new AlarmScheduler(getActivity());
                            scheduler.schedule(programma, true);
                            Toast.makeText(getActivity(), getString(R.string.alarm_message), Toast.LENGTH_SHORT).show();

                            AnalyticsTracker.logAction("impostata_notifica", "Impostata notifica");

                        case MotionEvent.ACTION_CANCEL:
                            ImageButton img = (ImageButton) view;
                            img.getBackground().clearColorFilter();
                            img.invalidate();
                            break;
                    }
                    return true;
                }
            });
            //apri live
            final ImageButton liveLinkButton = (ImageButton) rootView.findViewById(R.id.liveLinkButton);
            // The live URL is captured by both live listeners below. It is read once here, so a
            // later change to the channel entry does not reach them.
            String liveUrl = ChannelRepository.getInstance(getActivity()).getById(programma.getChannelId()).getLiveUrl();

            // When a live URL exists, the icon button opens it; otherwise the icon and the space2
            // spacer next to it are both hidden.
            if (!liveUrl.isEmpty()) {
                liveLinkButton.setVisibility(View.VISIBLE);
                liveLinkButton.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                view.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                                view.invalidate();
                                break;
                            case MotionEvent.ACTION_UP:
                                LiveLinker.openUrl(getActivity(), liveUrl);
                                AnalyticsTracker.logLink("link_live", "Link Live");
                            case MotionEvent.ACTION_CANCEL:
                                ImageButton img = (ImageButton) view;
                                img.getBackground().clearColorFilter();
                                img.invalidate();
                                break;
                        }
                        return true;
                    }
                });
            } else {
                liveLinkButton.setVisibility(View.GONE);
                final Space space2 = (Space) rootView.findViewById(R.id.space2);
                space2.setVisibility(View.GONE);
            }

            //pulsante live
            final Button liveButton = (Button) rootView.findViewById(R.id.LiveButton);
            // This larger live button uses the same URL but logs a different event name.
            // updateTimeBar may still hide it after this point when progress cannot be computed.
            if (!liveUrl.isEmpty()) {
                liveButton.setVisibility(View.VISIBLE);
                liveButton.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                view.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                                view.invalidate();
                                break;
                            case MotionEvent.ACTION_UP:
                                LiveLinker.openUrl(getActivity(), liveUrl);
                                AnalyticsTracker.logLink("button_live", "Button Live");
                            case MotionEvent.ACTION_CANCEL:
                                Button img = (Button) view;
                                img.getBackground().clearColorFilter();
                                img.invalidate();
                                break;
                        }
                        return true;
                    }
                });
            } else {
                liveButton.setVisibility(View.GONE);
            }

            // This must stay after the LiveButton setup, because updateTimeBar's fallback branch
            // overrides that button's visibility.
            updateTimeBar(rootView, programma);
        }else{
            // Without arguments, the inflated layout is returned with none of its views filled in,
            // and no banner is created.
            Log.e("ProgrammaDettaglioPF", "args=null");
            return rootView;
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The banner is destroyed before the fragment's own teardown in super.onDestroy.
        if (adBanner != null)
            adBanner.destroyBanners();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The banner is paused before super.onPause and resumed after super.onResume, so it is
        // active only while the fragment is fully resumed.
        if (adBanner != null)
            adBanner.pauseBanners();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adBanner != null)
            adBanner.resumeBanners();
    }
}
