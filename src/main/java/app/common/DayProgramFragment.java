/*
 * Shows one day's schedule for one channel and lets the user retry on failure. onCreateView reads
 * the channel and date set by DayPagerAdapter and starts a ProgrammaLoader with this fragment as
 * its listener. onProgramsLoaded then either shows the error text and the retry button or fills
 * the list, scrolled to the program on air. The loader is released in onDestroyView.
 */
package app.common;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalleren.melronia.R;
import com.dalleren.melronia.biz.ProgrammaLoader;
import com.dalleren.melronia.biz.ProgrammaTimeUtils;
import com.dalleren.melronia.entities.ListaProgrammiTV;
import com.dalleren.melronia.ui.programmadettaglio.ProgrammaDettaglioActivity2;

public class DayProgramFragment extends Fragment implements ProgrammaLoader.LoadListener {

    private int channelId;
    private String date;
    private ListView listView;
    private TextView emptyText;
    private Button button;
    private String dateTitle;
    private ProgrammaLoader presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_day_program, container, false);
        final Bundle bundle = getArguments();

        listView = (ListView) view.findViewById(R.id.listView);
        emptyText = (TextView) view.findViewById(R.id.empty);
        emptyText.setVisibility(View.GONE);
        button = (Button) view.findViewById(R.id.button);
        button.setVisibility(View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // riprova a caricare il palinsesto

                button.setEnabled(false);
                // The button stays disabled until onProgramsLoaded re-enables it, so taps during a
                // reload do not start another one.
                presenter.loadPrograms(channelId, date);

            }
        });
        channelId = bundle.getInt("canale");
        date = bundle.getString("data");
        dateTitle = bundle.getString("dataTitolo");

        // The listener is attached before loadPrograms, so onProgramsLoaded has a target whenever
        // the result arrives.
        presenter = new ProgrammaLoader(null);
        presenter.setListener(this);
        presenter.loadPrograms(channelId, date);
        return view;
    }

    @Override

    public void onDestroyView() {

        super.onDestroyView();

        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    public void onProgramsLoaded() {

        // The button is re-enabled on both outcomes, which ends the lock set by the retry click.
        button.setEnabled(true);
        if (this.presenter.getError() != null) {
            emptyText.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
            button.setVisibility(View.GONE);

            // The list is read through a static accessor on the loader class, not from this
            // fragment's loader instance.
            final ListaProgrammiTV programs = ProgrammaLoader.getPrograms();

            ProgramListAdapter adapter = new ProgramListAdapter(getActivity(), programs);
            listView.setAdapter(adapter);

            int currentIndex = ProgrammaTimeUtils.findCurrentIndex(programs);
            // Scrolls so that the program found as current sits at the top of the visible list.
            listView.setSelection(currentIndex);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The detail screen receives the whole list together with the tapped position
                    // and the day's title.
                    ProgrammaDettaglioActivity2.Companion.start( getActivity(), position, dateTitle, programs);

                }
            });
        }


    }
}
