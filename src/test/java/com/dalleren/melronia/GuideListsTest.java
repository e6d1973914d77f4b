/*
 * Opens the guide's lists the way a user reaches them, through MainActivity's drawer rows or the
 * channel schedule screen, under Robolectric against the guide server. Each test checks what the
 * list holds and that tapping a row starts the detail or schedule screen with the expected extras.
 * openSection taps a drawer row and waits for the content_frame fragment to change. pageList
 * selects a pager page and waits until that page's list has an adapter. tap clicks a row and
 * returns the intent Robolectric recorded. The server data is dated relative to the day the test
 * runs, so dates are checked against TODAY.
 */
package com.dalleren.melronia;

import static com.dalleren.melronia.DetailFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalleren.melronia.biz.ChannelRepository;
import com.dalleren.melronia.biz.GuideUtils;
import com.dalleren.melronia.biz.ProgramGuideLoader;
import com.dalleren.melronia.entities.Canale;
import com.dalleren.melronia.entities.ListaProgrammiTV;
import com.dalleren.melronia.entities.ProgrammaTV;
import com.dalleren.melronia.ui.programmadettaglio.ProgrammaDettaglioActivity2;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.function.Predicate;

import guideserver.GuideServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The guide lists, each opened as a user opens it (MainActivity's drawer, a channel row), read
 * from the guide server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GuideListsTest {

    /**
     * Read once, when the class loads. Every date assertion compares the served dates with this
     * value.
     */
    private static final LocalDate TODAY = LocalDate.now();

    @Before
    public void fresh() throws Exception {
        // Again before each test: another test run may have held the port when this one began.
        GuideServer.start();
        Singletons.reset();
    }

    /** MainActivity once it has the channels, with the drawer row tapped. */
    private static MainActivity openSection(int row) throws InterruptedException {
        // setup() runs create, start and resume. The landing fragment is recorded once it appears
        // so that the later wait can tell the tapped section's fragment from it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> main.getFragmentManager().findFragmentById(R.id.content_frame) != null);
        Fragment landing = main.getFragmentManager().findFragmentById(R.id.content_frame);
        ListView drawer = main.findViewById(R.id.left_drawer);
        // There is no clicked view; the position and the id are both the drawer row.
        drawer.performItemClick(null, row, row);
        await(() -> main.getFragmentManager().findFragmentById(R.id.content_frame) != landing);
        return main;
    }

    /** The list of a pager page, once its loader has filled it. */
    private static ListView pageList(ViewPager pager, int page, int listId) throws InterruptedException {
        // Pages appear as their data loads, so the test waits until the requested page exists
        // before selecting it.
        await(() -> pager.getAdapter() != null && page < pager.getAdapter().getCount());
        pager.setCurrentItem(page);
        // instantiateItem returns the page's existing fragment or creates one. Polling it until
        // its list has an adapter means the page's loader has finished.
        await(() -> {
            Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, page);
            ListView list = f.getView() == null ? null : f.getView().findViewById(listId);
            return list != null && list.getAdapter() != null;
        });
        Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, page);
        return f.getView().findViewById(listId);
    }

    /**
     * Joins the date and the time with 'T' into the ISO local form that LocalDateTime.parse reads.
     * Any other format throws DateTimeParseException.
     */
    private static LocalDateTime start(ProgrammaTV p) {
        return LocalDateTime.parse(p.getDate() + "T" + p.getStartTime());
    }

    /**
     * Uses the end date, so a programme running past midnight ends on the following day.
     */
    private static LocalDateTime end(ProgrammaTV p) {
        return LocalDateTime.parse(p.getEndDate() + "T" + p.getEndTime());
    }

    /** Taps a row and returns the detail screen's intent. */
    private static Intent tap(android.app.Activity activity, ListView list, int row) {
        // getNextStartedActivity takes the latest recorded intent and returns null if the tap
        // started nothing.
        list.performItemClick(null, row, list.getAdapter().getItemId(row));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void channelsByGroupOpenAChannelsSchedule() throws Exception {
        MainActivity main = openSection(MainActivity.ROW_CANALI);
        ViewPager pager = main.findViewById(R.id.pager);
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        // There is one page per channel group.
        assertEquals(ChannelRepository.getInstance(main).getGroups().size(), pager.getAdapter().getCount());
        assertEquals("Yleiset kanavat", pager.getAdapter().getPageTitle(0));

        // The page fragment's root view is the grid itself.
        AdapterView<?> grid = (AdapterView<?>) ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
        Adapter channels = grid.getAdapter();
        // Ålands TV is a regional channel, kept out of the list away from its area.
        assertEquals(4, channels.getCount());
        // A null convertView makes the adapter inflate a new cell.
        View cell = channels.getView(0, null, grid);
        assertEquals("TV Yksi", ((TextView) cell.findViewById(R.id.name)).getText().toString());

        grid.performItemClick(cell, 0, channels.getItemId(0));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CanalePalinsestoActivity.class.getName(), intent.getComponent().getClassName());
        // The schedule screen receives the tapped channel's id in the idCanale extra.
        assertEquals(((Canale) channels.getItem(0)).getId(), intent.getIntExtra("idCanale", 0));
    }

    @Test
    public void aChannelsScheduleShowsTodayAndAnotherDayOnItsTab() throws Exception {
        // The splash has loaded the channels before any channel row can be tapped.
        ChannelRepository channels = ChannelRepository.getInstance(RuntimeEnvironment.getApplication());
        // A one-element array lets the lambda set the flag.
        boolean[] loaded = {false};
        channels.setListener(() -> loaded[0] = true);
        // refresh fetches the channel list from the server. The listener runs when it is done, and
        // the schedule screen needs that list.
        channels.refresh();
        await(() -> loaded[0]);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CanalePalinsestoActivity.class).putExtra("idCanale", 1);
        CanalePalinsestoActivity activity = Robolectric.buildActivity(CanalePalinsestoActivity.class, open).setup().get();
        // The title has a leading space and the channel number in parentheses.
        assertEquals(" TV Yksi (1)", activity.getSupportActionBar().getTitle().toString());

        ViewPager days = activity.findViewById(R.id.viewPager);
        ListView today = pageList(days, 0, R.id.listView);
        // Channel 1 has 14 programmes on today's page in the served data.
        assertEquals(14, today.getAdapter().getCount());
        ProgrammaTV first = (ProgrammaTV) today.getAdapter().getItem(0);
        assertEquals("Yön musiikkivideot", first.getTitle());
        assertEquals(TODAY.toString(), first.getDate());
        View row = today.getAdapter().getView(0, null, today);
        // Comparing with formatTime keeps the check valid whatever 12- or 24-hour format the
        // locale gives.
        assertEquals(GuideUtils.formatTime("01:00", activity), ((TextView) row.findViewById(R.id.startTime)).getText().toString());

        ListView tomorrow = pageList(days, 1, R.id.listView);
        assertEquals(TODAY.plusDays(1).toString(), ((ProgrammaTV) tomorrow.getAdapter().getItem(0)).getDate());

        // Tapping row 2 of tomorrow's page must pass position 2 and the day's whole list, which is
        // parcelled as objProgrammi.
        Intent detail = tap(activity, tomorrow, 2);
        assertEquals(ProgrammaDettaglioActivity2.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("position", -1));
        ListaProgrammiTV passed = detail.getParcelableExtra("objProgrammi");
        assertEquals(((ProgrammaTV) tomorrow.getAdapter().getItem(2)).getTitle(), passed.get(2).getTitle());
    }

    @Test
    public void onAirAndNextTabsListTheGroupsProgrammesAtThisMinute() throws Exception {
        MainActivity main = openSection(MainActivity.ROW_IN_ONDA);
        await(() -> main.getFragmentManager().findFragmentById(R.id.content_frame).getView() != null);
        ViewPager pager = main.getFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.pager);
        // now is taken after the section opens. The one-minute slack on each side covers the time
        // between the list being built and this reading.
        LocalDateTime now = LocalDateTime.now();
        ListView onAir = pageList(pager, 0, R.id.listview);
        assertTrue(onAir.getAdapter().getCount() > 0);
        for (int i = 0; i < onAir.getAdapter().getCount(); i++) {
            ProgrammaTV p = (ProgrammaTV) onAir.getAdapter().getItem(i);
            // On air means started no later than now + 1 minute and ending after now − 1 minute.
            // For example, at 20:30 a 20:00–21:00 programme passes and one ending at 20:28 fails.
            assertTrue(p.getTitle(), !start(p).isAfter(now.plusMinutes(1)) && end(p).isAfter(now.minusMinutes(1)));
        }
        View row = onAir.getAdapter().getView(0, null, onAir);
        // Rows on air show a progress bar. Rows on the next tab hide it with GONE.
        assertEquals(View.VISIBLE, row.findViewById(R.id.progressBar).getVisibility());

        ListView next = pageList(pager, 1, R.id.listview);
        ProgrammaTV upcoming = (ProgrammaTV) next.getAdapter().getItem(0);
        assertTrue(start(upcoming).isAfter(now.minusMinutes(1)));
        assertEquals(View.GONE, next.getAdapter().getView(0, null, next).findViewById(R.id.progressBar).getVisibility());

        Intent detail = tap(main, onAir, 0);
        assertEquals(ProgrammaDettaglioActivity2.class.getName(), detail.getComponent().getClassName());
    }

    /** Today's page of an evening row: the group's programmes, each kept by the slice's rule. */
    private static MainActivity eveningDays(int row, Predicate<ProgrammaTV> slice) throws InterruptedException {
        MainActivity main = openSection(row);
        ViewPager days = main.findViewById(R.id.day_pager);
        ListView today = pageList(days, 0, R.id.listView);
        assertTrue(today.getAdapter().getCount() > 0);
        for (int i = 0; i < today.getAdapter().getCount(); i++) {
            ProgrammaTV p = (ProgrammaTV) today.getAdapter().getItem(i);
            assertEquals(TODAY.toString(), p.getDate());
            assertEquals("Yleiset kanavat", ChannelRepository.getInstance(main).getById(p.getChannelId()).getGroup());
            assertTrue(p.getTitle() + " " + p.getStartTime(), slice.test(p));
        }
        return main;
    }

    /**
     * Prima serata keeps programmes that overlap 21:00–22:30, so 20:30–21:30 passes and a 22:30
     * start fails. Seconda serata keeps starts from 22:30 up to, but not including, 01:00 next
     * day, so a 00:45 start passes and a 01:00 start fails.
     */
    @Test
    public void eveningRowsListTheirSlicesOfEachDay() throws Exception {
        // Prima serata: on air between 21:00 and 22:30.
        MainActivity main = eveningDays(MainActivity.ROW_PRIMA_SERATA,
                p -> start(p).isBefore(TODAY.atTime(22, 30)) && end(p).isAfter(TODAY.atTime(21, 0)));
        // Page 2 of day_pager is the day after tomorrow.
        ListView dayAfter = pageList(main.findViewById(R.id.day_pager), 2, R.id.listView);
        assertEquals(TODAY.plusDays(2).toString(), ((ProgrammaTV) dayAfter.getAdapter().getItem(0)).getDate());
        assertEquals(ProgrammaDettaglioActivity2.class.getName(), tap(main, dayAfter, 0).getComponent().getClassName());

        // Seconda serata: beginning from 22:30 to before 01:00.
        eveningDays(MainActivity.ROW_SECONDA_SERATA,
                p -> !start(p).isBefore(TODAY.atTime(22, 30)) && start(p).isBefore(TODAY.plusDays(1).atTime(1, 0)));
    }

    @Test
    public void filmsListUnderDayHeadersScrolledToTheCurrentOne() throws Exception {
        MainActivity main = openSection(MainActivity.ROW_FILM);
        // The film list is inside the section fragment's view, so the test waits for that view,
        // the list and its adapter.
        await(() -> {
            View content = main.getFragmentManager().findFragmentById(R.id.content_frame).getView();
            ListView list = content == null ? null : content.findViewById(R.id.listView);
            return list != null && list.getAdapter() != null;
        });
        ListView films = main.getFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.listView);
        Adapter rows = films.getAdapter();
        // A day header first (id -1), then that day's films.
        assertEquals(1, rows.getItemViewType(0));
        assertEquals(-1, rows.getItemId(0));
        // Row 1 is the first film under the header, and its description must not be empty.
        assertTrue(((TextView) rows.getView(1, null, films).findViewById(R.id.programme_desc)).getText().length() > 0);
        // The list scrolls to the row of the film on now (the first one when none is), counting
        // the header rows above it.
        int current = ProgramGuideLoader.currentProgramIndex(ProgramGuideLoader.filterByChannel("Yleiset kanavat"));
        // Film rows are expected to carry as id their index in the group's filtered programme
        // list, with headers at −1, so the first visible row's id must equal the loader's current
        // index.
        await(() -> rows.getItemId(films.getFirstVisiblePosition()) == current);
    }
}
