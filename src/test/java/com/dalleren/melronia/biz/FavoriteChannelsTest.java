/*
 * Adds three favourites with their numbers and checks that the sorted entries follow those numbers
 * numerically. It then applies a user order through setOrder and checks that this order replaces
 * the numeric one and is stored as three preference entries.
 */
package com.dalleren.melronia.biz;

import static org.junit.Assert.assertEquals;

import com.dalleren.melronia.AppController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import util.IdLabelPair;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FavoriteChannelsTest {

    /**
     * Collects each entry's id in list order, for comparison with the expected list.
     */
    private static ArrayList<Object> ids(ArrayList<IdLabelPair> entries) {
        ArrayList<Object> ids = new ArrayList<>();
        for (IdLabelPair e : entries) ids.add(e.id);
        return ids;
    }

    @Before
    public void fresh() throws Exception {
        com.dalleren.melronia.Singletons.reset();
    }

    @Test
    public void orderFollowsChannelNumberThenTheUsersOrder() {
        FavoriteChannels favorites = FavoriteChannels.getInstance(AppController.getAppContext());
        favorites.addFavorite(7, 10);
        favorites.addFavorite(3, 9);
        favorites.addFavorite(5, 100);
        favorites.save();
        // Numeric order, also where the text of the numbers would sort otherwise (9 < 10 < 100).
        assertEquals(java.util.Arrays.asList((Object) 3, 7, 5), ids(favorites.getSortedEntries()));

        ArrayList<IdLabelPair> reordered = new ArrayList<>();
        reordered.add(new IdLabelPair(5L, "five"));
        reordered.add(new IdLabelPair(3L, "three"));
        reordered.add(new IdLabelPair(7L, "seven"));
        // The new order follows list position, 5, 3, 7, whatever the labels say.
        favorites.setOrder(reordered);
        assertEquals(java.util.Arrays.asList((Object) 5, 3, 7), ids(favorites.getSortedEntries()));
        // The stored favourites still number three after the reorder.
        assertEquals(3, AppController.getAppContext().getSharedPreferences("preferiti", 0).getAll().size());
    }
}
