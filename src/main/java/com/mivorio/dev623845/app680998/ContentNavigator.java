/*
 * A single static entry point that starts the content screen from the intent it is given,
 * unchanged.
 */
package com.mivorio.dev623845.app680998;

import android.app.Activity;
import android.content.Intent;

final class ContentNavigator {

    private ContentNavigator() {
    }

    // Starts the content screen.
    static void open(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
