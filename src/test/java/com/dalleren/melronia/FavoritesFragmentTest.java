/*
 * Runs the favourites screen inside a plain AppCompatActivity that has the activity_main layout,
 * against the guide server, and checks that ticking channel checkboxes fills the favourites group
 * and that the ticks are stored. Shared singletons are reset before each test, and reset again
 * after ticking, so FavoriteChannels must read back what it saved. The class also holds two
 * helpers that other tests call: idleUntil, which polls the main looper until a condition holds,
 * and shot, which writes a PNG of a view under target/.
 */
package com.dalleren.melronia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.common.FavoritesFragment;

import com.dalleren.melronia.biz.ChannelRepository;
import com.dalleren.melronia.biz.FavoriteChannels;
import com.dalleren.melronia.entities.ListaCanali;

import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import guideserver.GuideServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The favourites screen as MainActivity hosts it: a framework fragment in content_frame of activity_main. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavoritesFragmentTest {

    /**
     * The server is started once, before any test of the class runs.
     */
    @BeforeClass
    public static void startServer() {
        GuideServer.start();
    }

    @Before
    public void fresh() throws Exception {
        // Drops the singletons built by an earlier test, so repositories and favourites start
        // empty and load again.
        Singletons.reset();
    }

    /**
     * Each round drains the main looper and then sleeps 20 ms, which gives background threads time
     * to post their results. It stops when the condition holds or after 20 seconds. The final
     * assert turns a timeout into a test failure instead of a silent return.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Searches only the cells the grid has laid out, comparing each cell's title text with the
     * name. A channel scrolled out of view, or one not present, throws an AssertionError.
     */
    private static CheckBox checkBoxOf(GridView grid, String channel) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (((TextView) cell.findViewById(R.id.txtProgramTitle)).getText().toString().equals(channel)) {
                return cell.findViewById(R.id.cbxCheckme);
            }
        }
        throw new AssertionError(channel + " not shown");
    }

    @Test
    public void tickingChannelsFillsTheFavouritesTab() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.setContentView(R.layout.activity_main);
        // The fragment goes through the framework fragment manager and replaces whatever
        // content_frame holds, as the class comment describes for MainActivity.
        host.getFragmentManager().beginTransaction().replace(R.id.content_frame, FavoritesFragment.newInstance()).commit();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = host.findViewById(R.id.pager);
        // The pager's page count stays 0 until the channel groups arrive from the server, so the
        // test waits for it.
        idleUntil(() -> pager.getAdapter().getCount() > 0);
        assertEquals("Yleiset kanavat", pager.getAdapter().getPageTitle(0));
        idleUntil(() -> pager.findViewById(R.id.gridView) != null && ((GridView) pager.findViewById(R.id.gridView)).getChildCount() > 0);
        GridView grid = pager.findViewById(R.id.gridView);

        // TV Kaksi is ticked twice and ends unticked, so only TV Yksi and Nelos remain favourites.
        // Nelos is ticked before TV Yksi, yet the tab lists TV Yksi first.
        checkBoxOf(grid, "TV Kaksi").performClick();
        checkBoxOf(grid, "Nelos").performClick();
        checkBoxOf(grid, "TV Yksi").performClick();
        checkBoxOf(grid, "TV Kaksi").performClick();

        // Draws the whole window to target/favorites.png, which depends on the NATIVE graphics
        // mode for real pixels.
        shot(host.getWindow().getDecorView(), "favorites.png");
        // The favourites tab of the guide lists: its channels in channel-number order.
        ListaCanali tab = ChannelRepository.getInstance(host)
                .getChannelsByGroup(host.getString(R.string.favourites_channels_group));
        assertEquals(2, tab.size());
        assertEquals("TV Yksi", tab.get(0).getName());
        assertEquals("Nelos", tab.get(1).getName());
        // Kept for the next start.
        Singletons.reset();
        // Once the singletons are gone, the instance rebuilt here must load the ticks from
        // storage: id 4 is still a favourite and id 2, unticked again, is not.
        assertTrue(FavoriteChannels.getInstance(host).isFavorite(4));
        assertFalse(FavoriteChannels.getInstance(host).isFavorite(2));
    }

    /**
     * Makes a bitmap the size of the view, so the view must already be laid out, because a zero
     * width or height makes createBitmap throw. The PNG is written at quality 100 to a path
     * relative to the working directory.
     */
    static void shot(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
