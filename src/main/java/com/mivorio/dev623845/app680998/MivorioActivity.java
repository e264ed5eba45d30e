/*
 * Template for every screen. onCreate asks the subclass for its content view, sets the title from
 * getTitleText, and calls loadAds only when isBannerEnabled is true. loadAds just calls
 * showAdIfReady and ignores its result. Options items go to AppIdResolver first, so the up item
 * finishes any screen, and only the rest reach AppCompatActivity.
 */
package com.mivorio.dev623845.app680998;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of every screen: applies the theme, sets the content view and the title, and loads ads
 * where the screen shows a banner.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    protected abstract String getScreenName();

    /**
     * Class names of the app's sections, relative to the package.
     */
    public abstract String[] getActivityClasses();

    protected abstract String getTitleText();

    protected abstract boolean isBannerEnabled();

    protected abstract boolean showAdIfReady();

    protected abstract void setupContentView();

    protected int getThemeStyle() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    public void loadAds() {
        showAdIfReady();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must come before super.onCreate and setContentView; otherwise the window and
        // views are built with the manifest's theme.
        setTheme(getThemeStyle());
        super.onCreate(savedInstanceState);
        setupContentView();
        setTitle(getTitleText());
        if (isBannerEnabled()) {
            loadAds();
        }
    }

    // Sets up the action bar of a screen below the dashboard: its up item goes back.
    protected void setupToolbar() {
        final ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null under a theme with no action bar, and then no up item
        // is shown.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return AppIdResolver.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Interstitial ads. The ad network is a stand-in (stubs/AdLoader), so no ad is ever ready.
     */
    public static final class InterstitialHelper {

        public boolean showIfReady(Activity activity, String placement) {
            return false;
        }
    }
}
