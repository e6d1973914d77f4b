/*
 * Opens ProgrammaDettaglioActivity2 the way an episode list does, touches each button through
 * DetailFixture.tap and inspects the intent it starts. The first test uses a programme without
 * links of its own, so the buttons fall back to searches built from its title. The second uses a
 * programme with its own links and images. setUp loads the channels through the fixture before
 * each test, which also restarts the guide server.
 */
package app.melronia.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalleren.melronia.BrowserActivity;
import com.dalleren.melronia.CanalePalinsestoActivity;
import com.dalleren.melronia.DetailFixture;
import com.dalleren.melronia.PuntateActivity;
import com.dalleren.melronia.R;
import com.dalleren.melronia.ui.programmadettaglio.ProgrammaDettaglioActivity2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProgrammaDettaglioFragmentTest {

    @Before
    public void setUp() throws Exception {
        DetailFixture.loadChannels();
    }

    /** Each action of the detail page starts its intent or screen (a series on TV Yksi, which has a live page). */
    @Test
    public void eachActionStartsItsIntent() throws Exception {
        // The fixture taps the second episode of series 101, which is why the page inspected sits
        // at pager position 1.
        Intent open = DetailFixture.openFromEpisodeList(101);
        ProgrammaDettaglioActivity2 activity = Robolectric.buildActivity(ProgrammaDettaglioActivity2.class, open).setup().get();
        View page = DetailFixture.page(activity, 1);
        String title = "Sairaalan käytävät";

        // This button builds an ACTION_INSERT into the calendar provider's events.
        Intent calendar = DetailFixture.tap(activity, R.id.btDiaryWhite);
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, calendar.getData());
        assertEquals(title, calendar.getStringExtra(CalendarContract.Events.TITLE));
        // The event spans exactly one hour: end minus begin is 3,600,000 ms.
        assertEquals(60 * 60 * 1000, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0)
                - calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        // The share button wraps its ACTION_SEND in a chooser, so the real intent is carried in
        // EXTRA_INTENT.
        Intent share = DetailFixture.tap(activity, R.id.share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The text holds the title followed by a blank line, and the channel name on a line of its
        // own.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(title + "\n\n"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("TV Yksi\n"));

        Intent wiki = DetailFixture.tap(activity, R.id.btWiki);
        assertEquals(BrowserActivity.class.getName(), wiki.getComponent().getClassName());
        // The title is URL-encoded as UTF-8 with spaces as '+', so each ä becomes %C3%A4.
        assertEquals("https://fi.wikipedia.org/w/index.php?search=Sairaalan+k%C3%A4yt%C3%A4v%C3%A4t",
                wiki.getParcelableExtra("url").toString());

        // The imdb scheme gets a find query with the same encoding, whereas the second test's
        // programme opens a title.
        assertEquals("imdb:///find?q=Sairaalan+k%C3%A4yt%C3%A4v%C3%A4t", DetailFixture.tap(activity, R.id.btImdb).getDataString());

        Intent google = DetailFixture.tap(activity, R.id.btMymovies);  // no MyMovies link: a web search
        assertEquals(Intent.ACTION_WEB_SEARCH, google.getAction());
        // The search query is the raw title, not encoded.
        assertEquals(title, google.getStringExtra("query"));

        // The internal browser preference is not set here, so the live URL is the intent's data;
        // with it set, BrowserActivityTest expects BrowserDirettaActivity instead.
        assertEquals("https://live.example.com/tvyksi", DetailFixture.tap(activity, R.id.btLive).getDataString());

        Intent episodes = DetailFixture.tap(activity, R.id.btPuntate);
        assertEquals(PuntateActivity.class.getName(), episodes.getComponent().getClassName());
        // The episode list is reopened for the same series id.
        assertEquals(101, episodes.getIntExtra("idPuntate", 0));

        // The channel name reacts to a plain click rather than a touch pair, so the started
        // activity is read from the shadow directly.
        page.findViewById(R.id.channelName).performClick();
        Intent schedule = shadowOf(activity).getNextStartedActivity();
        assertEquals(CanalePalinsestoActivity.class.getName(), schedule.getComponent().getClassName());
        assertEquals(1, schedule.getIntExtra("idCanale", 0));

        // Exact alarms are allowed first so that the reminder can be scheduled.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        DetailFixture.tap(activity, R.id.btTime);
        // The toast confirms the reminder, and the shadow holds the alarm it scheduled.
        assertEquals("Promemoria impostato", ShadowToast.getTextOfLatestToast());
        assertNotNull(shadowOf(activity.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
    }

    /** A programme with its own links: the wide header image and the poster arrive from the stand-in, each link opens. */
    @Test
    public void imagesArriveAndLinksOpen() throws Exception {
        // Series 102's second episode has its own links and images.
        ProgrammaDettaglioActivity2 activity = Robolectric.buildActivity(ProgrammaDettaglioActivity2.class,
                DetailFixture.openFromEpisodeList(102)).setup().get();
        View page = DetailFixture.page(activity, 1);
        ImageView header = page.findViewById(R.id.immagine), poster = page.findViewById(R.id.locandina);
        // Images arrive asynchronously, so the looper is pumped until both drawables are set.
        DetailFixture.await(() -> header.getDrawable() != null && poster.getDrawable() != null);
        // the header is wide, the poster square
        assertEquals(2 * header.getDrawable().getIntrinsicHeight(), header.getDrawable().getIntrinsicWidth());
        // The header must be twice as wide as it is high (400 by 200 would pass), and the poster
        // square.
        assertEquals(poster.getDrawable().getIntrinsicHeight(), poster.getDrawable().getIntrinsicWidth());

        Intent myMovies = DetailFixture.tap(activity, R.id.btMymovies);
        assertEquals(BrowserActivity.class.getName(), myMovies.getComponent().getClassName());
        // With its own link, this button opens BrowserActivity on that URL instead of a web
        // search.
        assertEquals(Uri.parse("https://www.example.com/sarjat/kylan-tarinat"), myMovies.getParcelableExtra("url"));

        page.findViewById(R.id.triangle).performClick();
        // The trailer opens as a direct VIEW of its URL.
        assertEquals("https://www.example.com/traileri/kylan-tarinat", shadowOf(activity).getNextStartedActivity().getDataString());

        // With a title id, the imdb link targets the title rather than a search.
        assertEquals("imdb:///title/tt9000102", DetailFixture.tap(activity, R.id.btImdb).getDataString());

        TextView site = page.findViewById(R.id.link);
        // The link is shown without its scheme, yet BrowserActivity is given it with https.
        assertEquals("www.example.com/kylan-tarinat", site.getText().toString());
        site.performClick();
        assertEquals("https://www.example.com/kylan-tarinat", shadowOf(activity).getNextStartedActivity().getParcelableExtra("url").toString());
    }
}
