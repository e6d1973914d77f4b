/*
 * Runs a text search for TV programs against a remote service and turns the reply into a list of
 * programs. search creates a progress dialog and calls sendSearchRequest. That method builds a GET
 * URL from the query and the exclusion flags and queues it through Volley. On success the response
 * callback decrypts and unzips the body with ResponseCipher and passes the JSON array to
 * parseResults, which filters by channel and builds ProgrammaTV objects. Both callbacks record the
 * outcome in lastError and then notify the listener, after which callers read getError and
 * getResults.
 */
package com.dalleren.melronia.biz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;
import app.common.RequestManager;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.DefaultRetryPolicy;
import util.DateTimeParser;

public class ProgramSearch {

    private String logTag = ProgramSearch.class.getSimpleName();
    private String requestTag = "ricerca_string_req";
    /**
     * Static and reassigned by every constructor, so all instances share whichever repository the
     * latest construction fetched.
     */
    private static ChannelRepository channelRepository;

    private ProgressDialog progressDialog;
    private Context context;
    /**
     * Static, so every instance shares it; it is replaced only when a reply parses into a JSON
     * array, so after a failed search it still holds the previous search's list, or null if none
     * has succeeded.
     */
    private static ListaProgrammiTV results;
    /**
     * Cleared at the start of each successful network reply and set on a network error, a null
     * decoded body or a JSON failure, so it is null exactly when the last reply decoded into an
     * array.
     */
    private VolleyError lastError;
    private OnSearchFinishedListener listener;

    /**
     * Premium and Sky are filtered twice, as URL parameters and again per entry in parseResults;
     * Prima and RSI are only sent as URL parameters.
     */
    private boolean excludePremium;
    private boolean excludeSky;
    private boolean excludePrima;
    private boolean excludeRsi;

    public ProgramSearch(Context context, boolean excludePremium, boolean excludeSky, boolean excludePrima, boolean excludeRsi) {
        this.context = context;
        channelRepository = ChannelRepository.getInstance(context);
        this.excludePremium = excludePremium;
        this.excludeSky = excludeSky;
        this.excludePrima = excludePrima;
        this.excludeRsi = excludeRsi;
    }

