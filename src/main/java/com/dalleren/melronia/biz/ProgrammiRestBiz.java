/*
 * Fetches a TV schedule from a remote service with Volley, turns the decoded JSON rows into
 * ProgrammaTV objects and keeps them in static fields that static getters then filter and reorder
 * by favourites or channel group. Callers construct an instance (which sets the shared context,
 * channel store and favourites), optionally set a listener, then call loadProgrammi or
 * loadProgrammaById. The response handler decodes the body, parses it into the static list and
 * calls onLoaded whether the request worked or not. Afterwards getError reports the outcome, and
 * getProgrammiOrdered or getProgrammiByTab read the list that parseProgrammi left behind.
 */
package com.dalleren.melronia.biz;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.dalleren.melronia.AppController;
import com.dalleren.melronia.R;
import com.dalleren.melronia.entities.Canale;
import com.dalleren.melronia.entities.ListaProgrammiTV;
import com.dalleren.melronia.entities.ProgrammaTV;

import app.common.RequestManager;
import config.AppConfig;
import util.DateTimeParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.DefaultRetryPolicy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgrammiRestBiz {

    /**
     * Static, like the fields below it, so every instance and the static getters share one channel
     * store, list, favourites, context and list type; each new instance replaces them.
     */
    private static ChannelRepository canaleStore;

    private static ListaProgrammiTV programmi;
    /**
     * Distinct channel groups of the parsed rows, kept in order of first appearance.
     */
    private static ArrayList canaleNomi;
    private static FavoriteChannels preferences;
    private static Context context;
    /**
     * Set by loadProgrammi; getProgrammiByTab sorts the favourites tab only when this is 1 or 5.
     */
    private static int listType;

    private boolean excludePremium, excludeSky, excludePrima, excludeRsi;

    /**
     * Null before any load and after a response that parsed as JSON; otherwise the error from the
     * last response.
     */
    private VolleyError lastError;
    private String logTag = ScheduleLoader.class.getSimpleName();
    /**
     * Tag under which the request is queued, and the cache key removed when a response fails JSON
     * decoding.
     */
    private String requestTag = "programmi_string_req";
    private ProgressDialog progressDialog;

    private OnLoadListener listener;

    /**
     * onLoaded fires after success and after failure alike, so implementations should check
     * getError.
     */
    public interface OnLoadListener {
        void onLoaded();
    }

    // favourite channels first, then the others
    public static ListaProgrammiTV getProgrammiOrdered() {
        if (preferences.isEmpty()) {
            // With no favourites the stored list itself is returned, not a new one.
            return programmi;
        } else {
            ListaProgrammiTV programmiPreferiti = new ListaProgrammiTV();
            ListaProgrammiTV programmiAltri = new ListaProgrammiTV();

            for (ProgrammaTV pr: programmi) {
                // Rows are matched to channels by the value stored through setChannelId, which
                // parseProgrammi fills with the "idCanale" field.
                if (preferences.isFavorite(pr.getChannelId())) {
                    programmiPreferiti.add(pr);
                } else {
                    programmiAltri.add(pr);
                }
            }

            // Appending the non-favourite rows after the favourites gives the favourites-first
            // order.
            programmiPreferiti.addAll(programmiAltri);
            return programmiPreferiti;
        }
    }

    /**
     * For the favourites tab, keeps only favourite-channel rows; for any other tab, keeps rows
     * whose channel group equals the tab name exactly, in list order.
     */
    public static ListaProgrammiTV getProgrammiByTab(String tab) {
        ListaProgrammiTV tabProgrammi = new ListaProgrammiTV();

        if (tab.equals(AppController.getAppContext().getString(R.string.favourites_channels_group))) {
            FavoriteChannels prefs = FavoriteChannels.getInstance(AppController.getAppContext());
            for (ProgrammaTV pr: programmi) {
                if (prefs.isFavorite(pr.getChannelId())) {
                    // Writes the favourite position onto the shared ProgrammaTV objects, so the
                    // change is also visible in the lists the other getters return.
                    pr.setFavoritePosition(preferences.getPosition(pr.getChannelId()));
                    tabProgrammi.add(pr);
                }
            }

            if (listType == 1 || listType == 5) {
                // Lexicographic order of date text followed by start-time text; this is
                // chronological only while DateTimeParser yields fixed-width strings with the most
                // significant fields first.
                Collections.sort(tabProgrammi, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        return compareProgrammi((ProgrammaTV) o1, (ProgrammaTV) o2);
                    }

                    // sort by date followed by start time
                    private int compareProgrammi(ProgrammaTV a, ProgrammaTV b) {
                        String time1 = a.getDate();
                        String time2 = b.getDate();
                        time1 += a.getStartTime();
                        time2 += b.getStartTime();

                        return time1.compareTo(time2);
                    }
                } );
            }
        } else {
            Canale canale;
            for (ProgrammaTV pr: programmi) {
                canale = canaleStore.getById(pr.getChannelId());
                // Rows whose channel is no longer in the store are dropped; the group match is
                // case-sensitive.
                if (canale != null && canale.getGroup().equals(tab))
                    tabProgrammi.add(pr);
            }
        }

        return tabProgrammi;
    }

    private void hideProgress() {
        // Does nothing while progressDialog is null or already hidden, so it may be called more
        // than once.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Rebuilds programmi and canaleNomi from scratch on each call, so the previous list is
     * replaced, not merged. Rows missing idCanale, ora, oraFine, data, dataFine, nome or
     * descrizione are skipped; every other field falls back to a default.
     */
    private void parseProgrammi(JSONArray jsonProgr) {
        programmi = new ListaProgrammiTV();
        canaleNomi = new ArrayList();

        long start = System.nanoTime();

        DateTimeParser dateTimeParser = new DateTimeParser();

        // A row that is not a JSON object is skipped rather than aborting the whole parse.
        for (int i = 0; i < jsonProgr.length(); i++) {
            JSONObject progr = null;

            try {
                progr = jsonProgr.getJSONObject(i);
            } catch (JSONException e) {
                if (AppConfig.debug)
                    e.printStackTrace();
                continue;
            }

            if (progr == null)
                continue;

            int channelId = 0;
            try {
                channelId = progr.getInt("idCanale");
            } catch (JSONException e) {
                if (AppConfig.debug)
                    e.printStackTrace();
                continue;
            }

            Canale localCid = canaleStore.getById(channelId);
            // Rows for channels missing from the local store are skipped, and so are rows whose
            // channel reports isOutOfZone().
            if (localCid == null || localCid.isOutOfZone())
                continue;

            String group = localCid.getGroup();

            // filter out excluded channels
            if ((group.equalsIgnoreCase("sky") && excludeSky) ||
                    (group.equalsIgnoreCase("mediaset premium") && excludePremium))
                continue;

            String ora, oraFine, data, dataFine, nomeProgr, description;
            String programType, group2;
            String webLink, imageLink;
            int numPuntata, rank;

            String url;
            char kind;
            float rating;
            String originalTitles, genre, director, cast, trailerLink, posterLink;
            float score;
            int year;
            String country;

            try {
                ora = progr.getString("ora");
                oraFine = progr.getString("oraFine");
                data = progr.getString("data");
                dataFine = progr.getString("dataFine");
                nomeProgr = progr.getString("nome");
                description = progr.getString("descrizione");

            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }

            try {
                programType = progr.getString("genere");
            } catch (JSONException e) {
                e.printStackTrace();
                programType = null;
            }

            try {
                group2 = progr.getString("macroGenere");
            } catch (JSONException e) {
                e.printStackTrace();
                group2 = null;
            }

            try {
                webLink = progr.getString("linkWeb");
            } catch (JSONException e) {
                if (AppConfig.debug)
                    e.printStackTrace();
                webLink = null;
            }

            try {
                imageLink = progr.getString("linkImmagine");
            } catch (JSONException e) {
                if (AppConfig.debug)
                    e.printStackTrace();
                imageLink = null;
            }

            // A blank semaforo value or a missing key leaves the space; otherwise only the first
            // character is kept.
            kind = ' ';  // default
            try {
                if (!progr.getString("semaforo").isEmpty()) {
                    kind = progr.getString("semaforo").charAt(0);
                }
            } catch (JSONException e) {
                if (AppConfig.debug)
                    e.printStackTrace();
            }

            // Missing or non-integer id_puntate gives 0, without logging.
            try {
                numPuntata = progr.getInt("id_puntate");
            } catch (JSONException e) {
                numPuntata = 0;
            }

            try {
                rank = progr.getInt("nPuntate");
            } catch (JSONException e) {
                if (AppConfig.debug)
                    e.printStackTrace();
                rank = 0;
            }

            try {
                url = progr.getString("linkMymovies");
            } catch (JSONException e) {
                if (AppConfig.debug)
                    e.printStackTrace();
                // Missing linkMymovies gives an empty string, whereas the other missing links give
                // null.
                url = "";
            }

            try {
                // A missing or non-numeric rating gives 0.
                rating = Float.parseFloat(progr.getString("rating"));
            } catch (JSONException | NumberFormatException e) {
                if (AppConfig.debug)
                    e.printStackTrace();
                rating = 0.0f;
            }

            try {
                originalTitles = progr.getString("s");
                // The literal text "null", in any case, is also turned into a Java null, as in the
                // similar fields below.
                if (originalTitles.equalsIgnoreCase("null")) originalTitles = null;
            } catch (JSONException e) {
                originalTitles = null;
                if (AppConfig.debug)
                    e.printStackTrace();
            }

            try {
                genre = progr.getString("e");
                if (genre.equalsIgnoreCase("null")) genre = null;
            } catch (JSONException e) {
                genre = null;
                if (AppConfig.debug)
                    e.printStackTrace();
            }

            // Missing or non-integer anno gives year 0.
            try {
                year = progr.getInt("anno");
            } catch (JSONException e) {
                if (AppConfig.debug)
                    e.printStackTrace();
                year = 0;
            }

            try {
                country = progr.getString("nazione");
                if (country.equalsIgnoreCase("null")) country = null;
            } catch (JSONException e) {
                country = null;
                if (AppConfig.debug)
                    e.printStackTrace();
            }

            try {
                director = progr.getString("regista");
                if (director.equalsIgnoreCase("null")) director = null;
            } catch (JSONException e) {
                director = null;
                if (AppConfig.debug)
                    e.printStackTrace();
            }

            try {
                cast = progr.getString("cast");
                if (cast.equalsIgnoreCase("null")) cast = null;
            } catch (JSONException e) {
                cast = null;
                if (AppConfig.debug)
                    e.printStackTrace();
            }

            try {
                trailerLink = progr.getString("linktrailer");
                if (trailerLink.equalsIgnoreCase("null")) trailerLink = null;
            } catch (JSONException e) {
                trailerLink = null;
                if (AppConfig.debug)
                    e.printStackTrace();
            }

            try {
                posterLink = progr.getString("linkLocandina");
                if (posterLink.equalsIgnoreCase("null")) posterLink = null;
            } catch (JSONException e) {
                posterLink = null;
                if (AppConfig.debug)
                    e.printStackTrace();
            }

            // -1 marks "no score". The check is case-sensitive, unlike the other "null" checks;
            // any other non-numeric value also leaves -1.
            score = (float) -1;
            try {
                if (!progr.getString("imdbRating").equals("null")) {
                    score = Float.parseFloat(progr.getString("imdbRating"));
                }
            } catch (JSONException | NumberFormatException e) {
                if (AppConfig.debug)
                    e.printStackTrace();
            }

            String imdbKey = null;
            try {
                imdbKey = progr.getString("imdbKey");
                if (imdbKey.equalsIgnoreCase("null")) imdbKey = null;
            } catch (JSONException e) {
                if (AppConfig.debug)
                    e.printStackTrace();
            }

            ProgrammaTV programma = new ProgrammaTV();

            programma.setChannelId(channelId);
            programma.setTitle(nomeProgr);

            String date;

            // Start and end times are split by the same parser into a time part and a date part;
            // the start date goes to setDate and the end date to setEndDate.
            dateTimeParser.parse(data, ora);
            date = dateTimeParser.getTime();
            String channel_id = dateTimeParser.getDate();

            programma.setStartTime(date);
            programma.setDate(channel_id);

            dateTimeParser.parse(dataFine, oraFine);
            date = dateTimeParser.getTime();
            channel_id = dateTimeParser.getDate();

            programma.setEndTime(date);
            programma.setEndDate(channel_id);

            programma.setDescription(description);

            programma.setProgramType(programType);
            programma.setCategory(group2);

            programma.setWebLink(webLink);
            programma.setImageLink(imageLink);

            programma.setKind(kind);
            programma.setEpisodeId(numPuntata);
            programma.setEpisodeCount(rank);
            programma.setMymoviesLink(url);
            programma.setRating(rating);

            programma.setOriginalTitles(originalTitles);
            programma.setGenre(genre);
            programma.setYear(year);
            programma.setCountry(country);
            programma.setDirector(director);
            programma.setCast(cast);
            programma.setTrailerLink(trailerLink);
            programma.setPosterLink(posterLink);

            programma.setImdbRating(score);
            programma.setImdbKey(imdbKey);

            programmi.add(programma);

            // contains is a linear scan, which stays cheap because the number of groups is small
            // compared with the rows.
            if (!canaleNomi.contains(group))
                canaleNomi.add(group);
        }

        if (AppConfig.debug) {
            // Nanoseconds divided by 1,000,000 gives milliseconds; for example 42,500,000 ns logs
            // "42 ms".
            long duration = (System.nanoTime() - start) / 1000000;
            Log.d("ProgrammiRestBiz", Long.toString(duration) + " ms");
        }
    }

    /**
     * Queues a GET (Volley method 0) and returns at once; the parse and the listener call run
     * later in the response callbacks.
     */
    private void requestProgrammi(String url) {
        showProgress();

        Request jsonReq = new StringRequest(0, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String encodedCompressedProgr) {
                        // Reset first so an earlier failure is not reported after this response.
                        lastError = null;
                        hideProgress();
                        JSONArray jsonProgr = null;
                        // The body is decoded to JSON text before parsing; a null result is
                        // recorded as an error below.
                        String compressedProgr = ResponseCipher.decryptAndUnzip(encodedCompressedProgr);

                        if (AppConfig.debug) {
                            Log.d(logTag, String.valueOf(compressedProgr));
                        }

                        try {
                            if (compressedProgr != null)
                                jsonProgr = new JSONArray(compressedProgr);
                            else
                                lastError = new VolleyError("Errore dati ricevuti null");
                        } catch (JSONException e) {
                            // Removes the cache entry stored under requestTag when the body is not
                            // valid JSON.
                            RequestManager.getInstance(AppController.getAppContext()).
                                    getRequestQueue().getCache().remove(requestTag);

                            lastError = new VolleyError("Errore decodifica json");
                            if (AppConfig.debug) {
                                e.printStackTrace();
                            }
                        }

                        // When nothing could be parsed, programmi keeps the rows from the previous
                        // successful load.
                        if (jsonProgr != null) {
                            parseProgrammi(jsonProgr);
                        }

                        // Called even when lastError was just set, so the listener sees both
                        // outcomes.
                        if (listener != null) {
                            listener.onLoaded();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Stored so getError can return it after onLoaded.
                lastError = error;

                if (AppConfig.debug) {
                    VolleyLog.d(logTag, "Error: " + error.getMessage());
                }

                hideProgress();
                // Uses the shared static context, that is, the one passed to the most recent
                // constructor.
                GuideUtils.logVolleyError(context, error);
                if (listener != null) {
                    listener.onLoaded();
                }
            }
        });

        // Initial timeout 5000 ms, up to 3 retries, backoff multiplier 1.0; Volley grows the
        // timeout by itself times the multiplier, so the attempts wait 5000, 10000, 20000 and
        // 40000 ms.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));

        RequestManager.getInstance(AppController.
                getAppContext()).
                addRequest(jsonReq, requestTag);
    }

    private void showProgress() {
        // Shows only an existing dialog that is not already visible.
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Stores the exclusion flags for this instance and sets the shared static context, channel
     * store and favourites that the static getters also use.
     */
    public ProgrammiRestBiz(Context context, boolean excludePremium, boolean excludeSky, boolean excludePrima, boolean excludeRsi) {
        this.context = context;
        canaleStore = ChannelRepository.getInstance(context);
        preferences = FavoriteChannels.getInstance(this.context);

        this.excludePremium = excludePremium;
        this.excludeSky = excludeSky;
        this.excludePrima = excludePrima;
        this.excludeRsi = excludeRsi;
    }

    /**
     * Builds the query for the chosen list type, adds the exclusion flags, country and
     * registration code, then sends it; types 2, 3 and any unlisted value build no URL, so nothing
     * is requested and the listener is not called.
     */
    public void loadProgrammi(String data, int listType, String tab) {
        this.listType = listType;

        String prefGroup = tab;

        // The favourites tab is not a real group on the server, so it is replaced by the group
        // that preferences.getCommonGroup picks from the favourite channels, or by an empty tab
        // when there are no preferences.
        if (tab.equals(context.getString(R.string.favourites_channels_group))) {
            if (preferences != null) {
                prefGroup = preferences.getCommonGroup(canaleStore);
            } else {
                prefGroup = "";
            }
        }

        String paramUrl = "";

        switch (listType) {
            case 1:
                // Only the tab value is URI-encoded; data is appended as given.
                paramUrl = AppConfig.getDayUrl() + "?" + "data=" + data + "&z=si&tab=" + Uri.encode(prefGroup);
                break;
            case 2:
            case 3:
                break;
            case 4:
                paramUrl = AppConfig.getDataUrl() + "?" + "data=" + data + "&z=si";
                break;
            case 5:
                paramUrl = AppConfig.getTabUrl() + "?" + "data=" + data + "&z=si&tab=" + Uri.encode(prefGroup);
                break;
            default:
                break;
        }

        // Example for type 4 with only Sky excluded: getDataUrl() + "?data=" + data +
        // "&z=si&sky=no&nazione=fi&reg=" + registration code.
        if (!paramUrl.isEmpty()) {
            if (excludePremium)
                paramUrl += "&premium=no";

            if (excludeSky)
                paramUrl += "&sky=no";

            if (excludePrima)
                paramUrl += "&prima=no";

            if (excludeRsi)
                paramUrl += "&rsi=no";

            paramUrl += "&nazione=fi";
            paramUrl += "&reg=" + NotificationPrefs.getRegistrationCode();

            requestProgrammi(paramUrl);
        }
    }

    /**
     * Fetches a single programme by id through the same request and parse path, so its result also
     * replaces the shared programmi list.
     */
    public void loadProgrammaById(int idProgramma) {
        String paramUrl = AppConfig.getIdUrl() + "?" + "id=" + idProgramma + "&z=si";

        paramUrl += "&nazione=fi";
        paramUrl += "&reg=" + NotificationPrefs.getRegistrationCode();

        requestProgrammi(paramUrl);
    }

    /**
     * Only hides the dialog; a request already queued still completes and still calls the
     * listener.
     */
    public void stopLoading() {
        hideProgress();
    }

    public VolleyError getError() {
        return lastError;
    }

    public void setListener(OnLoadListener listener) {
        this.listener = listener;
    }

}
