package com.mivorio.dev623845.app680998;

import android.app.Application;

public class MivorioApplication extends Application {

    private static MivorioApplication instance;

    // The running application, set once it is created.
    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
