/*
 * Tests ProgrammaDettaglioActivity2 opened with the intent from
 * DetailFixture.openFromEpisodeList(301). The first test expects the pager to start on item 1,
 * whose page shows the title, channel, description and a cast and genre line from the guide server
 * data. It then expects item 2 to show the next episode's time range. The second test recreates
 * the activity and expects it to stay open with all 14 programmes. setUp loads the channels before
 * each activity is built.
 */
package com.dalleren.melronia.ui.programmadettaglio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.dalleren.melronia.DetailFixture;
import com.dalleren.melronia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ProgrammaDettaglioActivity2Test {

    @Before
    public void setUp() throws Exception {
        DetailFixture.loadChannels();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The programme tapped shows with the guide server's data; a swipe shows the next one. */
    @Test
    public void showsTheProgrammeAndSwipesToTheNext() throws Exception {
        ActivityController<ProgrammaDettaglioActivity2> controller =
                Robolectric.buildActivity(ProgrammaDettaglioActivity2.class, DetailFixture.openFromEpisodeList(301)).setup();
        ProgrammaDettaglioActivity2 activity = controller.get();
        ViewPager2 pager = activity.findViewById(R.id.viewPager);
        // The tapped programme sits at item 1, so one programme precedes it in the list.
        assertEquals(1, pager.getCurrentItem());
        View page = DetailFixture.page(activity, 1);
        assertEquals("Salaiset sydämet", text(page, R.id.programTitle));
        assertEquals("Kolmonen", text(page, R.id.channelName));
        assertEquals("Rakkautta ja petoksia Espoon kartanossa.", text(page, R.id.description));
        // Cast and genre share the first line, while year and country follow on lines of their
        // own, each with the Italian label the screen prints.
        assertEquals("Cast: Kirsi Lumme, Petri Halla Genere: Saippuasarja\nAnno: 2010\nNazione: Suomi",
                text(page, R.id.castGenreDirector));

        // Switches to item 2 without smooth scrolling before DetailFixture.page reads its view.
        pager.setCurrentItem(2, false);
        assertEquals("9:00 AM - 12:00 PM", text(DetailFixture.page(activity, 2), R.id.insteadProgress));  // tomorrow's first episode
    }

    /** A recreated screen (rotation) keeps its programmes: the list also travels in the intent. */
    @Test
    public void recreationKeepsTheProgrammes() throws Exception {
        ActivityController<ProgrammaDettaglioActivity2> controller =
                Robolectric.buildActivity(ProgrammaDettaglioActivity2.class, DetailFixture.openFromEpisodeList(301)).setup();
        // recreate() destroys and rebuilds the activity as a configuration change does, so the new
        // instance has to rebuild its programme list.
        controller.recreate();
        assertFalse(controller.get().isFinishing());
        ViewPager2 pager = controller.get().findViewById(R.id.viewPager);
        // Fourteen items after recreation means the whole list survived, not just the programme
        // opened.
        assertEquals(14, pager.getAdapter().getItemCount());
    }
}
