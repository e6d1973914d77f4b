/*
 * Fetches the TV programme listing for a search and a channel tab from the remote service, decodes
 * it and keeps it in a list shared by all instances. loadPrograms records the query as the Volley
 * cache tag and calls fetchPrograms, which builds the URL and queues a GET. The body goes through
 * ResponseCipher.decryptAndUnzip, is parsed as a JSON array and is turned by parsePrograms into
 * ProgrammaTV items. The listener is told on success and on failure alike, so callers check
 * getError() before getPrograms(). The static helpers filterByChannel and currentProgramIndex then
 * work on the parsed list.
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

import config.AppConfig;
import util.DateTimeParser;
import app.common.RequestManager;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.DefaultRetryPolicy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramGuideLoader {

    private String logTag = ProgramSearch.class.getSimpleName();
    /**
     * These fields are static, so each new loader replaces the context and repository used by
     * every instance and by the static helpers.
     */
    private static Context appContext;

    private static ChannelRepository channelCache;

    private boolean excludePremium;
    private boolean excludeSky;
    private boolean excludePrima;
    private boolean excludeRsi;
    /**
     * Static, and replaced as a whole by each parse, so every loader sees the latest result. It
     * stays null until the first parse.
     */
    private static ListaProgrammiTV programs;
    private ProgressDialog progressDialog;
    /**
     * Holds the query from the last loadPrograms call. It is the cache key that is removed when a
     * response cannot be parsed.
     */
    private String requestTag;
    private ProgramsLoadListener listener;
    /**
     * Null after a response that decoded and parsed. Otherwise it holds the Volley error or a
     * message for the decode failure.
     */
    private VolleyError error;

    /**
     * Called once per request on every outcome, including network and decode failures.
     */
    public interface ProgramsLoadListener {
        void onProgramsLoaded();
    }

    /**
     * Reads the shared list from the last parse, so a load must have finished first. For the
     * favourites group it keeps programmes whose channel id is marked favourite. For any other
     * name it keeps programmes whose repository channel has exactly that group, compared
     * case-sensitively. Channels the repository does not know are dropped, and a new list is
     * returned.
     */
    public static ListaProgrammiTV filterByChannel(String groupName) {
        ListaProgrammiTV filteredPrograms = new ListaProgrammiTV();

        if (groupName.equals(AppController.getAppContext().getString(R.string.favourites_channels_group))) {
            // lista canali tv preferiti
            FavoriteChannels favoriteChannelsList = FavoriteChannels.getInstance(AppController.getAppContext());
            for (ProgrammaTV tvProgram : programs) {
                // parsePrograms stores idCanale through setChannelId.
                if (favoriteChannelsList.isFavorite(tvProgram.getChannelId()))
                    filteredPrograms.add(tvProgram);
            }
        } else {
            for (ProgrammaTV tvProgram : programs) {
                Canale channel = channelCache.getById(tvProgram.getChannelId());
                if (channel != null && channel.getGroup().equals(groupName)) {
                    filteredPrograms.add(tvProgram);
                }
            }
        }

        return filteredPrograms;
    }

    /**
     * Returns the position of the first programme airing now, with both ends included. It returns
     * 0 when the list is null or empty, when nothing matches, or when any date fails to parse, so
     * a result of 0 does not prove a match.
     */
    public static int currentProgramIndex(ListaProgrammiTV tvPrograms) {
        int currentIndex = 0;

        if (tvPrograms == null || tvPrograms.size() == 0)
            return currentIndex;

        Calendar cal = Calendar.getInstance();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date currentDate;
        try {
            // Formatting and then parsing drops the seconds, so times compare by the minute. At
            // 20:31:45 the current time becomes 20:31, which matches a programme from 20:30 to
            // 21:00 and also one ending at 20:31.
            currentDate = sdf.parse(sdf.format(cal.getTime()));
            Date startTime;
            Date end_time;
            for (int i = 0; i < tvPrograms.size(); i++) {
                startTime = sdf.parse(tvPrograms.get(i).getDate() + " " + tvPrograms.get(i).getStartTime());
                // The end time is built from getEndDate and getEndTime, the fields
                // parsePrograms fills from dataFine and oraFine.
                end_time = sdf.parse(tvPrograms.get(i).getEndDate() + " " + tvPrograms.get(i).getEndTime());
                // se la data attuale e' compresa tra startTime e end_time restituisco il valore
                // corrente
                if ((currentDate.after(startTime) && currentDate.before(end_time)) || currentDate.equals(startTime) || currentDate.equals(end_time)) {
                    return i;
                }
            }
        } catch (ParseException e) {
        }
        return currentIndex;

    }

    /**
     * All four flags are sent to the service as query parameters. Only the Sky and Premium flags
     * are also applied locally in parsePrograms.
     */
    public ProgramGuideLoader(Context context, boolean excludePremium, boolean excludeSky, boolean excludePrima, boolean excludeRsi) {
        appContext = context;
        channelCache = ChannelRepository.getInstance(context);
        this.excludePremium = excludePremium;
        this.excludeSky = excludeSky;
        this.excludePrima = excludePrima;
        this.excludeRsi = excludeRsi;
    }

    /**
     * Rebuilds the shared list from scratch, so a response with no usable items leaves it empty.
     * An item is skipped if it is not an object, lacks idCanale, or has a channel the repository
     * does not know or marks out of zone. ora, oraFine, data, dataFine, nome and descrizione are
     * required. Any other missing field falls back to a default and the item is kept.
     */
    private void parsePrograms(JSONArray response) {

        programs = new ListaProgrammiTV();

        // init timer
        long sysTime = System.nanoTime();

        JSONObject item = null;
        int idCanale;
        Canale canGuide;
        String group;

        // date time parser
        DateTimeParser dateTimeParser = new DateTimeParser();

        for (int i = 0; i < response.length(); i++) {
            try {
                item = response.getJSONObject(i);
            } catch (JSONException e) {
                // skip this program
                if (AppConfig.debug) e.printStackTrace();
                continue;
            }
            if (item == null)
                continue;
            try {
                idCanale = item.getInt("idCanale");
            } catch (JSONException e) {
                //skip this program
                if (AppConfig.debug) e.printStackTrace();
                continue;
            }

            canGuide = channelCache.getById(idCanale);
            if (canGuide == null)
                continue;

            // skip if channel is in favorites
            if (canGuide.isOutOfZone())
                continue;

            group = canGuide.getGroup();
            // Group names are compared ignoring case, so "SKY" is excluded too. The Prima and RSI
            // flags are not checked here.
            if ((group.equalsIgnoreCase("sky") && excludeSky)
                    || (group.equalsIgnoreCase("mediaset premium") && excludePremium)) {
                continue;
            }

            // For these required fields, a missing key skips the whole item.
            String startTime = null;
            try {
                startTime = item.getString("ora");
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
                continue;
            }

            String endTime = null;
            try {
                endTime = item.getString("oraFine");
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
                continue;
            }

            String startTimeDate = null;
            try {
                startTimeDate = item.getString("data");
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
                continue;
            }

            String endTimeDate = null;
            try {
                endTimeDate = item.getString("dataFine");
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
                continue;
            }

            String title = null;
            try {
                title = item.getString("nome");
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
                continue;
            }

            String description = null;
            try {
                description = item.getString("descrizione");
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
                continue;
            }

            // From here on fields are optional. A failure keeps the preset default and the item is
            // still added.
            String programType = null;
            try {
                programType = item.getString("genere");
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
            }

            String category = null;
            try {
                category = item.getString("macroGenere");
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
            }

            String webLink = null;
            try {
                webLink = item.getString("linkWeb");
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
            }

            String imageLink = null;
            try {
                imageLink = item.getString("linkImmagine");
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
            }

            // Only the first character of semaforo is kept; an empty string or a missing key
            // leaves a space.
            char kind = ' ';
            try {
                if (!item.getString("semaforo").isEmpty())
                    kind = (item.getString("semaforo").charAt(0));
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
            }

            // A missing id_puntate leaves 0 and is not logged, even in debug.
            int episode = 0;
            try {
                episode = item.getInt("id_puntate");
            } catch (JSONException e) {
            }

            int rank = 0;
            try {
                rank = item.getInt("nPuntate");
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
            }

            String url = "";
            try {
                url = item.getString("linkMymovies");
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
            }

            float rating = 0;
            try {
                // A missing or non-numeric rating leaves 0.
                rating = Float.parseFloat(item.getString("rating"));
            } catch (JSONException | NumberFormatException e) {
                if (AppConfig.debug) e.printStackTrace();
            }

            // For these text fields the literal text "null", in any case, becomes a real null,
            // since getString renders a JSON null as that text.
            String originalTitles = null;
            try {
                originalTitles = item.getString("s");
                if (originalTitles.equalsIgnoreCase("null"))
                    originalTitles = null;
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
            }

            String genre = null;
            try {
                genre = item.getString("e");
                if (genre.equalsIgnoreCase("null"))
                    genre = null;
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
            }

            int year = 0;
            try {
                year = item.getInt("anno");
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
            }

            String director = null;
            try {
                director = item.getString("regista");
                if (director.equalsIgnoreCase("null"))
                    director = null;
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
            }

            String cast = null;
            try {
                cast = item.getString("cast");
                if (cast.equalsIgnoreCase("null"))
                    cast = null;
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
            }

            String trailerLink = null;
            try {
                trailerLink = item.getString("linktrailer");
                if (trailerLink.equalsIgnoreCase("null"))
                    trailerLink = null;
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
            }

            String posterLink = null;
            try {
                posterLink = item.getString("linkLocandina");
                if (posterLink.equalsIgnoreCase("null"))
                    posterLink = null;
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
            }

            String audio = null;
            try {
                audio = item.getString("nazione");
                if (audio.equalsIgnoreCase("null"))
                    audio = null;
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
            }

            // A missing score is marked by -1. Here the "null" check is case-sensitive, and
            // non-numeric text also leaves -1.
            float score = -1;
            try {
                if (!item.getString("imdbRating").equals("null"))
                    score = Float.parseFloat(item.getString("imdbRating"));
            } catch (JSONException | NumberFormatException e) {
                if (AppConfig.debug) e.printStackTrace();
            }

            String imdbId = null;
            try {
                imdbId = item.getString("imdbKey");
                if (imdbId.equalsIgnoreCase("null"))
                    imdbId = null;
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
            }

            // aggiungo il programma
            ProgrammaTV program = new ProgrammaTV();
            program.setChannelId(idCanale);
            program.setTitle(title);

            // set startTime date and time
            dateTimeParser.parse(startTimeDate, startTime);
            String datePart = dateTimeParser.getDate();
            String timePart = dateTimeParser.getTime();
            program.setStartTime(timePart);
            program.setDate(datePart);

            // set end time date and time
            dateTimeParser.parse(endTimeDate, endTime);
            datePart = dateTimeParser.getDate();
            timePart = dateTimeParser.getTime();
            program.setEndTime(timePart);
            program.setEndDate(datePart);

            program.setDescription(description);
            program.setProgramType(programType);
            program.setCategory(category);
            program.setWebLink(webLink);
            program.setImageLink(imageLink);
            program.setKind(kind);

            program.setEpisodeId(episode);
            program.setEpisodeCount(rank);
            program.setMymoviesLink(url);
            program.setRating(rating);
            program.setOriginalTitles(originalTitles);
            program.setGenre(genre);
            program.setYear(year);
            program.setDirector(director);
            program.setCast(cast);
            program.setTrailerLink(trailerLink);
            program.setPosterLink(posterLink);
            program.setCountry(audio);

            program.setImdbRating(score);
            program.setImdbKey(imdbId);

            programs.add(program);
        }
        // Converts nanoseconds to whole milliseconds: 45,000,000 ns logs 45 ms.
        sysTime = System.nanoTime() - sysTime;
        if (AppConfig.debug) Log.d("PTipologiaRestBiz", Long.toString(sysTime / 1000000) + " ms");
    }

    private void fetchPrograms(String searchQuery, String channelGroup) {
        showProgressDialog();
        // se il tab e' quello generale richiedo i canali preferiti, altrimenti i canali del gruppo richiesto dal tab
        String tab = "";
        // On the favourites tab, the tab sent is the group FavoriteChannels reports as common to
        // the favourites. If no instance comes back, the tab stays empty.
        if (channelGroup.equals(appContext.getString(R.string.favourites_channels_group))) {
            FavoriteChannels favoriteChannelsList = FavoriteChannels.getInstance(appContext);
            if (favoriteChannelsList != null)
                tab = favoriteChannelsList.getCommonGroup(channelCache);
        } else
            tab = channelGroup;

        // If encoding fails, the query is sent empty. URLEncoder turns spaces into "+", so "the
        // news" becomes "the+news".
        String urlEncoded = "";
        try {
            urlEncoded = URLEncoder.encode(searchQuery, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // remote web service url
        String url = AppConfig.getProgramsUrl() + "?q=" + urlEncoded;
        if (excludePremium)
            url += "&premium=no";
        if (excludeSky)
            url += "&sky=no";
        if (excludePrima)
            url += "&prima=no";
        if (excludeRsi)
            url += "&rsi=no";
        // finlandia
        url += "&nazione=fi";

        url = url + "&reg=" + NotificationPrefs.getRegistrationCode();
        // reg is appended without URL encoding; the tab, a group name, is encoded.
        url += "&tab=" + Uri.encode(tab);

        // Creating volley request obj
        StringRequest programsReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String v) {
                // The error is cleared first so an earlier failure does not linger. A null decode
                // result or bad JSON sets it again.
                error = null;
                hideProgressDialog();

                String dataUnzipped = ResponseCipher.decryptAndUnzip(v);
                if (AppConfig.debug) Log.d(logTag, String.valueOf(dataUnzipped));
                JSONArray response = null;
                try {
                    if (dataUnzipped != null)
                        response = new JSONArray(dataUnzipped);
                    else
                        error = new VolleyError("Errore dati ricevuti null");
                } catch (JSONException e) {
                    // Removes the cached response under the query tag, so the next load with the
                    // same query goes to the network instead of reusing the bad body.
                    RequestManager.getInstance(AppController.getAppContext()).getRequestQueue().getCache().remove(requestTag);
                    error = new VolleyError("Errore decodifica json");
                    if (AppConfig.debug) e.printStackTrace();
                }
                // When decoding fails, the shared list keeps the previous result, so getPrograms
                // may return old data alongside a non-null error.
                if (response != null) {
                    parsePrograms(response);
                }
                if (listener != null) listener.onProgramsLoaded();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                error = volleyError;
                if (AppConfig.debug) VolleyLog.d(logTag, "Error: " + volleyError.getMessage());
                hideProgressDialog();
                GuideUtils.logVolleyError(appContext, volleyError);
                if (listener != null) listener.onProgramsLoaded();
            }
        });

        // Adding request to volley request queue, set tag and retry 5 sec in case of timeout error
        programsReq.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1f));
        // The timeout is 5000 ms with up to 3 retries, and a backoff multiplier of 1 keeps the
        // same 5-second timeout each time, for at most four attempts.
        RequestManager.getInstance(AppController.getAppContext()).addRequest(programsReq, requestTag);
    }

    /**
     * Both dialog helpers do nothing when no dialog is set or when it is already in the wanted
     * state.
     */
    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void showProgressDialog() {
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();
    }

    public void dismiss() {
        hideProgressDialog();
    }

    public void loadPrograms(String searchQuery, String channelGroup) {
        requestTag = searchQuery;
        fetchPrograms(searchQuery, channelGroup);
    }

    public VolleyError getError() {
        return error;
    }

    /**
     * Returns the static list, which may be null before any parse or may hold another instance's
     * latest load.
     */
    public ListaProgrammiTV getPrograms() {
        return programs;
    }

    public void setListener(ProgramsLoadListener listener) {
        this.listener = listener;
    }
}
