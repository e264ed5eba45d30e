/*
 * Stand-in for the ad network's loader. The ad network is not rebuilt: no ad is requested or
 * shown, and the ad layouts stay empty.
 */
package com.mivorio.dev623845.app680998;

import android.app.Activity;
import android.widget.LinearLayout;

final class AdLoader {

    private AdLoader() {
    }

    static void setupContentAd(Activity activity, LinearLayout layout) {
    }

    static void onActivityCreated() {
    }

    static void loadBanner(Activity activity, LinearLayout layout) {
    }

    static void load(Activity activity, LinearLayout layout, AdSettings.Placement placement) {
    }
}
