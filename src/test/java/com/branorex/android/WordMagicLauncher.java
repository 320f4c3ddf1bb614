package com.branorex.android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app in Robolectric, the Android host here, and prints its log; the static calls are
 * the native game's part. Run with: mvn -q test -Dtest=WordMagicLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class WordMagicLauncher {
    @Test
    public void launch() {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(WordMagicActivity.class).create().start().resume();
    }
}