    /**
     * When the context is an Activity, a dialog whose Activity is finishing or destroyed is left
     * undismissed, so the dismiss call never runs against a window that is being torn down; other
     * contexts dismiss directly.
     */
    private void dismissProgress() {
        // Chiudo la progressDialog
        if (progressDialog != null && progressDialog.isShowing()) {
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                    progressDialog.dismiss();
                }
            } else {
                progressDialog.dismiss();
            }

        }
    }
    /**
     * Entries missing channel id, start or end time, start or end date, title or description are
     * skipped. Other fields fall back to defaults: null for most texts, an empty string for the
     * MyMovies link, a space for kind, 0 for episode id, count, rating and year, and -1 for the
     * IMDb score.
     */
    private void parseResults(JSONArray jsonArray) {

        // Created before the loop, so an array with no usable entries yields an empty list rather
        // than null.
        results = new ListaProgrammiTV();

        long startTime = System.nanoTime();
        // One parser is reused for both start and end values, so each date and time must be read
        // right after its own parse call.
        DateTimeParser dateTimeParser = new DateTimeParser();
        for (int i=0;i<jsonArray.length();i++) {
            JSONObject obj;
            try {
                obj = jsonArray.getJSONObject(i);
            } catch (JSONException e1) {
                if (AppConfig.debug) e1.printStackTrace();
                continue;
            }
            if (obj != null) {
                int channelNr;
                try {
                    channelNr = obj.getInt("idCanale");
                } catch (JSONException e) {
                    if (AppConfig.debug) e.printStackTrace();
                    continue;
                }
                Canale channel = null;
                channel = channelRepository.getById(channelNr);
                // Ids the repository does not know and channels flagged out of zone are dropped
                // before any other field is read.
                if (channel == null || channel.isOutOfZone()) continue;
                String channelGroup = channel.getGroup();
                // Group names compare case-insensitively, so a group "SKY" is skipped when
                // excludeSky is set, while other groups always pass this check.
                if ( (channelGroup.equalsIgnoreCase("sky") && excludeSky) ||
                    (channelGroup.equalsIgnoreCase("mediaset premium") && excludePremium) )
                    continue;
                String startClockTime;
                try {
                    startClockTime = obj.getString("ora");
                } catch (JSONException e) {
                    if (AppConfig.debug) e.printStackTrace();
                    continue;
                }
                String stopClockTime;
                try {
                    stopClockTime = obj.getString("oraFine");
                } catch (JSONException e) {
                    if (AppConfig.debug) e.printStackTrace();
                    continue;
                }
                String startDate;
                try {
                    startDate = obj.getString("data");
                } catch (JSONException e) {
                    if (AppConfig.debug) e.printStackTrace();
                    continue;
                }
                String endDate;
                try {
                    endDate = obj.getString("dataFine");
                } catch (JSONException e) {
                    if (AppConfig.debug) e.printStackTrace();
                    continue;
                }
                String title;
                try {
                    title = obj.getString("nome");
                } catch (JSONException e) {
                    if (AppConfig.debug) e.printStackTrace();
                    continue;
                }
                String description;
                try {
                    description = obj.getString("descrizione");
                } catch (JSONException e) {
                    e.printStackTrace();
                    continue;
                }
                String programType;
                try {
                    programType = obj.getString("genere");
                } catch (JSONException e) {
                    e.printStackTrace();
                    programType = null;
                }
                String category;
                try {
                    category = obj.getString("macroGenere");
                } catch (JSONException e) {
                    e.printStackTrace();
                    category = null;
                }
                String webLink;
                try {
                    webLink = obj.getString("linkWeb");
                } catch (JSONException e) {
                    if (AppConfig.debug) e.printStackTrace();
                    webLink = null;
                }
                String imageLink;
                try {
                    imageLink = obj.getString("linkImmagine");
                } catch (JSONException e) {
                    if (AppConfig.debug) e.printStackTrace();
                    imageLink = null;
                }
                // Only the first character of the field is kept, for example "R..." gives 'R'; an
                // empty string leaves the default space.
                char kind = ' ';
                try {
                    if (!obj.getString("semaforo").isEmpty()) {
                        kind = obj.getString("semaforo").charAt(0);
                    }
                } catch (JSONException e) {
                    if (AppConfig.debug) e.printStackTrace();
                }
                int episodeId = 0;
                try {
                    episodeId = obj.getInt("id_puntate");
                } catch (JSONException ignored) {
                }
                int rank;
                try {
                    rank = obj.getInt("nPuntate");
                } catch (JSONException e) {
                    if (AppConfig.debug) e.printStackTrace();
                    rank = 0;
                }
                String mymoviesLink;
                try {
                    mymoviesLink = obj.getString("linkMymovies");
                } catch (JSONException e) {
                    if (AppConfig.debug) e.printStackTrace();
                    mymoviesLink = "";
                }
                float rating;
                try {
                    // The rating arrives as text and is parsed, so "7.5" becomes 7.5f; missing or
                    // non-numeric text gives 0.
                    rating = Float.parseFloat(obj.getString("rating"));
                } catch (JSONException | NumberFormatException e) {
                    if (AppConfig.debug) e.printStackTrace();
                    rating = 0;
                }
                String originalTitles = null;
                try {
                    originalTitles = obj.getString("s");
                    // A JSON null read with getString comes back as the text "null", so that text
                    // is mapped to a Java null here and in the similar fields below.
                    if (originalTitles.equalsIgnoreCase("null")) originalTitles = null;
                } catch (JSONException e) {
                    if (AppConfig.debug) e.printStackTrace();
                }
                String genre = null;
                try {
                    genre = obj.getString("e");
                    if (genre.equalsIgnoreCase("null")) genre = null;
                } catch (JSONException e) {
                    if (AppConfig.debug) e.printStackTrace();
                }
                int year;
                try {
                    year = obj.getInt("anno");
                } catch (JSONException e) {
                    if (AppConfig.debug) e.printStackTrace();
                    year = 0;
                }
                String country = null;
                try {
                    country = obj.getString("nazione");
                    if (country.equalsIgnoreCase("null")) country = null;
                } catch (JSONException e) {
                    if (AppConfig.debug) e.printStackTrace();
                }
                String director = null;
                try {
                    director = obj.getString("regista");
                    if (director.equalsIgnoreCase("null")) director = null;
                } catch (JSONException e) {
                    if (AppConfig.debug) e.printStackTrace();
                }
                String cast = null;
                try {
                    cast = obj.getString("cast");
                    if (cast.equalsIgnoreCase("null")) cast = null;
                } catch (JSONException e) {
                    if (AppConfig.debug) e.printStackTrace();
                }
                String trailerLink = null;
                try {
                    trailerLink = obj.getString("linktrailer");
                    if (trailerLink.equalsIgnoreCase("null")) trailerLink = null;
                } catch (JSONException e) {
                    if (AppConfig.debug) e.printStackTrace();
                }
                String posterLink = null;
                try {
                    posterLink = obj.getString("linkLocandina");
                    if (posterLink.equalsIgnoreCase("null")) posterLink = null;
                } catch (JSONException e) {
                    if (AppConfig.debug) e.printStackTrace();
                }
                // -1 marks a missing score; only the exact text "null" is skipped before parsing,
                // and any other non-numeric text also leaves -1 through the caught
                // NumberFormatException.
                float score = -1;
                try {
                    if (!obj.getString("imdbRating").equals("null")) {
                        score = Float.parseFloat(obj.getString("imdbRating"));
                    }
                } catch (JSONException | NumberFormatException e) {
                    if (AppConfig.debug) e.printStackTrace();
                }
                String imdbKey = null;
                try {
                    imdbKey = obj.getString("imdbKey");
                    if (imdbKey.equalsIgnoreCase("null")) imdbKey = null;
                } catch (JSONException e) {
                    if (AppConfig.debug) e.printStackTrace();
                }

				ProgrammaTV programma = new ProgrammaTV();
				programma.setChannelId(channelNr);
				programma.setTitle(title);
                dateTimeParser.parse(startDate, startClockTime);
                String startDateTmp = dateTimeParser.getDate();
                String startClockTimeTmp = dateTimeParser.getTime();
                programma.setStartTime(startClockTimeTmp);
                programma.setDate(startDateTmp);
                dateTimeParser.parse(endDate, stopClockTime);
                String stopDateTmp = dateTimeParser.getDate();
                String stopClockTimeTmp = dateTimeParser.getTime();
				programma.setEndTime(stopClockTimeTmp);
				programma.setEndDate(stopDateTmp);
				programma.setDescription(description);
				programma.setProgramType(programType);
				programma.setCategory(category);
				programma.setWebLink(webLink);
				programma.setImageLink(imageLink);
				programma.setKind(kind);
				programma.setEpisodeId(episodeId);
				programma.setEpisodeCount(rank);
				programma.setMymoviesLink(mymoviesLink);
				programma.setRating(rating);
				programma.setOriginalTitles(originalTitles);
				programma.setGenre(genre);
				programma.setYear(year);
				programma.setDirector(director);
				programma.setCast(cast);
				programma.setTrailerLink(trailerLink);
				programma.setPosterLink(posterLink);
				programma.setCountry(country);
				programma.setImdbRating(score);
				programma.setImdbKey(imdbKey);
				// Only entries that passed every required-field and channel check reach the list.
				results.add(programma);

            }
        }
        if (AppConfig.debug)  Log.d("RicercaRestBiz", Long.toString((System.nanoTime() - startTime) / 1000000) + " ms");
    }

    private void sendSearchRequest(String searchString) {
        // Visualizzo la progressDialog
        showProgress();

        // If encoding throws, the query stays empty and the request is still sent with "q=".
        String encoded = "";
        try {
            encoded = URLEncoder.encode(searchString, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // For example, the query "la casa" with only excludeSky set gives
        // "...?q=la+casa&sky=no&nazione=fi&reg=<code>", since URLEncoder turns spaces into '+'.
        String url = AppConfig.getSearchUrl() + "?q=" + encoded;
        if (excludePremium) url += "&premium=no";
        if (excludeSky) url += "&sky=no";
        if (excludePrima) url += "&prima=no";
        if (excludeRsi) url += "&rsi=no";
        url += "&nazione=fi";
        url += "&reg=" + NotificationPrefs.getRegistrationCode();
        Request<String> jsonObjReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Decifro la risposta e decodifico i risultati ottenuti dal json
                lastError = null;
                dismissProgress();
                JSONArray jsonArray = null;
                // Returns null when decryption or unzipping fails, which leads to the "null data"
                // error below instead of an exception.
                String decodedResponse = ResponseCipher.decryptAndUnzip(response);
                if (AppConfig.debug) Log.d(logTag, String.valueOf(decodedResponse));
                try {
                    if (decodedResponse != null) {
                        jsonArray = new JSONArray(decodedResponse);
                    } else {
                        lastError = new VolleyError("Errore dati ricevuti null");
                    }
                } catch (JSONException e) {
                    // Rimuovo la risposta dalla cache di Volley
                    RequestManager.getInstance(AppController.getAppContext()).getRequestQueue().getCache().remove(requestTag);
                    // A body that decrypts but is not a JSON array is reported as a decode error,
                    // and results keeps its earlier value.
                    lastError = new VolleyError("Errore decodifica json");
                    if (AppConfig.debug) {
                        e.printStackTrace();
                    }
                }
                // Parsing happens only when the body decoded into an array, so results is replaced
                // on that path alone.
                if (jsonArray != null) {
                    parseResults(jsonArray);

                }
                // The listener runs on every reply path after lastError and results are settled,
                // so it can read both getters straight away.
                if (listener != null) listener.onSearchFinished();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path leaves results untouched and only records the error before
                // notifying the listener.
                lastError = error;
                if (AppConfig.debug) {
                    // Log error in logcat
                    VolleyLog.d(logTag, "Error: " + error.getMessage());
                }
                dismissProgress();
                GuideUtils.logVolleyError(context, error);
                if (listener != null) listener.onSearchFinished();
            }
        });

        // Imposto il timeout a 5 secondi e 3 tentativi
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));

        // Accodo la richiesta alla coda interna a Volley
        RequestManager.getInstance(AppController.getAppContext()).addRequest(jsonObjReq, requestTag);
    }

    /**
     * Shows nothing when search had no context, because then no dialog was ever created.
     */
    private void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Each call builds a fresh cancelable dialog and replaces the previous one; when context is
     * null the request is still sent, only without a dialog.
     */
    public void search(String name) {
        if (context != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.dialog_searching));
            progressDialog.setCancelable(true);
        }
        sendSearchRequest(name);
    }

    /**
     * Meaningful once the listener has fired: null means the last reply decoded into an array.
     */
    public VolleyError getError() {
        return lastError;
    }

    /**
     * May be null before any successful search, or hold an earlier search's list after a failure.
     */
    public ListaProgrammiTV getResults() {
        return results;
    }

    public interface OnSearchFinishedListener {
        void onSearchFinished();
    }

    /**
     * The callbacks read this field when the reply arrives, so it must be set before then to be
     * notified.
     */
    public void setListener(OnSearchFinishedListener listener) {
        this.listener = listener;
    }

}
