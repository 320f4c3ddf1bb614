/*
 * Application subclass that adds nothing beyond default platform startup.
 */
package com.branorex.android;

import android.app.Application;

public class WordMagicApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
