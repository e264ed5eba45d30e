/*
 * Constant switches plus the share intent. The wallpaper feature is never disabled, and sharing
 * wraps a plain-text send of the app's name and store page in a chooser whose title comes from
 * resources.
 */
package com.mivorio.dev623845.app680998;

import android.content.Context;
import android.content.Intent;

final class FeatureFlags {

    private FeatureFlags() {
    }

    static boolean isWallpaperDisabled() {
        return false;
    }

    // Shares the app: its name and its store page as text, through a chooser.
    static Intent createShareIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name)
                + " https://play.google.com/store/apps/details?id=" + context.getPackageName());
        return Intent.createChooser(intent, context.getString(R.string.share_using));
    }
}
