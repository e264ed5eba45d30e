/*
 * Constant choices: the set-as chooser is always used and a missing chooser is never handled.
 * handleMissingChooser only shows a long toast saying the wallpaper could not be set.
 */
package com.mivorio.dev623845.app680998;

import android.app.Activity;
import android.widget.Toast;

/**
 * How the screens reach the system when they set a photo as wallpaper.
 */
final class WallpaperHelper {

    private WallpaperHelper() {
    }

    // The "set as" chooser is offered on every Android version.
    static boolean useChooser() {
        return true;
    }

    // When no app takes ATTACH_DATA, the screens set the wallpaper themselves from the asset.
    static boolean shouldHandleMissingChooser() {
        return false;
    }

    static void handleMissingChooser(Activity activity) {
        Toast.makeText(activity, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
    }
}
