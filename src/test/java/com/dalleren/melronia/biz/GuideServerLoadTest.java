/*
 * Runs the real loaders against the guide server and checks what they parse. The cases are the
 * channel list, a channel's schedule for today, the optional film fields that three other loaders
 * must store alike, and an empty schedule for an unknown channel. Every load follows the same
 * order: set a listener that raises the shared done flag, start the load, then call awaitDone.
 * awaitDone idles the main looper until the flag is up and lowers it again for the next load.
 */
package com.dalleren.melronia.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;


import com.dalleren.melronia.R;
import com.dalleren.melronia.entities.ListaProgrammiTV;
import com.dalleren.melronia.entities.ProgrammaTV;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import guideserver.GuideServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The loaders read the guide server stand-in through RequestManager and ResponseCipher. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GuideServerLoadTest {

    /**
     * Today's date as yyyy-MM-dd, fixed when JUnit creates the instance for each test; the on-air
     * load uses it with the dashes removed.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    private boolean done;

    @BeforeClass
    public static void startServer() {
        GuideServer.start();
    }

    @org.junit.Before
    public void fresh() throws Exception {
        com.dalleren.melronia.Singletons.reset();
    }

    /** Idles the main looper, where Volley delivers, until the loader's listener has run. */
    private void awaitDone() throws InterruptedException {
        // Waits at most 20 s, polling every 20 ms; the assertion fails the test if no listener
        // ran.
        long end = System.currentTimeMillis() + 20000;
        while (!done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done);
        done = false;
    }

    @Test
    public void channelsThenTodaysScheduleOfAChannel() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ChannelRepository channels = ChannelRepository.getInstance(context);
        // The listener is set before refresh so that an early delivery is not missed.
        channels.setListener(() -> done = true);
        channels.refresh();
        awaitDone();
        assertEquals(12, channels.getChannelMap().size());
        assertEquals("Ålands TV", channels.getById(5).getName());

        ProgrammaLoader loader = new ProgrammaLoader(null);
        loader.setListener(() -> done = true);
        loader.loadPrograms(1, today);
        awaitDone();
        assertNull(loader.getError());
        // The schedule is read back through ProgrammaLoader's static accessor, not from the loader
        // instance.
        ListaProgrammiTV programs = ProgrammaLoader.getPrograms();
        assertEquals(14, programs.size());
        assertEquals("Yön musiikkivideot", programs.get(0).getTitle());
        assertEquals(today, programs.get(0).getDate());
        assertEquals("01:00", programs.get(0).getStartTime());
        // The server sends "null" for a programme without rating.
        assertEquals(0f, programs.get(0).getRating(), 0f);
        assertEquals(3.5f, programs.get(2).getRating(), 0f);
    }

    /** On air, by type and search store a film's optional fields in the same ProgrammaTV fields as the other loaders. */
    @Test
    public void everyLoaderStoresTheOptionalFieldsAlike() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ChannelRepository channels = ChannelRepository.getInstance(context);
        channels.setListener(() -> done = true);
        channels.refresh();
        awaitDone();
        // The film's expected fields, in the order that fields returns them; the poster address is
        // built from the app's guide server URL resource.
        List<String> film = Arrays.asList("Draama", "Suomi", "Kaisa Rinne", "Ville Laakso, Emma Hovi",
                "https://www.example.com/traileri/pohjoinen-tuuli", context.getString(R.string.guide_server_url) + "juliste/pohjoinen-tuuli.png");

        ScheduleLoader onAir = new ScheduleLoader(context, false, false, false, false);
        onAir.setListener(() -> done = true);
        // The date goes in without dashes.
        onAir.loadOnAir(today.replace("-", ""), "2130", "");
        awaitDone();
        // filterPrograms is static and takes the group name; the film is expected first in that
        // group.
        assertEquals(film, fields(ScheduleLoader.filterPrograms("Yleiset kanavat").get(0)));

        ProgramGuideLoader byType = new ProgramGuideLoader(context, false, false, false, false);
        byType.setListener(() -> done = true);
        byType.loadPrograms("f", "Yleiset kanavat");
        awaitDone();
        ProgrammaTV byTypeFilm = null;
        // If several programmes carry this title, the last one is kept.
        for (ProgrammaTV p : byType.getPrograms()) if (p.getTitle().equals("Pohjoinen tuuli")) byTypeFilm = p;
        assertEquals(film, fields(byTypeFilm));

        ProgramSearch search = new ProgramSearch(context, false, false, false, false);
        search.setListener(() -> done = true);
        search.search("Pohjoinen tuuli");
        awaitDone();
        assertEquals(film, fields(search.getResults().get(0)));
    }

    private static List<String> fields(ProgrammaTV p) {
        return Arrays.asList(p.getGenre(), p.getCountry(), p.getDirector(), p.getCast(), p.getTrailerLink(), p.getPosterLink());
    }

    @Test
    public void unknownChannelGivesAnEmptySchedule() throws Exception {
        ProgrammaLoader loader = new ProgrammaLoader(null);
        loader.setListener(() -> done = true);
        // Channel 99 still loads without an error; only the list comes back empty.
        loader.loadPrograms(99, today);
        awaitDone();
        assertNull(loader.getError());
        assertEquals(0, ProgrammaLoader.getPrograms().size());
    }
}
