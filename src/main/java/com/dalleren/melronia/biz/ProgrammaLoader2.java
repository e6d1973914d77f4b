/*
 * Fetches one television programme by key from the programme endpoint and turns the decrypted JSON
 * object into a ProgrammaTV held in a static field. loadProgramByKey builds the URL and calls
 * fetchProgram, which queues a Volley GET. The success callback hides the dialog, decrypts the
 * body, parses it with parseProgram and then notifies the listener. The error callback records and
 * logs the failure and also notifies the listener. Callers read the result through getLastProgram
 * once onProgramLoaded fires. The context, the channel repository and the last programme are
 * static, so every instance shares them and the newest successful parse is what all of them see.
 */
package com.dalleren.melronia.biz;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.dalleren.melronia.AppController;
import com.dalleren.melronia.entities.Canale;
import com.dalleren.melronia.entities.ProgrammaTV;

import config.AppConfig;
import util.DateTimeParser;
import com.android.volley.toolbox.StringRequest;
import app.common.RequestManager;
import com.android.volley.DefaultRetryPolicy;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgrammaLoader2 {
    /**
     * Static, so each new instance replaces the context that every instance uses, including the
     * one handed to GuideUtils in the error callback.
     */
    private static Context context;
    private String tag = "ProgrammaRestBiz";
    /**
     * Tags the queued request and is also the key of the cache entry removed when the body is not
     * valid JSON.
     */
    private String requestTag = "programma_string_req";
    private static ChannelRepository channelRepository;
    /**
     * Reset to null at the start of each response, then set to a VolleyError when the decrypted
     * body is null or not JSON, or when the request itself fails.
     */
    private VolleyError error;
    /**
     * Shared by all instances and assigned only after parseProgram has read every required field,
     * so a failed or incomplete response leaves the previous programme in place.
     */
    private static ProgrammaTV lastProgram;
    private ProgressDialog progressDialog;
    private ProgrammaLoadListener listener;

    /**
     * Also gets the repository singleton that parseProgram uses to check that the channel id is
     * known.
     */
    public ProgrammaLoader2(Context context) {
        this.context = context;
        channelRepository = ChannelRepository.getInstance(context);
    }

    public static ProgrammaTV getLastProgram() {
        return lastProgram;
    }

    /**
     * The listener is called with no argument on both the success and the failure path, so the
     * call alone does not say which one happened; getLastProgram returns whatever the latest
     * complete parse produced.
     */
    private void fetchProgram(String url) {
        showProgress();
        StringRequest jsonReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        error = null;
                        // hide the progress dialog
                        hideProgress();

                        // A null result from decrypt is recorded as an error below instead of
                        // being parsed.
                        String encodedData = ResponseCipher.decrypt(response);
                        if (AppConfig.debug) Log.d(tag, String.valueOf(encodedData));

                        JSONObject programmaObject = null;

                        try {
                            if (encodedData != null) {
                                programmaObject = new JSONObject(encodedData);
                            } else {
                                error = new VolleyError("Errore dati ricevuti null");
                            }
                        } catch (JSONException e) {
                            // Removes the queue's cache entry stored under requestTag before
                            // recording the decoding error.
                            RequestManager.getInstance(AppController.getAppContext()).getRequestQueue().getCache().remove(requestTag);
                            error = new VolleyError("Errore decodifica json");
                            if (AppConfig.debug) e.printStackTrace();
                        }
                        // Parsing runs only when a JSON object was built, but the listener below
                        // runs on every path through this callback.
                        if (programmaObject != null) {
                            parseProgram(programmaObject);
                        }
                        if (listener != null) {
                            listener.onProgramLoaded();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                error = e;
                if (AppConfig.debug) VolleyLog.d(tag, "Error: " + e.getMessage());
                // hide the progress dialog
                hideProgress();
                GuideUtils.logVolleyError(context, e);
                if (listener != null) {
                    listener.onProgramLoaded();
                }
            }
        });
        // Each attempt waits 5000 ms, and a multiplier of 1.0 keeps that timeout unchanged on each
        // of the up to 3 retries, so one request makes at most 4 attempts.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                3,
                1.0F));
        // Adding request to request queue
        RequestManager.getInstance(AppController.getAppContext()).addRequest(jsonReq, requestTag);
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * idCanale, ora, oraFine, data, dataFine, nome and descrizione are required. If any of them is
     * missing, or the channel id is not in the repository, the method returns before lastProgram
     * is touched. The other fields fall back to null, a space, 0 or an empty string.
     */
    private void parseProgram(JSONObject responseJson) {
        if (responseJson != null) {
            Canale canale;
            int idCanale = 0;
            try {
                idCanale = responseJson.getInt("idCanale");
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
                return;
            }
            canale = channelRepository.getById(idCanale);
            if (canale == null) {
                return;
            }
            String startTimeString;
            try {
                startTimeString = responseJson.getString("ora");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            String endTimeString;
            try {
                endTimeString = responseJson.getString("oraFine");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            String yyyymmdd;
            try {
                yyyymmdd = responseJson.getString("data");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            String final_yyyymmdd;
            try {
                final_yyyymmdd = responseJson.getString("dataFine");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            String title;
            try {
                title = responseJson.getString("nome");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            String description;
            try {
                description = responseJson.getString("descrizione");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            String programType;
            try {
                programType = responseJson.getString("genere");
            } catch (JSONException e) {
                e.printStackTrace();
                programType = null;
            }
            String category;
            try {
                category = responseJson.getString("macroGenere");
            } catch (JSONException e) {
                e.printStackTrace();
                category = null;
            }
            String webLink;
            try {
                webLink = responseJson.getString("linkWeb");
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
                webLink = null;
            }
            String imageLink;
            try {
                imageLink = responseJson.getString("linkImmagine");
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
                imageLink = null;
            }
            // Only the first character of semaforo is kept: "abc" gives 'a', and an empty or
            // missing value leaves the space.
            char kind = ' ';
            try {
                if (!responseJson.getString("semaforo").isEmpty()) {
                    kind = responseJson.getString("semaforo").charAt(0);
                }
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
            }
            int id_puntate = 0;
            // A missing id_puntate leaves 0 without any logging.
            try {
                id_puntate = responseJson.getInt("id_puntate");
            } catch (JSONException e) {
            }
            int episode = 0;
            try {
                episode = responseJson.getInt("nPuntate");
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
            }
            String mymoviesLink = "";
            try {
                mymoviesLink = responseJson.getString("linkMymovies");
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
            }
            float rating = 0;
            try {
                // A missing or non-numeric rating leaves 0.
                rating = Float.parseFloat(responseJson.getString("rating"));
            } catch (JSONException | NumberFormatException e) {
                if (AppConfig.debug) e.printStackTrace();
            }

            // A new object is built on every parse, so a reference returned earlier by
            // getLastProgram still points to the older programme.
            lastProgram = new ProgrammaTV();
            lastProgram.setChannelId(idCanale);
            lastProgram.setTitle(title);
            DateTimeParser dateTimeParser = new DateTimeParser(yyyymmdd, startTimeString);
            String startTime = dateTimeParser.getTime();
            String date = dateTimeParser.getDate();
            lastProgram.setStartTime(startTime);
            lastProgram.setDate(date);
            // The second parse reuses the same date/time logic for the end.
            dateTimeParser = new DateTimeParser(final_yyyymmdd, endTimeString);
            String endTime = dateTimeParser.getTime();
            String channelName = dateTimeParser.getDate();
            lastProgram.setEndTime(endTime);
            lastProgram.setEndDate(channelName);
            lastProgram.setDescription(description);
            lastProgram.setProgramType(programType);
            lastProgram.setCategory(category);
            lastProgram.setWebLink(webLink);
            lastProgram.setImageLink(imageLink);
            lastProgram.setKind(kind);
            lastProgram.setEpisodeId(id_puntate);
            lastProgram.setEpisodeCount(episode);
            lastProgram.setMymoviesLink(mymoviesLink);
            lastProgram.setRating(rating);
        }
    }

    /**
     * Shows the dialog only when one exists and is not already showing.
     */
    private void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void loadProgramByKey(String key) {
        // For key 123 the URL is the programme URL followed by ?k=123&z=no&nazione=fi; the key is
        // appended exactly as given.
        String url = AppConfig.getProgramUrl() + "?k=" + key + "&z=no";
        url = url + "&nazione=fi";
        fetchProgram(url);
    }

    public void setListener(ProgrammaLoadListener listener) {
        this.listener = listener;
    }

    public interface ProgrammaLoadListener {
        void onProgramLoaded();
    }
}
