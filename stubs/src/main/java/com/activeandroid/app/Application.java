// Stand-in for the ActiveAndroid library: an Application that sets the models' database up.
package com.activeandroid.app;

import com.activeandroid.Cache;

public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // There is no onTerminate dispose, unlike the library.
        Cache.initialize(this);
    }
}
