/*
 * Inflates or wraps the subscription layout and holds its root LinearLayout and two buttons. Both
 * inflate forms end in bind, which looks the buttons up by id and throws NullPointerException if
 * either is absent. An instance therefore always has both buttons set.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalleren.melronia.R;

/**
 * View binding for layout/activity_subscription, written by hand as the view-binding generator
 * would write it (one field a view with an id).
 */
public final class ActivitySubscriptionBinding {
  private final LinearLayout rootView;

  public final Button cancelButton;

  public final Button confirmButton;

  private ActivitySubscriptionBinding(LinearLayout rootView, Button cancelButton, Button confirmButton) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.confirmButton = confirmButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivitySubscriptionBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivitySubscriptionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated with attach set to false and added afterwards, so parent only supplies layout
    // params. attachToParent=true needs a non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.activity_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivitySubscriptionBinding bind(View rootView) {
    Button cancelButton = rootView.findViewById(R.id.cancel_button);
    Button confirmButton = rootView.findViewById(R.id.confirm_button);
    if (cancelButton == null || confirmButton == null) {
      throw new NullPointerException("Missing required view in " + rootView.getResources().getResourceName(R.layout.activity_subscription));
    }
    // The cast requires the layout's root to be a LinearLayout; any other root type throws
    // ClassCastException.
    return new ActivitySubscriptionBinding((LinearLayout) rootView, cancelButton, confirmButton);
  }
}
