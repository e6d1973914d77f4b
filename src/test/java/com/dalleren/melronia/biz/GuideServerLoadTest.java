package com.dalleren.melronia.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;


import com.dalleren.melronia.entities.ListaProgrammiTV;

import java.text.SimpleDateFormat;
import java.util.Date;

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
        ListaProgrammiTV programs = ProgrammaLoader.getPrograms();
        assertEquals(14, programs.size());
        assertEquals("Yön musiikkivideot", programs.get(0).getTitle());
        assertEquals(today, programs.get(0).getDate());
        assertEquals("01:00", programs.get(0).getStartTime());
    }

    @Test
    public void unknownChannelGivesAnEmptySchedule() throws Exception {
        ProgrammaLoader loader = new ProgrammaLoader(null);
        loader.setListener(() -> done = true);
        loader.loadPrograms(99, today);
        awaitDone();
        assertNull(loader.getError());
        assertEquals(0, ProgrammaLoader.getPrograms().size());
    }
}
