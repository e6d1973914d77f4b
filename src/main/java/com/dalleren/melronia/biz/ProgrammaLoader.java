/*
 * Fetches one channel's schedule for a given date from a web service, decodes it and turns it into
 * a list of ProgrammaTV held in a static field. loadPrograms prepares an optional progress dialog,
 * then sendProgramsRequest builds the query URL and queues a Volley string request through
 * RequestManager. When Volley answers, onResponse or onErrorResponse hides the dialog, records the
 * outcome in the error field, fills or clears the static list and calls the LoadListener. Callers
 * set the listener, then in onProgramsLoaded check getError before reading getPrograms, because
 * the list is shared by every instance and replaced by whichever load completes last.
 */
package com.dalleren.melronia.biz;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.dalleren.melronia.AppController;
import com.dalleren.melronia.R;
import com.dalleren.melronia.entities.ListaProgrammiTV;
import com.dalleren.melronia.entities.ProgrammaTV;

import config.AppConfig;
import app.common.RequestManager;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.DefaultRetryPolicy;
import util.DateTimeParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgrammaLoader {

    // log tag
    private String className = ProgrammaLoader.class.getSimpleName();
    private String arrayRequestTag = "jarray_req";
    /**
     * Tag under which the request is queued in RequestManager; the same string is also used as the
     * key when a cache entry is removed after a JSON decode failure.
     */
    private String stringRequestTag = "palinsesto_string_req";

    /**
     * Static, so every loader writes into the same slot: a completed parse replaces it with a new
     * list, a network failure sets it to null, and it is null until the first successful parse.
     */
    private static ListaProgrammiTV programs;
    private Fragment fragment;
    private Context context;
    private ProgressDialog progressDialog;

    /**
     * Outcome of the latest callback: null after a response that parsed, a VolleyError otherwise.
     * loadPrograms does not reset it, so until the next callback arrives getError still reports
     * the previous load.
     */
    private VolleyError error;

    /**
     * Call this when the dialogs are needed
     * @param context Application Context che agisce come contenitore dei messaggi Dialog/Toast
     */
    public ProgrammaLoader(Context context) {
        // The context is kept to build the progress dialog in loadPrograms.
        this.context = context;
    }

    /**
     * Returns the list from the last successful parse, or null before any load or after a network
     * error. A response that fails to decode leaves the previous list in place, so check getError
     * first.
     */
    public static ListaProgrammiTV getPrograms() {
        return programs;
    }

    //interfaccia di callback
    public interface LoadListener {
        /**
         * Called once per request, after either the success or the failure callback has run, so it
         * alone does not say whether data arrived.
         */
        void onProgramsLoaded();
    }

    // istanziato dalla activity chiamante
    private LoadListener listener;

    // salva l'istanza dell'interfaccia callback per avvisare il chiamante
    public void setListener(LoadListener listener) {
        // The callbacks read this field only when the response arrives, so a listener set after
        // loadPrograms but before the answer is still notified.
        this.listener = listener;
    }

    public void release() {
    }

    /**
     * carica il palinsesto indicato<br/>
     * - esegue una richiesta http con volley
     * @param idCanale identificato univoco numerico
     * @param dataSelezionata data del palinsesto
     */
    public void loadPrograms(int idCanale, String dataSelezionata) {

        // A fragment, if set, takes precedence over the context as the dialog's owner; with
        // neither, no new dialog is built. Cancelable means Back closes the dialog, but the
        // request keeps running and the listener is still called.
        if (fragment != null) {
            progressDialog = new ProgressDialog(fragment.getActivity());
            progressDialog.setMessage(fragment.getActivity().getString(R.string.loading_wait));
            progressDialog.setCancelable(true);
        } else if (context != null){
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.loading_wait));
            progressDialog.setCancelable(true);
        }

        // The dialog has to exist before this call, because sendProgramsRequest shows it first.
        sendProgramsRequest(idCanale, dataSelezionata);
    }

    public VolleyError getError() {
        return this.error;
    }

    /**
     * Parse tutti i programmi restituiti dal webservice
     *
     * Nota: Non sempre posso ottenere i valori ("" oppure "null") dal web services
     *
     * @param programs
     */
    private static void parsePrograms(JSONArray programs) {

        // A fresh list is created before the loop, so items from an earlier load are never mixed
        // in, and a reference obtained earlier from getPrograms keeps pointing at the old list.
        ProgrammaLoader.programs = new ListaProgrammiTV();
        ProgrammaTV programmaItem;
        JSONObject obj;

        long parseStartNanos = System.nanoTime();

        //tools per manipolare data e ora
        DateTimeParser dateTimeParser = new DateTimeParser();

        // Each array element yields at most one program; elements that are not objects, or that
        // lack a required key, are skipped with continue, so the list can be shorter than the
        // array or empty.
        for (int i = 0; i < programs.length(); i++) {

            try {
                obj = programs.getJSONObject(i);
                if (obj == null)
                    continue;
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
                continue;
            }

            // recupera tutti i campi del JSON
            int channelId;
            try {
                // The "idCanale" value is stored via setChannelId, and getChannelId() is later used
                // as a channel key.
                channelId = obj.getInt("idCanale");
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
                continue;
            }

            // Like idCanale, the keys ora, oraFine, data, dataFine, nome, descrizione and, further
            // down, id_programmi are required: without any of them the whole entry is dropped.
            String startTime;
            try {
                startTime = obj.getString("ora");
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
                continue;
            }

            String endTime;
            try {
                endTime = obj.getString("oraFine");
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
                continue;
            }

            String date;
            try {
                date = obj.getString("data");
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
                continue;
            }

            String endDay;
            String title;
            try {
                endDay = obj.getString("dataFine");
                title = obj.getString("nome");
            } catch (JSONException e) {
                // Unlike the other handlers, this one prints the trace even when AppConfig.debug
                // is off.
                e.printStackTrace();
                continue;
            }

            // The null start value is never kept, since a missing descrizione skips the entry.
            String description = null;
            try {
                description = obj.getString("descrizione");
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
                continue;
            }

            // Apart from id_programmi, fields from here on are optional: a missing key keeps the
            // initial value (null, 0, a blank or -1) and the entry is still added.
            String programType = null;
            try {
                programType = obj.getString("genere");
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
            }

            String category = null; //in realtà è il campo macrogenere
            try {
                category = obj.getString("macroGenere");
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
            }

            String webLink = null;
            try {
                webLink = obj.getString("linkWeb");
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
            }

            String imageLink = null;
            try {
                imageLink = obj.getString("linkImmagine");
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
            }

            // Takes the first character of semaforo, so "abc" gives 'a'; an empty or missing value
            // leaves the blank space.
            char kind = ' ';
            try {
                if(!obj.getString("semaforo").isEmpty())
                    kind = obj.getString("semaforo").charAt(0);
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
            }

            // id_puntate feeds setEpisodeId and nPuntate feeds setEpisodeCount further down, with
            // the variable names as they stand.
            int numPuntate = 0;
            try {
                numPuntate = obj.getInt("id_puntate");
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
            }

            int rank = 0;
            try {
                rank = obj.getInt("nPuntate");
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
            }

            String linkMymovie = "";
            try {
                linkMymovie = obj.getString("linkMymovies");
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
            }

            // Required, unlike the fields around it: a missing id_programmi skips the entry.
            int id = 0;
            try {
                id = obj.getInt("id_programmi");
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
                continue;
            }

            float rating = 0;
            try {
                // A missing or non-numeric rating leaves 0.
                rating = Float.parseFloat(obj.getString("rating"));
            } catch (JSONException | NumberFormatException e) {
                if (AppConfig.debug) e.printStackTrace();
            }

            // For this and the following string fields, a value whose text is "null" in any letter
            // case is stored as Java null, so later code only needs a null check.
            String originalTitles = null;
            try {
                originalTitles = obj.getString("s");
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

            // A missing anno, or one not readable as an int, leaves year at 0.
            int year =0;
            try {
                year = obj.getInt("anno");
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
            }

            String nazione = null;
            try {
                nazione = obj.getString("nazione");
                if (nazione.equalsIgnoreCase("null")) nazione = null;
            } catch (JSONException e) {
                if (AppConfig.debug) e.printStackTrace();
            }

            String regista = null;
            try {
                regista = obj.getString("regista");
                if (regista.equalsIgnoreCase("null")) regista = null;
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

            // -1 is kept when imdbRating is missing, not a number, or exactly "null"; this check
            // is case-sensitive, unlike the others. "7.8" gives 7.8f, while "N/A" throws
            // NumberFormatException and leaves -1.
            float score = -1;
            try {
                if(!obj.getString("imdbRating").equals("null"))
                    score = Float.parseFloat(obj.getString("imdbRating"));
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

            //crea l'oggetto e inserisci i dati appena recuperati
            programmaItem = new ProgrammaTV();
            programmaItem.setChannelId(channelId);
            programmaItem.setTitle(title);
            // One DateTimeParser serves both start and end, so the start date and time must be
            // read right after the first parse, before the second parse overwrites them.
            dateTimeParser.parse(date, startTime);
            String strTime = dateTimeParser.getTime();
            String strDate = dateTimeParser.getDate();
            programmaItem.setStartTime(strTime);
            programmaItem.setDate(strDate);
            dateTimeParser.parse(endDay, endTime);
            strTime = dateTimeParser.getTime();
            strDate = dateTimeParser.getDate();
            programmaItem.setEndTime(strTime);
            programmaItem.setEndDate(strDate);
            programmaItem.setDescription(description);
            programmaItem.setProgramType(programType);
            programmaItem.setCategory(category); //in realtà è il campo macrogenere
            programmaItem.setWebLink(webLink);
            programmaItem.setImageLink(imageLink);
            programmaItem.setKind(kind);
            programmaItem.setEpisodeId(numPuntate);
            programmaItem.setEpisodeCount(rank);
            programmaItem.setMymoviesLink(linkMymovie);
            programmaItem.setId(id);
            programmaItem.setRating(rating);
            programmaItem.setOriginalTitles(originalTitles);
            programmaItem.setGenre(genre);
            programmaItem.setYear(year);
            programmaItem.setCountry(nazione);
            programmaItem.setDirector(regista);
            programmaItem.setCast(cast);
            programmaItem.setTrailerLink(trailerLink);
            programmaItem.setPosterLink(posterLink);
            programmaItem.setImdbRating(score);
            programmaItem.setImdbKey(imdbKey);

            // aggiungi il programma corrente alla lista
            ProgrammaLoader.programs.add(programmaItem);
        }

        // Elapsed nanoseconds are divided by 1,000,000 with integer division: 12,700,000 ns logs
        // as "12 ms".
        if (AppConfig.debug) Log.d("PalinsestoRestBiz", Long.toString((System.nanoTime() - parseStartNanos) / 1000000) + " ms");
    }

    /**
     * Call request. Richiede il palinsesto del canale<br/>
     * Invia una richiesta json al web-service
     */
    private void sendProgramsRequest(int idCanale, String dataSelezionata) {

        // Shown before the URL is built so it stays visible for the whole request; it does nothing
        // when no dialog was prepared.
        showProgressDialog();

        // prepare the register URL
        String url = AppConfig.getPalinsestoUrl();
        // Example query: "?canale=5&data=...&z=si&nazione=fi&reg=...".
        String parameters = "?canale=" + idCanale;
        parameters += "&data=" + dataSelezionata;
        parameters += "&z=si";
        parameters += "&nazione=fi";

        // The registration code from NotificationPrefs goes last, as the reg parameter.
        String registerUrl = url + parameters + "&reg=" + NotificationPrefs.getRegistrationCode();

        // make array request object
        Request jsonRequest = new StringRequest(Request.Method.GET, registerUrl, new Response.Listener<String>() {

            // The error is cleared first, so a response that parses reports null from getError;
            // both failure paths below set it again before the listener runs.
            @Override
            public void onResponse(String response) {
                // reset the error object
                error = null;

                // dismiss progress
                hideProgressDialog();
                // decryptAndUnzip turns the raw body into JSON text; a null result is reported as
                // bad data and is not parsed.
                String obsResponse;

                // decode the response and proceed
                obsResponse = ResponseCipher.decryptAndUnzip(response);

                // Debug-only log of the decoded text, which may be null here.
                if (AppConfig.debug) Log.d(className, String.valueOf(obsResponse));

                // jsonArray stays null on either failure, which skips parsing and leaves the
                // previous static list untouched.
                JSONArray jsonArray = null;
                try {
                    if (obsResponse != null) {
                        jsonArray = new JSONArray(obsResponse);
                    } else {
                        // notify caller of the error status
                        error = new VolleyError("Errore dati ricevuti null");
                    }
                } catch (JSONException e) {
                    // remove the entry stored under the request tag
                    RequestManager.getInstance(AppController.getAppContext()).getRequestQueue().getCache().remove(stringRequestTag);

                    // notify caller of the error status
                    error = new VolleyError("Errore decodifica json");

                    if (AppConfig.debug) e.printStackTrace();
                }

                // parsing e assegnazione alla lista
                if (jsonArray != null)
                    parsePrograms(jsonArray);

                //rende disponibili i dati al componente grafico chiamante
                if (listener != null)
                    listener.onProgramsLoaded();
            }

        }, new Response.ErrorListener() {

            // Volley calls this once the retries set below are used up. With
            // DefaultRetryPolicy(5000, 3, 1.0f) it makes up to four attempts and doubles the
            // timeout on each retry: 5, 10, 20, then 40 seconds.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // save the latest volly error
                error = volleyError;

                if (AppConfig.debug) VolleyLog.d(className, "Error: " + volleyError.getMessage());

                hideProgressDialog();
                // Clearing the list means getPrograms returns null after a network failure, unlike
                // a decode failure, which keeps the old list.
                programs = null;

                //rende disponibile (anche se vuota) la lista al componente grafico chiamante
                if (listener != null)
                    listener.onProgramsLoaded();
            }
        });

        // Overwrite default retry policy
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                3,
                1.0f));

        // Adding request to request queue
        RequestManager.getInstance(AppController.getAppContext()).addRequest(jsonRequest, stringRequestTag);
    }

    /**
     * Both helpers check for null and for the dialog's current state, so a missing dialog, a
     * second show, or a dismiss after the user already closed it with Back does nothing.
     */
    private void showProgressDialog() {
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
