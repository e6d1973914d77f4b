package com.dalleren.melronia.biz;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalleren.melronia.entities.Canale;

import data.ChannelMap;
import util.IdLabelPair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Canali preferiti e loro ordine, salvati nelle SharedPreferences "preferiti" (id canale ->
 * posizione). La posizione è una stringa a cifre fisse, così l'ordine del testo è quello
 * numerico.
 */
public class FavoriteChannels {

    private static final String PREFS_NAME = "preferiti";

    private static FavoriteChannels instance;

    private final Context appContext;
    private final SharedPreferences prefs;
    private final HashMap<Integer, String> favorites = new HashMap<>();

    /** One store per application (the application context is the same for the whole process). */
    public static FavoriteChannels getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Compared by identity. A new instance rereads the stored prefs, so changes the old one
        // had not yet saved are lost.
        if (instance == null || instance.appContext != appContext) {
            instance = new FavoriteChannels(appContext);
        }
        return instance;
    }

    private FavoriteChannels(Context context) {
        appContext = context;
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // Every key in this file must parse as an int, or Integer.valueOf throws and
            // construction fails. save() writes only channel ids.
            favorites.put(Integer.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }
    }

    private static String position(int order) {
        // Example: 7 gives "00007", which sorts before "00012". Text order equals numeric order
        // only for 0 to 99999.
        return String.format("%05d", order);
    }

    public boolean isFavorite(int id) {
        return favorites.containsKey(id);
    }

    /** @return the sort key of a favourite channel, or null if it is not a favourite. */
    public String getPosition(int id) {
        return favorites.get(id);
    }

    public boolean isEmpty() {
        return favorites.isEmpty();
    }

    public Map<Integer, String> getFavoriteMap() {
        // This is the live map, and changes made through it are stored only by a later save().
        return favorites;
    }

    /** Adds a channel at the given order (its channel number); {@link #save()} stores it. */
    public void addFavorite(int id, int order) {
        favorites.put(id, position(order));
    }

    public void removeFavorite(int id) {
        // Only the in-memory map changes, and save() stores it.
        favorites.remove(id);
    }

    public void save() {
        // clear() runs first, so removed ids leave the file too. apply() writes in the background.
        SharedPreferences.Editor editor = prefs.edit().clear();
        for (Map.Entry<Integer, String> entry : favorites.entrySet()) {
            editor.putString(Integer.toString(entry.getKey()), entry.getValue());
        }
        editor.apply();
    }

    /** @return the favourites in their order, as (Integer id, String position) pairs. */
    public ArrayList<IdLabelPair> getSortedEntries() {
        List<Map.Entry<Integer, String>> entries = new ArrayList<>(favorites.entrySet());
        Collections.sort(entries, (a, b) -> a.getValue().compareTo(b.getValue()));
        ArrayList<IdLabelPair> sorted = new ArrayList<>();
        for (Map.Entry<Integer, String> entry : entries) {
            sorted.add(new IdLabelPair(entry.getKey(), entry.getValue()));
        }
        return sorted;
    }

    /** Takes the new order from a list of pairs whose id is the channel id, and stores it. */
    public void setOrder(ArrayList<IdLabelPair> items) {
        for (int i = 0; i < items.size(); i++) {
            // Positions become the list indices 0 to n-1. Favourites missing from items keep their
            // old position and may tie with a new one.
            favorites.put(((Number) items.get(i).id).intValue(), position(i));
        }
        save();
    }

    /** Drops the favourites whose channel is not in the given map, and stores the rest. */
    public void removeUnavailable(ChannelMap channels) {
        // Without channel data, nothing is dropped and nothing is saved.
        if (channels == null) return;
        for (Iterator<Integer> it = favorites.keySet().iterator(); it.hasNext(); ) {
            if (!channels.containsKey(it.next())) it.remove();
        }
        save();
    }

    /**
     * @return the group that every favourite channel belongs to, or "" when they are in different
     * groups, unknown, or there are none.
     */
    public String getCommonGroup(ChannelRepository repository) {
        String group = null;
        for (Integer id : favorites.keySet()) {
            Canale canale = repository.getById(id);
            if (canale == null || (group != null && !group.equals(canale.getGroup()))) return "";
            group = canale.getGroup();
        }
        return group == null ? "" : group;
    }
}
