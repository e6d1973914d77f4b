package com.dalleren.melronia.biz;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the app's ad facade: it shows no network ad. The banner containers the
 * screens hand over are left empty and hidden; an interstitial shows nothing.
 */
public class AdManager {

    private final List<LinearLayout> banners = new ArrayList<>();

    public void showBanner(Activity activity, LinearLayout container, String screen) {
        showInlineBanner(activity, container);
    }

    public void showInlineBanner(Activity activity, LinearLayout container) {
        // A null container is ignored.
        if (container == null) return;
        container.setVisibility(View.GONE);
        // Containers are kept so destroyBanners can empty them. The list grows with each call
        // until then.
        banners.add(container);
    }

    public void showInterstitial(Activity activity) {
    }

    public void pauseBanners() {
    }

    public void resumeBanners() {
    }

    public void destroyBanners() {
        for (LinearLayout container : banners) container.removeAllViews();
        // After the list is cleared, a second call does nothing.
        banners.clear();
    }
}
