// View binding for res/layout/fragment_programma_dettaglio.xml, written by hand in the form the
// Android view-binding generator gives it (the build here has no view-binding step).
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import com.dalleren.melronia.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import java.lang.NullPointerException;
import java.lang.String;

/**
 * Holds typed references to the views of the programme detail layout, set once by bind. Every
 * field except adView is checked for null there, so an instance either has them all or is never
 * created.
 */
public final class FragmentProgrammaDettaglioBinding {
  /**
   * The layout root, cast to CoordinatorLayout in bind and exposed only through getRoot.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * The one view bind does not check, so it is null whenever the layout has no view with the
   * adView id; test it before use.
   */
  @Nullable
  public final View adView;

  /**
   * This field and those below are looked up in bind in alphabetical order of id. When several are
   * absent, the first in that order is the one the error names.
   */
  @NonNull
  public final ImageView albero;

  /**
   * AppBarLayout and CollapsingToolbarLayout come from the Material Components library, so this
   * class needs that dependency to compile.
   */
  @NonNull
  public final AppBarLayout appbarlayout;

  @NonNull
  public final TextView beginTime;

  /**
   * The declared types must match the views in the layout, ImageButton here and plain Button for
   * buttonLive. findViewById's generic result is cast at the assignment in bind, and a different
   * class throws ClassCastException.
   */
  @NonNull
  public final ImageButton btDiaryWhite;

  @NonNull
  public final ImageButton btFenni;

  @NonNull
  public final ImageButton btImdb;

  @NonNull
  public final ImageButton btLive;

  @NonNull
  public final ImageButton btMymovies;

  @NonNull
  public final ImageButton btPlay;

  @NonNull
  public final ImageButton btPuntate;

  @NonNull
  public final ImageButton btTime;

  @NonNull
  public final ImageButton btTmdb;

  @NonNull
  public final ImageButton btWiki;

  @NonNull
  public final Button buttonLive;

  @NonNull
  public final TextView castGenreDirector;

  @NonNull
  public final TextView category;

  @NonNull
  public final ImageView channelLogo;

  @NonNull
  public final TextView channelName;

  @NonNull
  public final TextView channelNumber;

  @NonNull
  public final CollapsingToolbarLayout collapstoolbarlayout;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView endTime;

  @NonNull
  public final TextView imdbCaption;

  @NonNull
  public final ImageView immagine;

  @NonNull
  public final TextView insteadProgress;

  @NonNull
  public final TextView link;

  @NonNull
  public final ImageView locandina;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView programDay;

  @NonNull
  public final TextView programTitle;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RatingBar ratingBar;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final ImageButton share;

