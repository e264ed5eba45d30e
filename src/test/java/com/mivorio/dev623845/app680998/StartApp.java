/*
 * Resolves the launcher activity from the package manager, builds it through its whole lifecycle,
 * then prints the screen title, the text in the recycler's view tree and the options menu titles.
 * It asserts nothing.
 */
package com.mivorio.dev623845.app680998;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/**
 * Starts the app under Robolectric as Android would, from its launcher intent, and prints what
 * its screen shows. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launch component is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Idling lets posted work fill the recycler before its text is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen: " + activity.getTitle());
        printTexts(activity.findViewById(R.id.recycler));
        RoboMenu menu = new RoboMenu(activity);
        // The menu is filled by calling onCreateOptionsMenu directly, without
        // onPrepareOptionsMenu, so items are listed as created.
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            System.out.println("Menu item: " + item.getTitle());
        }
    }

    /**
     * Walks the tree depth first and prints every TextView, subclasses included. Other leaves
     * print nothing, and a null view fails both instanceof checks and prints nothing.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView) {
            System.out.println("Entry: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
