/*
 * Fills in DashboardActivity's hooks for the launcher. The sections come from the
 * activity_000_classes string array and the title is the app name. Of the ads, only the content ad
 * is on: the banner is off, and showAdIfReady reports that no ad was shown.
 */
package com.mivorio.dev623845.app680998;

/**
 * The launcher: the dashboard of the app's sections, with its action bar and content ad shown.
 */
public class MainDashboardActivity extends DashboardActivity {

    @Override
    protected boolean isActionBarHidden() {
        return false;
    }

    @Override
    protected boolean isContentAdEnabled() {
        return true;
    }

    @Override
    protected String getScreenName() {
        return "Dashboard";
    }

    @Override
    public String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.app_name);
    }

    @Override
    protected boolean isBannerEnabled() {
        return false;
    }

    @Override
    protected boolean showAdIfReady() {
        return false;
    }
}