  /**
   * This is the androidx appcompat Toolbar per the import, not android.widget.Toolbar; a platform
   * toolbar in the layout would fail the assignment in bind.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView triangle;

  @NonNull
  public final TextView voto;

  private FragmentProgrammaDettaglioBinding(@NonNull CoordinatorLayout rootView,
      @Nullable View adView,
      @NonNull ImageView albero,
      @NonNull AppBarLayout appbarlayout,
      @NonNull TextView beginTime,
      @NonNull ImageButton btDiaryWhite,
      @NonNull ImageButton btFenni,
      @NonNull ImageButton btImdb,
      @NonNull ImageButton btLive,
      @NonNull ImageButton btMymovies,
      @NonNull ImageButton btPlay,
      @NonNull ImageButton btPuntate,
      @NonNull ImageButton btTime,
      @NonNull ImageButton btTmdb,
      @NonNull ImageButton btWiki,
      @NonNull Button buttonLive,
      @NonNull TextView castGenreDirector,
      @NonNull TextView category,
      @NonNull ImageView channelLogo,
      @NonNull TextView channelName,
      @NonNull TextView channelNumber,
      @NonNull CollapsingToolbarLayout collapstoolbarlayout,
      @NonNull TextView description,
      @NonNull TextView endTime,
      @NonNull TextView imdbCaption,
      @NonNull ImageView immagine,
      @NonNull TextView insteadProgress,
      @NonNull TextView link,
      @NonNull ImageView locandina,
      @NonNull ImageView logo,
      @NonNull TextView programDay,
      @NonNull TextView programTitle,
      @NonNull ProgressBar progressBar,
      @NonNull RatingBar ratingBar,
      @NonNull NestedScrollView scrollView,
      @NonNull ImageButton share,
      @NonNull Toolbar toolbar,
      @NonNull ImageView triangle,
      @NonNull TextView voto) {
    this.rootView = rootView;
    this.adView = adView;
    this.albero = albero;
    this.appbarlayout = appbarlayout;
    this.beginTime = beginTime;
    this.btDiaryWhite = btDiaryWhite;
    this.btFenni = btFenni;
    this.btImdb = btImdb;
    this.btLive = btLive;
    this.btMymovies = btMymovies;
    this.btPlay = btPlay;
    this.btPuntate = btPuntate;
    this.btTime = btTime;
    this.btTmdb = btTmdb;
    this.btWiki = btWiki;
    this.buttonLive = buttonLive;
    this.castGenreDirector = castGenreDirector;
    this.category = category;
    this.channelLogo = channelLogo;
    this.channelName = channelName;
    this.channelNumber = channelNumber;
    this.collapstoolbarlayout = collapstoolbarlayout;
    this.description = description;
    this.endTime = endTime;
    this.imdbCaption = imdbCaption;
    this.immagine = immagine;
    this.insteadProgress = insteadProgress;
    this.link = link;
    this.locandina = locandina;
    this.logo = logo;
    this.programDay = programDay;
    this.programTitle = programTitle;
    this.progressBar = progressBar;
    this.ratingBar = ratingBar;
    this.scrollView = scrollView;
    this.share = share;
    this.toolbar = toolbar;
    this.triangle = triangle;
    this.voto = voto;
  }

  /**
   * Returns the view given to bind. After inflate this is the newly inflated layout, attached to
   * parent only if attachToParent was true.
   */
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProgrammaDettaglioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProgrammaDettaglioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached even when attaching, because inflating with attach=true would return
    // parent instead of the layout's own root; the root is added to parent just below.
    View root = inflater.inflate(R.layout.fragment_programma_dettaglio, parent, false);
    if (attachToParent) {
      // parent is marked @Nullable, but it must be non-null when attachToParent is true, or
      // addView throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProgrammaDettaglioBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Labeled block: break missingId skips the return and reaches the throw below, with id still
    // naming the view whose lookup just failed.
    missingId: {
      // Unlike every other lookup this one has no null check, and its id is never stored in id, so
      // it can never be the one reported.
      View adView = rootView.findViewById(R.id.adView);

      // id is set before each lookup so that it always names the most recent one; when a check
      // breaks out, that is the absent view.
      id = R.id.albero;
      // findViewById searches rootView and its descendants and returns the first match, so if the
      // layout repeats an id, the first view found is bound.
      ImageView albero = rootView.findViewById(id);
      if (albero == null) {
        break missingId;
      }

      id = R.id.appbarlayout;
      AppBarLayout appbarlayout = rootView.findViewById(id);
      if (appbarlayout == null) {
        break missingId;
      }

      id = R.id.beginTime;
      TextView beginTime = rootView.findViewById(id);
      if (beginTime == null) {
        break missingId;
      }

      id = R.id.btDiaryWhite;
      ImageButton btDiaryWhite = rootView.findViewById(id);
      if (btDiaryWhite == null) {
        break missingId;
      }

      id = R.id.btFenni;
      ImageButton btFenni = rootView.findViewById(id);
      if (btFenni == null) {
        break missingId;
      }

      id = R.id.btImdb;
      ImageButton btImdb = rootView.findViewById(id);
      if (btImdb == null) {
        break missingId;
      }

      id = R.id.btLive;
      ImageButton btLive = rootView.findViewById(id);
      if (btLive == null) {
        break missingId;
      }

      id = R.id.btMymovies;
      ImageButton btMymovies = rootView.findViewById(id);
      if (btMymovies == null) {
        break missingId;
      }

      id = R.id.btPlay;
      ImageButton btPlay = rootView.findViewById(id);
      if (btPlay == null) {
        break missingId;
      }

      id = R.id.btPuntate;
      ImageButton btPuntate = rootView.findViewById(id);
      if (btPuntate == null) {
        break missingId;
      }

      id = R.id.btTime;
      ImageButton btTime = rootView.findViewById(id);
      if (btTime == null) {
        break missingId;
      }

      id = R.id.btTmdb;
      ImageButton btTmdb = rootView.findViewById(id);
      if (btTmdb == null) {
        break missingId;
      }

      id = R.id.btWiki;
      ImageButton btWiki = rootView.findViewById(id);
      if (btWiki == null) {
        break missingId;
      }

      id = R.id.buttonLive;
      Button buttonLive = rootView.findViewById(id);
      if (buttonLive == null) {
        break missingId;
      }

      id = R.id.castGenreDirector;
      TextView castGenreDirector = rootView.findViewById(id);
      if (castGenreDirector == null) {
        break missingId;
      }

      id = R.id.category;
      TextView category = rootView.findViewById(id);
      if (category == null) {
        break missingId;
      }

      id = R.id.channelLogo;
      ImageView channelLogo = rootView.findViewById(id);
      if (channelLogo == null) {
        break missingId;
      }

      id = R.id.channelName;
      TextView channelName = rootView.findViewById(id);
      if (channelName == null) {
        break missingId;
      }

      id = R.id.channelNumber;
      TextView channelNumber = rootView.findViewById(id);
      if (channelNumber == null) {
        break missingId;
      }

      id = R.id.collapstoolbarlayout;
      CollapsingToolbarLayout collapstoolbarlayout = rootView.findViewById(id);
      if (collapstoolbarlayout == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.endTime;
      TextView endTime = rootView.findViewById(id);
      if (endTime == null) {
        break missingId;
      }

      id = R.id.imdbCaption;
      TextView imdbCaption = rootView.findViewById(id);
      if (imdbCaption == null) {
        break missingId;
      }

      id = R.id.immagine;
      ImageView immagine = rootView.findViewById(id);
      if (immagine == null) {
        break missingId;
      }

      id = R.id.insteadProgress;
      TextView insteadProgress = rootView.findViewById(id);
      if (insteadProgress == null) {
        break missingId;
      }

      id = R.id.link;
      TextView link = rootView.findViewById(id);
      if (link == null) {
        break missingId;
      }

      id = R.id.locandina;
      ImageView locandina = rootView.findViewById(id);
      if (locandina == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = rootView.findViewById(id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.programDay;
      TextView programDay = rootView.findViewById(id);
      if (programDay == null) {
        break missingId;
      }

      id = R.id.programTitle;
      TextView programTitle = rootView.findViewById(id);
      if (programTitle == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.ratingBar;
      RatingBar ratingBar = rootView.findViewById(id);
      if (ratingBar == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.share;
      ImageButton share = rootView.findViewById(id);
      if (share == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.triangle;
      ImageView triangle = rootView.findViewById(id);
      if (triangle == null) {
        break missingId;
      }

      id = R.id.voto;
      TextView voto = rootView.findViewById(id);
      if (voto == null) {
        break missingId;
      }

      // Reached only when all required lookups succeeded. The argument order must match the
      // constructor's parameters, and rootView must be a CoordinatorLayout or the cast throws
      // ClassCastException.
      return new FragmentProgrammaDettaglioBinding((CoordinatorLayout) rootView, adView, albero, appbarlayout, beginTime, btDiaryWhite, btFenni, btImdb, btLive, btMymovies, btPlay, btPuntate, btTime, btTmdb, btWiki, buttonLive, castGenreDirector, category, channelLogo, channelName, channelNumber, collapstoolbarlayout, description, endTime, imdbCaption, immagine, insteadProgress, link, locandina, logo, programDay, programTitle, progressBar, ratingBar, scrollView, share, toolbar, triangle, voto);
    }
    // getResourceName gives the id's full name in package:type/entry form, for example ending in
    // id/albero, which the message then carries.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first absent id is named, even when several views are absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
