/*
 * Seeds three favourite channels, opens SortingActivity and drags the first row's handle below the
 * last row with synthetic touch events. It then checks that the new order was stored by dropping
 * the singletons and reading the favourites group afresh from ChannelRepository. The guide server
 * is started once for the class. The singletons are dropped before every test and again after the
 * activity is destroyed, so the final check cannot see state left in memory.
 */
package com.dalleren.melronia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalleren.melronia.biz.ChannelRepository;
import com.dalleren.melronia.biz.FavoriteChannels;
import com.dalleren.melronia.entities.Canale;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;

import guideserver.GuideServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SortingActivityTest {

    @BeforeClass
    public static void startServer() {
        GuideServer.start();
    }

    @Before
    public void fresh() throws Exception {
        Singletons.reset();
    }

    /**
     * Sends one event in the target's own coordinates and recycles it, then idles the main looper
     * so work the drag posts (scrolling, moves, the drop) runs before the next event arrives.
     */
    private static void touch(View target, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void draggingAFavouriteDownKeepsTheNewOrderAfterARestart() throws Exception {
        DetailFixture.loadChannels();
        FavoriteChannels favorites = FavoriteChannels.getInstance(AppController.getAppContext());
        favorites.addFavorite(1, 1);
        favorites.addFavorite(2, 2);
        favorites.addFavorite(8, 8);
        favorites.save();

        ActivityController<SortingActivity> controller = Robolectric.buildActivity(SortingActivity.class).setup();
        DragListView dragList = controller.get().findViewById(R.id.drag_list_view);
        RecyclerView list = dragList.getRecyclerView();
        assertEquals(3, list.getChildCount());
        assertEquals("TV Yksi", ((TextView) list.getChildAt(0).findViewById(R.id.item_title)).getText());

        // Drag TV Yksi by its handle below Urheilu 1.
        View handle = list.getChildAt(0).findViewById(R.id.drag_handle);
        // The handle's centre in the DragListView's coordinates is its window position minus the
        // list's, plus half its size; a 48 by 48 handle at window (600, 300) in a list at (0, 200)
        // gives x = 624, y = 124.
        int[] origin = new int[2], at = new int[2];
        dragList.getLocationInWindow(origin);
        handle.getLocationInWindow(at);
        float x = at[0] - origin[0] + handle.getWidth() / 2f;
        float y = at[1] - origin[1] + handle.getHeight() / 2f;
        float bottom = list.getChildAt(2).getBottom() - 2;
        // The press reaches the handle first, in its own coordinates, and then the DragListView;
        // moves follow in 10-pixel steps, so from y = 124 to a bottom of 400 they land at 124, 134
        // ... 394, and a last move and the release land on 400.
        touch(handle, MotionEvent.ACTION_DOWN, handle.getWidth() / 2f, handle.getHeight() / 2f);
        touch(dragList, MotionEvent.ACTION_DOWN, x, y);
        for (float step = y; step < bottom; step += 10) {
            touch(dragList, MotionEvent.ACTION_MOVE, x, step);
        }
        touch(dragList, MotionEvent.ACTION_MOVE, x, bottom);
        touch(dragList, MotionEvent.ACTION_UP, x, bottom);
        FavoritesFragmentTest.shot(controller.get().getWindow().getDecorView(), "sorting.png");
        controller.pause().stop().destroy();

        // After a restart the favourites tab of the guide lists has the new order.
        Singletons.reset();
        ArrayList<String> tab = new ArrayList<>();
        // With the singletons gone, ChannelRepository and FavoriteChannels are obtained anew, so
        // the names reflect what was stored, not what the destroyed activity held.
        for (Canale canale : ChannelRepository.getInstance(AppController.getAppContext())
                .getChannelsByGroup(AppController.getAppContext().getString(R.string.favourites_channels_group))) {
            tab.add(canale.getName());
        }
        assertEquals(java.util.Arrays.asList("TV Kaksi", "Urheilu 1", "TV Yksi"), tab);
    }
}
