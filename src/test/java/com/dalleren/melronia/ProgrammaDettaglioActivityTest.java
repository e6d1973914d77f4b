/*
 * Loads programme 301 through ProgrammiRestBiz, then opens the older detail screen with the
 * ordered programme list and position 2, and checks that the title, channel name and time range
 * show that programme. The channels are loaded first so the detail can show the channel's name.
 */
package com.dalleren.melronia;

import static org.junit.Assert.assertEquals;
import android.content.Intent;
import android.widget.TextView;

import com.dalleren.melronia.biz.ProgrammiRestBiz;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProgrammaDettaglioActivityTest {

    @Before
    public void setUp() throws Exception {
        DetailFixture.loadChannels();
    }

    /** The older detail screen, started with the list in the intent, pages through ProgrammaDetailFragment. */
    @Test
    public void olderDetailScreenShowsTheProgramme() throws Exception {
        // loadProgrammaById runs asynchronously. The listener's flag is polled, and once it is set
        // the class-level getProgrammiOrdered list holds what was loaded.
        ProgrammiRestBiz biz = new ProgrammiRestBiz(RuntimeEnvironment.getApplication(), false, false, false, false);
        boolean[] done = {false};
        biz.setListener(() -> done[0] = true);
        biz.loadProgrammaById(301);
        DetailFixture.await(() -> done[0]);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProgrammaDettaglioActivity.class)
                .putExtra("objProgrammi", (android.os.Parcelable) ProgrammiRestBiz.getProgrammiOrdered())
                .putExtra("position", 2).putExtra("dataTitolo", "Domani");
        ProgrammaDettaglioActivity activity = Robolectric.buildActivity(ProgrammaDettaglioActivity.class, intent).setup().get();
        // The detail fields belong to the paged fragment, which is added after setup, so the test
        // waits for them.
        DetailFixture.await(() -> activity.findViewById(R.id.descr_top_progr_tit) != null);

        TextView title = activity.findViewById(R.id.descr_top_progr_tit);
        assertEquals("Salaiset sydämet", title.getText().toString());
        assertEquals("Kolmonen", ((TextView) activity.findViewById(R.id.canale_dett_titolo)).getText().toString());
        assertEquals("9:00 AM - 12:00 PM", ((TextView) activity.findViewById(R.id.progressTimeText)).getText().toString());
    }
}
