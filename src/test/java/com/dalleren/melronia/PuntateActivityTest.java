/*
 * Opens the episodes screen for series 301 and waits for its list adapter. It counts the episode
 * rows, skipping day headers whose id is −1, checks the second episode's title and then taps it.
 * The detail screen must start with position 1, the episode's index among episodes and not its row
 * in the list.
 */
package com.dalleren.melronia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalleren.melronia.ui.programmadettaglio.ProgrammaDettaglioActivity2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PuntateActivityTest {

    @Before
    public void setUp() throws Exception {
        DetailFixture.loadChannels();
    }

    /** The episodes of a series come from the guide server, under date headers; a tap opens one in the detail screen. */
    @Test
    public void listsTheEpisodesAndOpensOne() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PuntateActivity.class).putExtra("idPuntate", 301);
        PuntateActivity activity = Robolectric.buildActivity(PuntateActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.programme_list);
        // Episodes come from the server, so the adapter is set only after the request completes.
        DetailFixture.await(() -> list.getAdapter() != null);

        ListAdapter rows = list.getAdapter();
        int episodes = 0, second = -1;
        // second records the list position of the second episode. For example, with header,
        // episode, episode it is 2, and with header, episode, header, episode it is 3.
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItemId(i) == -1) continue;
            if (++episodes == 2) second = i;
        }
        assertEquals(14, episodes);  // twice a day for the 7 days served
        TextView title = rows.getView(second, null, list).findViewById(R.id.programme_desc);
        assertEquals("Salaiset sydämet", title.getText().toString());

        // Clicks the row through the list's item click listener, as a tap would.
        shadowOf(list).performItemClick(second);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProgrammaDettaglioActivity2.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("position", -1));
    }
}
