/*
 * Starts the search screen the way the system search does, with an ACTION_SEARCH intent that
 * carries the query, after loading the channels. A word lists the server's programmes under day
 * headers and is saved among the recent searches. A number opens that channel's schedule and
 * finishes the screen. Other tests cover an unknown number, a query with no match and a missing
 * channel list. message returns empty_text's text only while it is visible and null otherwise, so
 * it can be polled.
 */
package com.dalleren.melronia;

import static com.dalleren.melronia.DetailFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalleren.melronia.ui.programmadettaglio.ProgrammaDettaglioActivity2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search, as the system search starts it, against the guide server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchableActivityTest {

	private boolean loaded;

	@Before
	public void setUp() throws Exception {
		DetailFixture.loadChannels();
	}

	private SearchableActivity search(String query) {
		// The query goes in the SearchManager.QUERY extra, where the system search puts it.
		Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
		return Robolectric.buildActivity(SearchableActivity.class, intent).setup().get();
	}

	private String message(SearchableActivity activity) {
		TextView text = activity.findViewById(R.id.empty_text);
		return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
	}

	@Test
	public void titleWordListsTheServersProgrammesAndOpensTheDetail() throws Exception {
		SearchableActivity activity = search("uutiset");
		ListView list = activity.findViewById(R.id.programme_list);
		await(() -> list.getAdapter() != null);
		assertTrue(list.getAdapter().getCount() > 1);
		// row 0 is the first day's header, row 1 its first programme
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProgrammaDettaglioActivity2.class.getName(), next.getComponent().getClassName());
		// position 0 is the programme's index in the list passed to the detail screen. The header
		// row does not count.
		assertEquals(0, next.getIntExtra("position", -1));

		// the query is kept among the recent searches
		Uri suggestions = Uri.parse("content://com.dalleren.melronia.fi.MySuggestionProvider/suggestions");
		await(() -> {
			try (Cursor c = activity.getContentResolver().query(suggestions, null, null, null, null)) {
				return c != null && c.moveToFirst() && "uutiset".equals(c.getString(c.getColumnIndex("query")));
			}
		});
	}

	@Test
	public void channelNumberOpensThatChannelsSchedule() {
		// A query of digits is taken as a channel number. The schedule opens and the search
		// finishes during setup, so no wait is needed.
		SearchableActivity activity = search("4");
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CanalePalinsestoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(4, next.getIntExtra("idCanale", -1));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void unknownChannelNumberSaysSo() {
		SearchableActivity activity = search("999");
		// There is no channel 999, so the empty text shows no_channel_found.
		assertEquals(activity.getString(R.string.no_channel_found), message(activity));
	}

	@Test
	public void withoutTheChannelListTheSearchCloses() throws Exception {
		// Deleting the stored channel file and the singletons leaves no channel list. The search
		// must then finish without starting anything.
		RuntimeEnvironment.getApplication().deleteFile("stateCanali");
		Singletons.reset();
		SearchableActivity activity = search("4");
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void noMatchSaysNoResults() throws Exception {
		SearchableActivity activity = search("zzzqqq");
		// The server's answer arrives asynchronously, so the test waits until the empty text
		// becomes visible.
		await(() -> message(activity) != null);
		assertEquals(activity.getString(R.string.no_results_found), message(activity));
	}
}
