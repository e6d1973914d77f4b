/*
 * Loads the on-air or upcoming television schedule for a date and time, parses the decrypted and
 * unzipped JSON array into a static list of ProgrammaTV, and collects the channel groups seen;
 * callers can then slice that list by group. loadOnAir and loadUpcoming set up a progress dialog
 * and call requestSchedule. requestSchedule builds the URL from the exclusion flags and the group,
 * then queues a Volley GET. Its success callback runs parseSchedule, notifies the listener and
 * hides the dialog. The static filterPrograms reads the list left by the latest successful parse,
 * so it has to follow a load. Context, repository, favorites, programmes and group names are
 * static and shared by every instance.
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
import com.android.volley.toolbox.StringRequest;
import app.common.RequestManager;
import com.android.volley.DefaultRetryPolicy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleLoader {
    /**
     * Static, so each constructor call replaces the context used by filterPrograms and by every
     * instance.
     */
    private static Context context;
    private String tag = ScheduleLoader.class.getSimpleName();
    /**
     * Overwritten by requestSchedule with the tag of the request being built; after a JSON
     * failure, the cache removal uses whatever tag the field holds at that moment.
     */
    private String requestTag = "inonda_string_req";
    private static ChannelRepository channelRepository;
    private VolleyError error;
    /**
     * Starts null and is replaced as a whole by each successful parseSchedule; filterPrograms
     * iterates over it.
     */
    private static ListaProgrammiTV programs = null;
    /**
     * Raw list of group names in first-seen order, led by the favourites label when favorites is
     * not empty.
     */
    private static ArrayList channelNames = null;
    private static FavoriteChannels favorites;
    private ProgressDialog progressDialog;
    private ScheduleLoadListener listener;

    /**
     * All four flags become URL parameters in requestSchedule, and excludeSky and excludePremium
     * are also applied while parsing.
     */
    public ScheduleLoader(Context context, boolean excludePremium, boolean excludeSky, boolean excludePrima, boolean excludeRsi) {
        this.context = context;
        channelRepository = ChannelRepository.getInstance(context);
        favorites = FavoriteChannels.getInstance(context);
        this.excludePremium = excludePremium;
        this.excludeSky = excludeSky;
        this.excludePrima = excludePrima;
        this.excludeRsi = excludeRsi;
    }

    /**
     * The favorites label selects by membership instead of by group; those programmes get their
     * favorite position stored and are sorted by it.
     */
    public static ListaProgrammiTV filterPrograms(String group) {
        // A new list is built on each call, but it holds the same programme objects as programs.
        ListaProgrammiTV schedule = new ListaProgrammiTV();
        Canale channel;
        for (final ProgrammaTV program : programs) {
            channel = channelRepository.getById(program.getChannelId());
            // The favourites label is matched case-insensitively, while any other group must equal
            // the channel group exactly. A channel missing from the repository is dropped, unless
            // it is a favourite, because that branch never reads the channel.
            if (group.equalsIgnoreCase(context.getString(R.string.favourites_channels_group))) {
                if (favorites.isFavorite(program.getChannelId())) {
                    // The comparator below depends on the favorite position; this overwrites the
                    // programme object in the shared list.
                    program.setFavoritePosition(favorites.getPosition(program.getChannelId()));
                    schedule.add(program);
                }
            } else if (channel != null && channel.getGroup().equals(group)) {
                schedule.add(program);
            }
        }
        if (group.equalsIgnoreCase(context.getString(R.string.favourites_channels_group))) {
            // Only the favourites result is sorted; other groups keep parse order.
            // Collections.sort is stable, so positions 2, 0, 2 become 0, 2, 2, with the two
            // programmes at position 2 left in their original order.
            Collections.sort(schedule, new Comparator<ProgrammaTV>() {
                @Override
                public int compare(ProgrammaTV programa1, ProgrammaTV programa2) {
                    return compareByFavoritePosition(programa1, programa2);
                }

                public int compareByFavoritePosition(ProgrammaTV programa1, ProgrammaTV programa2) {
                    // Throws if the position was never set; only programmes given a position at the
                    // step above reach here.
                    return programa1.getFavoritePosition().compareTo(programa2.getFavoritePosition());
                }
            });
        }
        return schedule;
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Each call builds fresh programs and channelNames lists, discarding the previous result. A
     * programme is skipped when its element is not an object, or when its channel id is missing,
     * unknown or out of zone. It is also skipped when its group is excluded, or when any of ora,
     * oraFine, data, dataFine, nome or descrizione is missing. Every other field falls back to a
     * default.
     */
    private void parseSchedule(JSONArray schedule) {
        long start = System.nanoTime();
        // One parser is reused for every programme, so each result must be read through getTime
        // and getDate before the next parse call overwrites it.
        DateTimeParser dateTimeParser = new DateTimeParser();
        programs = new ListaProgrammiTV();
        channelNames = new ArrayList();
        // The favourites label goes first whenever any favourite exists, even if no favourite
        // channel has a programme in this response.
        if (!favorites.isEmpty()) {
            channelNames.add(context.getString(R.string.favourites_channels_group));
        }
        for (int i = 0; i < schedule.length(); i++) {
            JSONObject program = null;
            try {
                program = schedule.getJSONObject(i);
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
                continue;
            }
            if (program != null) {
                Canale canale;
                int idCanale = 0;
                try {
                    idCanale = program.getInt("idCanale");
                } catch (JSONException e) {
                    if (AppConfig.debug) e.printStackTrace();
                    // go to next iteration (next program)
                    continue;
                }
                canale = channelRepository.getById(idCanale);
                if (canale == null || canale.isOutOfZone()) {
                    // Se canale == null lo ignoro
                    continue;
                }
                String channelGroup = canale.getGroup();
                // Group names are compared case-insensitively here. excludePrima and excludeRsi
                // have no check in this loop and act only through the URL parameters.
                if (channelGroup.equalsIgnoreCase("sky") && excludeSky) {
                    continue;
                }
                if (channelGroup.equalsIgnoreCase("mediaset premium") && excludePremium) {
                    // go to next iteration (next program)
                    continue;
                }
                String startTimeString;
                try {
                    startTimeString = program.getString("ora");
                } catch (JSONException e) {
                    if (AppConfig.debug) e.printStackTrace();
                    continue;
                }
                String endTimeString;
                try {
                    endTimeString = program.getString("oraFine");
                } catch (JSONException e) {
                    if (AppConfig.debug) e.printStackTrace();
                    continue;
                }
                String yyyymmdd;
                try {
                    yyyymmdd = program.getString("data");
                } catch (JSONException e) {
                    if (AppConfig.debug) e.printStackTrace();
                    continue;
                }
                String final_yyyymmdd;
                try {
                    final_yyyymmdd = program.getString("dataFine");
                } catch (JSONException e) {
                    if (AppConfig.debug) e.printStackTrace();
                    continue;
                }
                String title;
                try {
                    title = program.getString("nome");
                } catch (JSONException e) {
                    if (AppConfig.debug) e.printStackTrace();
                    continue;
                }
                String description;
                try {
                    description = program.getString("descrizione");
                } catch (JSONException e) {
                    if (AppConfig.debug) e.printStackTrace();
                    continue;
                }
                String programType;
                try {
                    programType = program.getString("genere");
                } catch (JSONException e) {
                    if (AppConfig.debug) e.printStackTrace();
                    programType = null;
                }
                String category;
                try {
                    category = program.getString("macroGenere");
                } catch (JSONException e) {
                    if (AppConfig.debug) e.printStackTrace();
                    category = null;
                }
                String webLink;
                try {
                    webLink = program.getString("linkWeb");
                } catch (JSONException e) {
                    if (AppConfig.debug) e.printStackTrace();
                    webLink = null;
                }
                String imageLink;
                try {
                    imageLink = program.getString("linkImmagine");
                } catch (JSONException e) {
                    if (AppConfig.debug) e.printStackTrace();
                    imageLink = null;
                }
                // kind keeps only the first character of semaforo, or a space when the value is
                // empty or missing.
                char kind = ' ';
                try {
                    if (!program.getString("semaforo").isEmpty()) {
                        kind = program.getString("semaforo").charAt(0);
                    }
                } catch (JSONException e) {
                    if (AppConfig.debug) e.printStackTrace();
                }
                int id_puntate = 0;
                try {
                    id_puntate = program.getInt("id_puntate");
                } catch (JSONException e) {
                }
                int episode = 0;
                try {
                    episode = program.getInt("nPuntate");
                } catch (JSONException e) {
                    if (AppConfig.debug) e.printStackTrace();
                }
                String mymoviesLink = "";
                try {
                    mymoviesLink = program.getString("linkMymovies");
                } catch (JSONException e) {
                    if (AppConfig.debug) e.printStackTrace();
                }
                float rating = 0;
                try {
                    // A missing or non-numeric rating leaves 0.
                    rating = Float.parseFloat(program.getString("rating"));
                } catch (JSONException | NumberFormatException e) {
                    if (AppConfig.debug) e.printStackTrace();
                }

                // From here on, a value whose text is "null" in any letter case, which is how
                // org.json's getString renders a JSON null, is stored as null.
                String originalTitles = null;
                try {
                    originalTitles = program.getString("s");
                    originalTitles = originalTitles.equalsIgnoreCase("null") ? null : originalTitles;
                } catch (JSONException e) {
                    if (AppConfig.debug) e.printStackTrace();
                }
                String audio = null;
                try {
                    audio = program.getString("nazione");
                    audio = audio.equalsIgnoreCase("null") ? null : audio;
                } catch (JSONException e) {
                    if (AppConfig.debug) e.printStackTrace();
                }
                // A missing or non-numeric anno leaves year at 0.
                int year = 0;
                try {
                    year = program.getInt("anno");
                } catch (JSONException e) {
                    if (AppConfig.debug) e.printStackTrace();
                }
                String genre = null;
                try {
                    genre = program.getString("e");
                    genre = genre.equalsIgnoreCase("null") ? null : genre;
                } catch (JSONException e) {
                    if (AppConfig.debug) e.printStackTrace();
                }
                String director = null;
                try {
                    director = program.getString("regista");
                    director = director.equalsIgnoreCase("null") ? null : director;
                } catch (JSONException e) {
                    if (AppConfig.debug) e.printStackTrace();
                }
                String cast = null;
                try {
                    cast = program.getString("cast");
                    cast = cast.equalsIgnoreCase("null") ? null : cast;
                } catch (JSONException e) {
                    if (AppConfig.debug) e.printStackTrace();
                }
                String trailerLink = null;
                try {
                    trailerLink = program.getString("linktrailer");
                    trailerLink = trailerLink.equalsIgnoreCase("null") ? null : trailerLink;
                } catch (JSONException e) {
                    if (AppConfig.debug) e.printStackTrace();
                }
                String posterLink = null;
                try {
                    posterLink = program.getString("linkLocandina");
                    posterLink = posterLink.equalsIgnoreCase("null") ? null : posterLink;
                } catch (JSONException e) {
                    if (AppConfig.debug) e.printStackTrace();
                }
                float score = -1;
                try {
                    // Compared case-sensitively, unlike the other "null" checks; "NULL" or any
                    // other non-numeric value fails in parseFloat and leaves -1.
                    if (!program.getString("imdbRating").equals("null")) {
                        score = Float.parseFloat(program.getString("imdbRating"));
                    }
                } catch (JSONException | NumberFormatException e) {
                    if (AppConfig.debug) e.printStackTrace();
                }
                String imdbKey = null;
                try {
                    imdbKey = program.getString("imdbKey");
                    imdbKey = imdbKey.equalsIgnoreCase("null") ? null : imdbKey;
                } catch (JSONException e) {
                    if (AppConfig.debug) e.printStackTrace();
                }

                ProgrammaTV programmaTV = new ProgrammaTV();
                programmaTV.setChannelId(idCanale);
                programmaTV.setTitle(title);
                dateTimeParser.parse(yyyymmdd, startTimeString);
                String startTime = dateTimeParser.getTime();
                String date = dateTimeParser.getDate();
                programmaTV.setStartTime(startTime);
                programmaTV.setDate(date);
                dateTimeParser.parse(final_yyyymmdd, endTimeString);
                String endTime = dateTimeParser.getTime();
                String channelName = dateTimeParser.getDate();
                programmaTV.setEndTime(endTime);
                programmaTV.setEndDate(channelName);
                programmaTV.setDescription(description);
                programmaTV.setProgramType(programType);
                programmaTV.setCategory(category);
                programmaTV.setWebLink(webLink);
                programmaTV.setImageLink(imageLink);
                programmaTV.setKind(kind);
                programmaTV.setEpisodeId(id_puntate);
                programmaTV.setEpisodeCount(episode);
                programmaTV.setMymoviesLink(mymoviesLink);
                programmaTV.setRating(rating);

                programmaTV.setOriginalTitles(originalTitles);
                programmaTV.setCountry(audio);
                programmaTV.setYear(year);
                programmaTV.setGenre(genre);
                programmaTV.setDirector(director);
                programmaTV.setCast(cast);
                programmaTV.setTrailerLink(trailerLink);
                programmaTV.setPosterLink(posterLink);
                programmaTV.setImdbRating(score);
                programmaTV.setImdbKey(imdbKey);
                // A group is recorded only after one of its programmes has been added, so a group
                // whose programmes were all skipped does not appear in channelNames.
                programs.add(programmaTV);

                if (!channelNames.contains(channelGroup)) {
                    channelNames.add(channelGroup);
                }
            }
        }
        if (AppConfig.debug) {
            long end = System.nanoTime();
            // Dividing nanoseconds by 1000000 gives whole milliseconds; 25400000 ns logs as 25 ms.
            long elapsed = (end - start) / 1000000;
            String s = Long.toString(elapsed);
            Log.d("PInOndaRestBiz", s + " ms");
        }
    }

    /**
     * country ends up as the tab parameter. The favourites label is first replaced by
     * favorites.getCommonGroup, or by an empty string when favorites is null.
     */
    private void requestSchedule(String yyyymmdd, String hhmm, boolean aseguire, String country) {
        showProgress();
        if (country.equals(context.getString(R.string.favourites_channels_group))) {
            if (favorites != null) {
                country = favorites.getCommonGroup(channelRepository);
            } else {
                country = "";
            }
        }

        String url = "";
        // aseguire selects the upcoming URL and its tag; otherwise the on-air URL and its tag are
        // used.
        if (aseguire) {
            url = AppConfig.getAseguireUrl() + "?data=" + yyyymmdd + "&ora=" + hhmm + "&z=si";
            requestTag = "aseguire_string_req";
        } else {
            url = AppConfig.getInondaUrl() + "?data=" + yyyymmdd + "&ora=" + hhmm + "&z=si";
            requestTag = "inonda_string_req";
        }
        // Each flag that is set adds its own parameter; with only excludeSky set, the URL ends in
        // &z=si&sky=no&nazione=fi&reg=...&tab=...
        if (excludePremium) {
            url = url + "&premium=no";
        }
        if (excludeSky) {
            url = url + "&sky=no";
        }
        if (excludePrima) {
            url = url + "&prima=no";
        }
        if (excludeRsi) {
            url = url + "&rsi=no";
        }

        url = url + "&nazione=fi";
        url = url + "&reg=" + NotificationPrefs.getRegistrationCode();
        // Uri.encode escapes the group so that spaces and reserved characters survive in the
        // query; a group "A B" is sent as A%20B.
        url = url + "&tab=" + Uri.encode(country);

        StringRequest jsonReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        error = null;

                        // A null result from decryptAndUnzip is recorded as an error and nothing
                        // is parsed, so programs keeps the list from the previous load.
                        String encodedData = ResponseCipher.decryptAndUnzip(response);
                        if (AppConfig.debug) Log.d(tag, String.valueOf(encodedData));

                        JSONArray scheduleArray = null;

                        try {
                            if (encodedData != null) {
                                scheduleArray = new JSONArray(encodedData);
                            } else {
                                error = new VolleyError("Errore dati ricevuti null");
                            }
                        } catch (JSONException e) {
                            RequestManager.getInstance(AppController.getAppContext()).getRequestQueue().getCache().remove(requestTag);
                            error = new VolleyError("Errore decodifica json");
                            if (AppConfig.debug) e.printStackTrace();
                        }
                        if (scheduleArray != null) {
                            parseSchedule(scheduleArray);
                        }
                        // The listener is notified before the dialog is hidden, on both success
                        // and failure; getError tells the two apart.
                        if (listener != null) {
                            listener.onScheduleLoaded();
                        }
                        // hide the progress dialog
                        hideProgress();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                error = e;
                if (AppConfig.debug) VolleyLog.d(tag, "Error: " + e.getMessage());
                GuideUtils.logVolleyError(context, e);
                if (listener != null) {
                    listener.onScheduleLoaded();
                }
                // hide the progress dialog
                hideProgress();
            }
        });

        // Same timing as the programme request: 5000 ms per attempt and up to 3 retries with
        // multiplier 1.0, so at most 4 attempts of 5000 ms each.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                3,
                1.0F));
        // Adding request to request queue
        RequestManager.getInstance(AppController.getAppContext()).addRequest(jsonReq, requestTag);
    }

    private void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void loadUpcoming(String yyyymmdd, String hhmm, String country) {
        if (context != null) {
            // Without a context no dialog is created, and show and hide do nothing. A dialog of
            // an earlier load is closed first.
            hideProgress();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.fetching_data));
            progressDialog.setCancelable(true);
        }
        requestSchedule(yyyymmdd, hhmm, true, country);
    }

    /**
     * Same dialog setup as loadUpcoming; passing false selects the on-air URL and tag.
     */
    public void loadOnAir(String yyyymmdd, String hhmm, String country) {
        if (context != null) {
            hideProgress();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.fetching_data));
            progressDialog.setCancelable(true);
        }
        requestSchedule(yyyymmdd, hhmm, false, country);
    }

    /**
     * Lets callers close the dialog from outside; it does nothing when there is no dialog or it is
     * not showing.
     */
    public void dismissProgress() {
        hideProgress();
    }

    /**
     * Null before any response arrives and after a response that decoded as JSON. Otherwise it
     * holds the VolleyError from the latest null body, JSON failure or failed request, until the
     * next callback runs.
     */
    public VolleyError getError() {
        return error;
    }

    public interface ScheduleLoadListener {
        void onScheduleLoaded();
    }

    public void setListener(ScheduleLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Declared after the methods but assigned in the constructor; false means the group is neither
     * filtered nor flagged in the URL.
     */
    private boolean excludePremium = false;
    private boolean excludeSky = false;
    private boolean excludePrima = false;
    private boolean excludeRsi = false;
}
