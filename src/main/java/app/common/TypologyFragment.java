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
import android.widget.Toast;

import com.dalleren.melronia.R;
import com.dalleren.melronia.biz.AdManager;
import com.dalleren.melronia.biz.AnalyticsTracker;
import com.dalleren.melronia.biz.ProgramGuideLoader;
import com.dalleren.melronia.entities.ListaProgrammiTV;
import com.dalleren.melronia.ui.programmadettaglio.ProgrammaDettaglioActivity2;

/**
 * Scheda che mostra i programmi di una tipologia.
 * <p>
 * Use the {@link TypologyFragment#newInstance} factory
 * method to create an instance of this fragment.
 */
public class TypologyFragment extends Fragment implements ProgramGuideLoader.ProgramsLoadListener {
  AdManager bannerHelper;
  private String typology;
  private String channelGroup;
  private ProgramGuideLoader presenter;
  private ListView listView;
  private TextView emptyView;
  private Button retryButton;

  /**
   * Kept public and empty so the system can recreate the fragment; state travels only in the
   * arguments.
   */
  public TypologyFragment() {
    // required public constructor
  }

  /**
   * Use this factory method to create a new instance of this fragment using the provided parameters.
   *
   * @param typology     tipologia di programma da ottenere (c, f, s)
   * @param channelGroup gruppo di canali
   * @return la scheda richiesta
   */
  public static TypologyFragment newInstance(String typology, String channelGroup) {
    // The keys must match those read in onCreate.
    TypologyFragment fragment = new TypologyFragment();
    Bundle args = new Bundle();
    args.putString("parTipologia", typology);
    args.putString("gruppoCanali", channelGroup);
    fragment.setArguments(args);
    return fragment;
  }

  private void showError() {
    // Shows the generic error text. Any exception, such as getString after detaching, is
    // swallowed.
    try {
      emptyView.setText(getString(R.string.errore));
      emptyView.setVisibility(View.VISIBLE);
      retryButton.setVisibility(View.VISIBLE);
      retryButton.setEnabled(true);
    } catch (Exception e) {
      // ignore
    }
  }

  private void showMessage(String message) {
    emptyView.setText(message);
    emptyView.setVisibility(View.VISIBLE);
    retryButton.setVisibility(View.VISIBLE);
    retryButton.setEnabled(true);
  }

  private void hideMessage() {
    emptyView.setVisibility(View.GONE);
    retryButton.setVisibility(View.GONE);
  }

  @Override
  public void onProgramsLoaded() {
    // se si è verificato un errore mostro il bottone e attendo ulteriori azioni dell'utente
    if (presenter.getError() != null) {
      showError();
      return;
    }

    // nessun dato
    if (presenter.getPrograms().size() == 0) {
      showMessage(getString(R.string.errore_databasevuoto));
      return;
    }

    hideMessage();
    // The message is hidden even when detached; only the list building is skipped.
    Activity activity = getActivity();
    if (activity == null) {
      return;
    }

    // Filtered by channelGroup, so this can be empty even when getPrograms was not.
    final ListaProgrammiTV programs = ProgramGuideLoader.filterByChannel(channelGroup);
    if (programs.size() == 0) {
      showMessage(getString(R.string.errore_databasevuoto));
      return;
    }
    ProgrammeListAdapter adapter = new ProgrammeListAdapter(getActivity(), programs);
    listView.setAdapter(adapter);
    int index = ProgramGuideLoader.currentProgramIndex(programs);
    // currentProgramIndex counts programmes only, while the adapter also holds the date header
    // rows: the row to scroll to is the one whose id (the programme index) is that index.
    for (int row = 0; row < adapter.getCount(); row++) {
      if (adapter.getItemId(row) == index) {
        listView.setSelection(row);
        break;
      }
    }
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // Rows with id -1 open nothing. Other ids are cast to int and used as the index into
        // programs, with an empty title.
        if(id != -1) {
          ProgrammaDettaglioActivity2.Companion.start(getActivity(), (int) id, "",
                  programs);
        }
      }});
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // A null typology throws here. Values other than f, s and c log nothing.
    switch (typology) {
      case "f":
        AnalyticsTracker.logMenu("film", "Film");
        break;
      case "s":
        AnalyticsTracker.logMenu("sport", "Sport");
        break;
      case "c":
        AnalyticsTracker.logMenu("cartoni_animati", "Cartoni Animati");
        break;
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without arguments both fields stay null, which breaks the switch in onActivityCreated.
    if (getArguments() != null) {
      typology = getArguments().getString("parTipologia");
      channelGroup = getArguments().getString("gruppoCanali");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View rootView = inflater.inflate(R.layout.fragment_typology, container, false);
    listView = rootView.findViewById(R.id.listView);
    emptyView = rootView.findViewById(R.id.content_message);
    retryButton = rootView.findViewById(R.id.retry_button);
    retryButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Toast.makeText(getActivity(), getString(R.string.tentativo_ripartito_caricamento),
            Toast.LENGTH_SHORT).show();
        // Reloads with the same typology and group. The button stays disabled until an error or an
        // empty result enables it.
        presenter.loadPrograms(typology, channelGroup);
        retryButton.setEnabled(false);
      }
    });
    // Starts hidden until the first result decides what to show.
    hideMessage();

    // programmi

    // chiedo la lista dei programmi

    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    boolean hideSky = preferences.getBoolean("pref_key_hide_sky", false);
    boolean hideMediaset = preferences.getBoolean("pref_key_hide_mediasetpremium", false);
    boolean hidePrimaFila = preferences.getBoolean("pref_key_hide_primafila", false);
    boolean hideRsi = preferences.getBoolean("pref_key_hide_rsi", false);

    // Built in onCreateView, so presenter is null before the first view; onPause checks for that.
    presenter = new ProgramGuideLoader(getActivity(), hideMediaset, hideSky, hidePrimaFila, hideRsi);
    presenter.setListener(this);
    presenter.loadPrograms(typology,channelGroup);

    // banner

    // A view made again drops the old view's banners first.
    if (bannerHelper != null) {
      bannerHelper.destroyBanners();
    }
    bannerHelper = new AdManager();
    // bannerHelper exists only after onCreateView, hence the null checks in onDestroy, onPause and
    // onResume.
    bannerHelper.showBanner(getActivity(), rootView.findViewById(R.id.adView),"programmitipologia");

    return rootView;
  }

  @Override
  public void onDestroy() {
    if (bannerHelper != null) {
      bannerHelper.destroyBanners();
    }
    super.onDestroy();
  }

  @Override
  public void onPause() {
    if (bannerHelper != null) {
      bannerHelper.pauseBanners();
    }
    if (presenter != null) {
      // Pausing dismisses the presenter. onResume restarts only the banners, not loading.
      presenter.dismiss();
    }
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (bannerHelper != null) {
      bannerHelper.resumeBanners();
    }
  }
}
