/*
 * Static, stateless helpers. One finds an activity's position in its own list of section class
 * names. The other gives every screen the same up-item handling, which MivorioActivity consults
 * before its superclass does.
 */
package com.mivorio.dev623845.app680998;

import android.app.Activity;
import android.view.MenuItem;

final class AppIdResolver {

    private AppIdResolver() {
    }

    // Index of the activity's class in its getActivityClasses(), or -1 when it is not listed.
    static int resolve(MivorioActivity activity) {
        String[] classes = activity.getActivityClasses();
        String currentClass = activity.getClass().getName();
        for (int i = 0; i < classes.length; i++) {
            // Entries are relative to the package, so the package name and a dot are prefixed
            // before comparing. On duplicate entries the first match wins.
            if (currentClass.equals(activity.getPackageName() + "." + classes[i])) {
                return i;
            }
        }
        return -1;
    }

    // Handles the options items that all screens share: the action bar's up item finishes the
    // screen. Returns whether the item was handled.
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activity.finish();
            return true;
        }
        return false;
    }
}
