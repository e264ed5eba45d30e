/*
 * Base activity for dashboard screens. On create it either hides the action bar, when the subclass
 * asks for that, or works out this screen's position in the list from `getActivityClasses`. It
 * also sets up a content ad when enabled and always notifies `AdLoader`. The options menu adds the
 * dashboard items and a share button. Selecting share starts the share intent; any other item goes
 * to `AppIdResolver` first and only then to the superclass.
 */
package com.mivorio.dev623845.app680998;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class DashboardActivity extends MivorioRecyclerActivity {

    /**
     * -1 means the screen has not been located, or was not found in the option list.
     */
    int selectedIndex = -1;
    private ImageView backgroundView = null;

    abstract protected boolean isActionBarHidden();

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Was the  action  bar disabled
        if (isActionBarHidden()) {
            final ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.hide();
            }
        } else {

            // Find index of current activity in the option list
            if (selectedIndex == -1) {

                String[] optionList = getActivityClasses();
                String currentClass = getClass().getName();
                // A list entry matches when the package name, a dot and the entry equal the full
                // class name. For example, the package `com.mivorio.dev623845.app680998` plus the
                // entry `Home` matches the class `com.mivorio.dev623845.app680998.Home`.
                String currentOption = String.format("%s.", getPackageName());

                selectedIndex = -1;
                for (int i = 0, m = optionList.length; i < m; i++) {
                    if (currentClass.equals(currentOption + optionList[i])) {
                        selectedIndex = i;
                        break;
                    }
                }
            }


        }

        // Setup content ad (if present)
        if (isContentAdEnabled()) {
            // The content layout must contain a `LinearLayout` with this id whenever content ads
            // are enabled.
            final LinearLayout contentAd = (LinearLayout) findViewById(R.id.contentAdLayout);
            AdLoader.setupContentAd(this, contentAd);
        }

        // Runs on every creation, whether or not a content ad was set up.
        AdLoader.onActivityCreated();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Add extra items to the menu
        final MenuInflater menuInflater = getMenuInflater();
        if (menuInflater != null) {
            // The inflated dashboard items come before the share item added below.
            menuInflater.inflate(R.menu.dashboard_options_menu, menu);
        }

        // Add share button
        MenuItem shareMenuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
        if (shareMenuItem != null) {
            shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        if (shareMenuItem != null) {
            shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // Shown as an icon in the action bar.
            shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Don't leak
        if (backgroundView != null) {
            // Clearing both drawables drops the view's references to their images before the field
            // is released.
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    protected abstract boolean isContentAdEnabled();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.share) {
            // Returns true when `AppIdResolver` handled the item; otherwise the superclass
            // decides.
            if (!AppIdResolver.handleOptionsItem(this, item)) {
                return super.onOptionsItemSelected(item);
            }
            return true;
        }

        startActivity(FeatureFlags.createShareIntent(this));

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
