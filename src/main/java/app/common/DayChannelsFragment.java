/*
 * Shows the TV programmes of one channel group for a single day as a list. onCreateView reads the
 * day, title, channel group and type from the fragment arguments, builds a ProgrammiRestBiz from
 * four hide flags in the default shared preferences, registers itself as its listener and starts a
 * load. When the presenter reports back through onLoaded, an error reveals the message and retry
 * button; otherwise the list gets the programmes for the channel group. Tapping a row opens the
 * detail screen. onDestroyView stops any load still running.
 */
package app.common;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalleren.melronia.R;
import com.dalleren.melronia.biz.ProgrammiRestBiz;
import com.dalleren.melronia.entities.ListaProgrammiTV;
import com.dalleren.melronia.ui.programmadettaglio.ProgrammaDettaglioActivity2;

/**
 * Mostra i programmi di tutti i canali in un giorno.
 */
public class DayChannelsFragment extends Fragment implements ProgrammiRestBiz.OnLoadListener {
  LayoutInflater inflater;
  ViewGroup container;
  /** gruppo di canali da mostrare */
  private String channelGroup;
  private String date;
  private String dayTitle;
  private ListView listView;
  private ProgrammiRestBiz presenter;
  private Button retryButton;
  /** tipo di contenuto da mostrare */
  private String type;
  private TextView messageView;

  @Override
  public void onLoaded() {
    // A retry click disables the button, so every result re-enables it before the error check.
    retryButton.setEnabled(true);

    // se si è verificato un errore mostro il bottone e attendo ulteriori azioni dell'utente

    if (presenter.getError() != null) {
      // The error path returns before the list is touched, so a list filled by an earlier load
      // stays as it was.
      messageView.setVisibility(View.VISIBLE);
      retryButton.setVisibility(View.VISIBLE);
      return;
    } else {
      messageView.setVisibility(View.GONE);
      retryButton.setVisibility(View.GONE); //precedenti errori
    }

    // se si è staccato dall'activity, ignoro l'evento
    Activity activity = getActivity();
    // A load can finish after the fragment is detached, and the adapter needs the activity as its
    // context.
    if (activity == null) {
      return;
    }

    // ottengo i dati

    final ListaProgrammiTV programs = ProgrammiRestBiz.getProgrammiByTab(channelGroup);

    // aggiorno la lista

    ProgramListAdapter2 adapter = new ProgramListAdapter2(activity, programs);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // The tapped row position is passed with the full programme list and the day title, so it
        // works as an index into that list.
        ProgrammaDettaglioActivity2.Companion.start(getActivity(),position,
                dayTitle, programs);
    }});
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    this.inflater = inflater;
    this.container = container;
    View contentView = inflater.inflate(R.layout.fragment_gioni_canali, container, false);

    // leggo i parametri

    Bundle arguments = getArguments();
    // "1" loads with mode 1 and "2" with mode 5; any other value starts no load at all.
    type = arguments.getString("tipo");
    date = arguments.getString("data");
    channelGroup = arguments.getString("gruppoCanali");
    dayTitle = arguments.getString("dataTitolo");

    listView = contentView.findViewById(R.id.listView);

    messageView = contentView.findViewById(R.id.content_message);
    messageView.setVisibility(View.GONE);
    retryButton = contentView.findViewById(R.id.retry_button);
    retryButton.setVisibility(View.GONE);
    retryButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // Repeats exactly the load chosen in onCreateView.
                switch (type) {
                  case "1":
                    presenter.loadProgrammi(date, 1, channelGroup);
                    break;
                  case "2":
                    presenter.loadProgrammi(date, 5, channelGroup);
                    break;
                }
                // The button stays disabled until onLoaded re-enables it.
                retryButton.setEnabled(false);
              }});

    // programmi

    // chiedo la lista dei programmi

    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    boolean hideSky = preferences.getBoolean("pref_key_hide_sky", false);
    boolean hideMediaset = preferences.getBoolean("pref_key_hide_mediasetpremium", false);
    boolean hidePrimaFila = preferences.getBoolean("pref_key_hide_primafila", false);
    boolean hideRsi = preferences.getBoolean("pref_key_hide_rsi", false);

    // The flags are read as sky, mediaset, primafila, rsi, but the constructor takes them as
    // mediaset, sky, primafila, rsi.
    presenter = new ProgrammiRestBiz(getActivity(), hideMediaset, hideSky, hidePrimaFila, hideRsi);
    // The listener is set before any load starts, so a fast result already reaches onLoaded.
    presenter.setListener(this);

    switch (type) {
      case "1":
        presenter.loadProgrammi(date, 1, channelGroup);
        break;
      case "2":
        presenter.loadProgrammi(date, 5, channelGroup);
        break;
    }

    return contentView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // presenter is assigned only in onCreateView, which is why it is checked for null.
    if (presenter != null) {
      presenter.stopLoading();
    }
  }
}
