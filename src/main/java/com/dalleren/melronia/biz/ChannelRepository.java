package com.dalleren.melronia.biz;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.dalleren.melronia.AppController;
import com.dalleren.melronia.R;
import com.dalleren.melronia.entities.Canale;
import com.dalleren.melronia.entities.ListaCanali;

import config.AppConfig;
import data.ChannelMap;
import logging.AppLogger;
import app.common.RequestManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the TV channel list from the server and keeps it, together with
 * the list of channel groups, cached in internal storage.
 *
 * <p>Singleton: the context is bound on the first {@link #getInstance(Context)} call.</p>
 */
public class ChannelRepository {

    private String logTag = ChannelRepository.class.getSimpleName();
    private String arrayRequestTag = "jarray_req";
    private String stringRequestTag = "canali_string_req";

    /**
     * Static because the static load, parse and save helpers read it. getInstance runs the
     * constructor only once, so only the first context is kept.
     */
    private static Context context;
    private static boolean hideSky;
    private static boolean hideMediasetPremium;
    private static boolean hidePrimaFila;
    private static boolean hideRsi;

    /**
     * channelMap and groups stay null until a cache file is read or a response is parsed, and
     * refresh() sets them back to null.
     */
    private static FavoriteChannels favoriteChannels;
    private static ChannelMap channelMap;
    private static ArrayList<String> groups;

    private OnChannelsChangedListener listener;
    private VolleyError lastError;

    private static ChannelRepository instance;

    /** @return the singleton instance, lazily created with the given context. */
    public static ChannelRepository getInstance(Context context) {
        // The context passed on any later call is ignored.
        if (instance==null) {
            // The constructor reads the cache file synchronously, so the first call does disk I/O
            // on the caller's thread.
            instance=new ChannelRepository(context);
        }
        return instance;
    }

    public interface OnChannelsChangedListener {
        /** Called when channels have been updated. */
        void onChannelsChanged();
    }

    /**
     * Initialises static state, reads the favourite channels and the visibility preferences,
     * then loads the cached channel list.
     *
     * @param context the context.
     */
    public ChannelRepository(Context context) {
        if (context==null) {
            Log.e(logTag,"Context null");
        }
        ChannelRepository.context =context;
        // This must be set before any parse, because populateFromJson reads it to decide whether
        // the favourites group leads the list.
        favoriteChannels= FavoriteChannels.getInstance(context);

        // The hide flags are read once here. refresh() rereads them, and they affect only the
        // groups built by the next parse.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ChannelRepository.context);
        // The same keys and defaults are repeated in refresh(), and the two places must stay in
        // step.
        hideSky = prefs.getBoolean("pref_key_hide_sky", false);
        hideMediasetPremium = prefs.getBoolean("pref_key_hide_mediasetpremium", false);
        hidePrimaFila = prefs.getBoolean("pref_key_hide_primafila", false);
        hideRsi =prefs.getBoolean("pref_key_hide_rsi",false);

        // Without a readable cache file, channelMap stays null and ensureLoaded() will fetch from
        // the server.
        loadFromFile();
    }

    /** Subscribes the {@link ChannelRepository.OnChannelsChangedListener} that will be notified of background fetches. */
    public void setListener(OnChannelsChangedListener listener) {
        // Replaces any earlier listener. Passing null stops notifications.
        this.listener = listener;
    }

    private void prepareFetch() {
        // no-op
    }

    private void discardPending() {
        // no-op
    }


    /**
     * Rebuilds channelMap and groups from scratch, then writes both to the cache file. The
     * favourites group is added first, so it leads the list, but only when favourites exist at
     * parse time.
     */
    private static void populateFromJson(JSONArray fullarray) {
        JSONArray jresults=fullarray;
        // The map and list are replaced rather than cleared, so a ChannelMap reference taken
        // earlier through getChannelMap keeps the old channels.
        channelMap=new ChannelMap();
        groups=new ArrayList<>();
        // This decision and the hide flags below are saved with the cache, so groups loaded at the
        // next start keep them until refresh().
        if (!favoriteChannels.isEmpty()) {
            groups.add( context.getResources().getString(R.string.favourites_channels_group));
        }
        // An empty array still writes an empty map to the cache, with groups holding at most the
        // favourites group.
        for(int x=0; x <jresults.length();x++){
            JSONObject jcanale = null;
            int nid_canale;
            String cnome;
            String gruppo;
            String gruppoTab;
            int lcn;
            String lcnExtra;
            int satCh;
            String zonaFrequenze;
            String liveUrl;
            String  colore;

            // A missing or mistyped required field skips the whole channel. The fields read after
            // this block are optional and default to an empty string.
            try {
                jcanale=jresults.getJSONObject(x);
                if (jcanale==null) continue;
                // getInt also accepts a number sent as a string, and truncates a fractional value.
                nid_canale = jcanale.getInt("id_canale");
                cnome = jcanale.getString("nome");
                gruppo=jcanale.getString("gruppo");
                gruppoTab= jcanale.getString("gruppoTab");
                lcn=jcanale.getInt("lcn");
                lcnExtra = jcanale.getString("lcnExtra");
                satCh=jcanale.getInt("satCh");
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }


            try {
                zonaFrequenze = jcanale.getString("zona");
            } catch (JSONException e) {
                e.printStackTrace();
                zonaFrequenze= "";
            }

            try {
                liveUrl = jcanale.getString("urlPaginaDiretta");
            } catch (JSONException e) {
                e.printStackTrace();
                liveUrl = "";
            }

            try {
                colore = jcanale.getString("colore");
            } catch (JSONException e) {
                e.printStackTrace();
                colore= "";
            }
            // creo canale
            Canale canale = new Canale();
            // gruppo is stored as the title and gruppoTab as the group.
            canale.setId(nid_canale);
            canale.setName(cnome);
            canale.setTitle(gruppo);
            canale.setGroup(gruppoTab);
            canale.setLcn(lcn);
            canale.setLcnExtra(lcnExtra);
            canale.setSatCh(satCh);
            canale.setZone(zonaFrequenze);
            canale.setLiveUrl(liveUrl);
            // The out-of-zone flag is set to true when a zone is given and LocationHelper reports the
            // device is not inside it. getChannelsByGroup then leaves such a channel out of its
            // regular group. Without a zone, the flag keeps the Canale default.
            if (!zonaFrequenze.isEmpty()){
                // This is evaluated once per parse. The flag is saved with the cache, so a channel
                // loaded from the file keeps the zone result of the parse that wrote it.
                canale.setOutOfZone(!LocationHelper.isInsideArea(zonaFrequenze,context));
            }
            canale.setColor(colore);

            // Keyed by id_canale, so a repeated id replaces the earlier channel, while the earlier
            // one's group name stays in groups.
            channelMap.put(nid_canale, canale);
            // Every channel stays in channelMap; the hide flags only keep its group name out of
            // groups. The "sky" prefix test also matches "sky primafila", so hidePrimaFila matters
            // only when hideSky is off.
            if (!(hideSky && gruppoTab.toLowerCase().startsWith("sky")) &&
                    !(hideMediasetPremium && gruppoTab.equalsIgnoreCase("mediaset premium")) &&
                    !(hidePrimaFila && gruppoTab.equalsIgnoreCase("sky primafila")) &&
                    !(hideRsi && gruppoTab.equalsIgnoreCase("rsi"))) {
                // Groups keep their first-seen order. This contains check is case-sensitive,
                // unlike the group lookups below.
                if (!groups.contains(gruppoTab)) groups.add(gruppoTab);
            }
        }
        // save data in filesystem
        saveToFile();
    }


    /**
     * Both fields are cleared first, so a missing or unreadable file leaves them null rather than
     * holding old data. Objects are read in the order saveToFile writes them: the map, then the
     * groups.
     */
    private static boolean loadFromFile() {
        channelMap = null;
        groups=null;
        try {
            // To restore new Object, ArrayList data.
            FileInputStream fis = context.openFileInput("stateCanali");
            ObjectInputStream ois = new ObjectInputStream(fis);
            try {
                channelMap=(ChannelMap) ois.readObject();
                // If this read throws after the map was read, channelMap stays set while groups
                // stays null.
                groups=(ArrayList<String>) ois.readObject();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                ois.close();
                fis.close();
                return false;
            }
            ois.close();
            fis.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The listener is notified on both success and failure, so it must not assume new data
     * arrived.
     */
    private void fetchChannels() {
        prepareFetch();

        String url = AppConfig.getApiUrl() + "?z=si&nazione=fi";
        url += "&reg=" + NotificationPrefs.getRegistrationCode();
        Request<String> jsonRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    JSONArray jresults = null;
                    // Cleared on every response, so lastError describes only the latest completed
                    // request.
                    lastError = null;
                    // A null result is reported below as a data error, not as an exception.
                    String responseBody = ResponseCipher.decryptAndUnzip(response);
                    // Debug
                    if (AppConfig.debug) AppLogger.tag(logTag).log(responseBody);

                    // Gestione errore dati ricevuti NULL
                    if (responseBody == null) {
                        lastError = new VolleyError("Errore dati ricevuti null");
                    } else {
                        try {
                            // A body that parses as a JSON object rather than an array also ends
                            // up here as a decode error.
                            jresults = new JSONArray(responseBody);
                        } catch (JSONException e) {
                            RequestManager.getInstance(AppController.getAppContext()).getRequestQueue().getCache().remove(stringRequestTag);
                            lastError = new VolleyError("Errore decodifica json");
                            if (AppConfig.debug) e.printStackTrace();
                        }
                    }

                    // Processa i dati se disponibili
                    if (jresults != null) {
                        // For a null or undecodable body, nothing is parsed and channelMap keeps
                        // its previous value, which is null after refresh().
                        populateFromJson(jresults);
                    }
                    discardPending();

                    if (listener != null) listener.onChannelsChanged();
                },
                error -> {
                    lastError = error;
                    if (AppConfig.debug) VolleyLog.d(logTag, "Error: " + error.getMessage());

                    discardPending();
                    GuideUtils.logVolleyError(ChannelRepository.context,error);
                    // The error path leaves channelMap untouched. After refresh() it stays null;
                    // otherwise the previous channels remain.
                    if (listener != null) listener.onChannelsChanged();
                });

        // Set a retry policy in case of SocketTimeout & ConnectionTimeout Exceptions.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        // Under the retry policy above, Volley grows the timeout by its own size at each retry: 5,
        // 10, 20 and 40 s. That allows up to about 75 s before the error listener runs.
        RequestManager.getInstance(AppController.getAppContext()).addRequest(jsonRequest, stringRequestTag);
    }


    /**
     * Overwrites the whole cache file, and the write order must match loadFromFile. Failures only
     * print the stack trace, and callers ignore the result.
     */
    private static boolean saveToFile() {
        try {
            // Save the data ArrayList to filesystem (canali).
            FileOutputStream fos = context.openFileOutput("stateCanali", Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(channelMap);
            oos.writeObject(groups);
            oos.close();
            fos.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    // explicit update
    /** Reloads the visibility prefs, clears the loaded data and requests the channel list again. Use after editing a preference that affects channel visibility. */
    public void refresh() {
        // reload flags
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // These keys and defaults must match the ones read in the constructor.
        hideSky = prefs.getBoolean("pref_key_hide_sky", false);
        hideMediasetPremium = prefs.getBoolean("pref_key_hide_mediasetpremium", false);
        hidePrimaFila = prefs.getBoolean("pref_key_hide_primafila", false);
        hideRsi =prefs.getBoolean("pref_key_hide_rsi",false);
        // reset data
        groups=null;
        // Until the new response arrives, getById returns null and ensureLoaded fetches again.
        // findByLcn, findByName, findBySatCh and getChannelsByGroup need a non-null channelMap.
        channelMap =null;
        // fetch data
        fetchChannels();
    }

    /** Fetches the channels when none are loaded, otherwise notifies the listener. */
    public void ensureLoaded() {
        if (channelMap==null) {
            // A call made while a fetch is still pending starts another one, because channelMap is
            // set only once a response is parsed.
            fetchChannels();
        } else if (listener != null) listener.onChannelsChanged();
    }

    public void reset(){
        discardPending();
    }

    /** @return the channel with the given id, or {@code null} if not loaded. */
    public Canale getById(int id) {
        return channelMap != null ? channelMap.get(id) : null;
    }

    /** Searches the channels for one with {@code lcn} or whose comma-separated {@code lcnExtra} list contains &ldquo;{@code lcn}&rdquo;.
     *
     * @return the matching Channel, or {@code null} if none.
     */
    public Canale findByLcn(int lcn) {
        // Needs loaded data. Spaces are stripped from lcnExtra before splitting: "12, 512" gives
        // ["12","512"], so lcn 512 matches. When several channels match, map iteration order
        // decides which is returned.
        for (Map.Entry<Integer, Canale> entry : channelMap.entrySet()) {
            String[] altLcn = entry.getValue().getLcnExtra().replace(" ","").split(",");
            // Entries are compared as exact text, so lcnExtra "012" does not match lcn 12.
            if (entry.getValue().getLcn() == lcn || Arrays.asList(altLcn).contains(Integer.toString(lcn))) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Matches name case-insensitively and returns the first match in map order, or null. Needs
     * loaded data.
     */
    public Canale findByName(String nome) {
        for (Map.Entry<Integer, Canale> entry :channelMap.entrySet()) {
            // A null nome never matches, so the result is null.
            if (entry.getValue().getName().equalsIgnoreCase(nome)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /** @return the first matching Channel or {@code null}. */
    public Canale findBySatCh(int satCh) {
        // Needs loaded data. Passing 9999, the no-number value in ChannelNumberFormat, matches the
        // first channel that has no satellite number.
        for (Map.Entry<Integer, Canale> entry : channelMap.entrySet()) {
            if (entry.getValue().getSatCh() == satCh) {
                return entry.getValue();
            }
        }
        return null;
    }

    // get list of channels of a group
    public ListaCanali getChannelsByGroup(String gruppo) {
        ListaCanali canali=new ListaCanali();

        // Needs loaded data. The favourites branch ignores the zone flag and the group, so
        // out-of-zone favourites and favourites from hidden groups are still listed.
        for (Map.Entry<Integer, Canale> entry : channelMap.entrySet()) {
            // favourites group
            if (gruppo.equalsIgnoreCase(context.getResources().getString(R.string.favourites_channels_group))) {
                if (favoriteChannels.isFavorite(entry.getValue().getId())) {
                    // This writes the stored position onto the shared Canale in channelMap, so the
                    // value stays on that object and goes into the next saved cache.
                    entry.getValue().setFavoritePosition(favoriteChannels.getPosition(entry.getValue().getId()));
                    canali.add(entry.getValue());
                }
            } else {
                // Group names match case-insensitively here, although populateFromJson builds
                // groups case-sensitively. Regular groups keep map order.
                if (entry.getValue().getGroup().equalsIgnoreCase(gruppo) && !entry.getValue().isOutOfZone()) {
                    canali.add(entry.getValue());
                }
            }
        }
        if (gruppo.equalsIgnoreCase(context.getResources().getString(R.string.favourites_channels_group))) {
            // Positions are zero-padded text, so "00002" sorts before "00010", as it would
            // numerically.
            Collections.sort(canali, (o1, o2) -> o1.getFavoritePosition().compareTo(o2.getFavoritePosition()));
        }
        // restituisce la lista
        return canali;
    }

    /** @return a copy of the groups, without the favourites group when there are no favourites, or {@code null} when no data yet. */
    public ArrayList<String>  getGroups() {
        // Returns a copy, so callers cannot change the cached list. The favourites name is only
        // ever removed here, never added, so it appears only if favourites existed at the last
        // parse.
        if (groups==null) return null;
        ArrayList<String> extended_groups=new ArrayList<>(groups);
        if (favoriteChannels.isEmpty()) {
            extended_groups.remove(context.getResources().getString(R.string.favourites_channels_group));
        }
        return extended_groups;
    }


    /**
     * Returns the live reference, which is null until data is loaded.
     */
    public ChannelMap getChannelMap() {
        return channelMap;
    }
}
