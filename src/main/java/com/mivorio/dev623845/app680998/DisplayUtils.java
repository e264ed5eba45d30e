/*
 * Fixed answers about the display, used to lay out columns: scaling is always on, and columns are
 * sized against the display's shorter side.
 */
package com.mivorio.dev623845.app680998;

import android.content.Context;
import android.util.DisplayMetrics;

final class DisplayUtils {

    private DisplayUtils() {
    }

    // Columns always follow the display's width.
    static boolean isColumnScalingEnabled(Context context) {
        return true;
    }

    // The display's shorter side, so that columns keep their upright width on a wider screen.
    static int getReferenceWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // On a 320x470 display this gives 320, whether the device is upright or turned.
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }
}
