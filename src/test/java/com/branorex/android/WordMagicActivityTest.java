/*
 * Tests WordMagicActivity's static bridge methods under Robolectric. The checks cover the splash
 * background, finishing, density-based padding, the share, rate, learn and feedback intents,
 * copying an asset to Downloads, asset listing and event logging. The helpers launch and logged
 * are shared with IapHelperTest. Started intents are read from Robolectric's queue, and log lines
 * are matched exactly under the "WordMagic" tag.
 */
package com.branorex.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WordMagicActivityTest {
    private WordMagicActivity activity;

    static WordMagicActivity launch() {
        // Drives the lifecycle to resumed. The static methods act on the activity launched most
        // recently, which is why finishActivity later ends the second activity.
        return Robolectric.buildActivity(WordMagicActivity.class).create().start().resume().get();
    }

    /** The intent inside the chooser that the activity started last. */
    private Intent chosen() {
        // Each call takes the next intent off Robolectric's queue of started activities, so
        // repeated calls do not see the same intent again.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** How many times the app logged the message. */
    static int logged(String message) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WordMagic")) {
            // Only whole-message matches count, so a line that merely contains the message is not
            // counted.
            count += item.msg.equals(message) ? 1 : 0;
        }
        return count;
    }

    @Before
    public void setUp() {
        activity = launch();
    }

    @Test
    public void launchShowsTheSplashUntilLoadingIsComplete() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof WordMagicApplication);
        assertEquals(R.drawable.splash, shadowOf(activity.getGLSurfaceView().getBackground()).getCreatedFromResId());
        WordMagicActivity.onLoadingComplete();
        // Once loading completes, the splash background is removed from the GL surface.
        assertNull(activity.getGLSurfaceView().getBackground());
    }

    @Test
    public void backAndFinishActivityEndTheActivity() {
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        WordMagicActivity next = launch();
        WordMagicActivity.finishActivity();
        assertTrue(next.isFinishing());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void topPaddingIsInPixelsForTheDensity() {
        // The xhdpi density is 2, so 40 pixels corresponds to 20 dp.
        assertEquals(40, WordMagicActivity.getTopPadding());
    }

    @Test
    public void shareRateLearnAndFeedbackStartTheirIntents() {
        WordMagicActivity.onShareClicked();
        Intent share = chosen();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.example.app"));

        WordMagicActivity.onRateClicked();
        // Activities are not checked by default, so the market intent is started as is.
        assertEquals(Uri.parse("market://details?id=com.example.app"), shadowOf(activity).getNextStartedActivity().getData());

        WordMagicActivity.onLearnClicked();
        assertEquals(Uri.parse("https://www.org.example/apps/study-app.aspx"), shadowOf(activity).getNextStartedActivity().getData());

        WordMagicActivity.onFeedbackClicked();
        assertEquals("mailto", shadowOf(activity).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void rateFallsBackToTheWebWhenNoAppTakesMarket() {
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.app"));
        // Only the web URL resolves. Once activity checking is on, starting the market URI throws
        // ActivityNotFoundException, and the activity must then fall back to the web page.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        shadowOf(activity.getApplication()).checkActivities(true);
        WordMagicActivity.onRateClicked();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    private static File download(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
    }

    @Test
    public void openFileOnlyAsksForPermissionWithoutIt() {
        WordMagicActivity.openFile("assets/docs/guide/intro.txt");
        // Without the storage permission, the activity only requests it, with request code 200,
        // and copies nothing.
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(download("intro.txt").exists());
    }

    @Test
    public void openFileCopiesTheAssetToDownloadsAndOpensIt() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WordMagicActivity.openFile("assets/docs/guide/intro.txt");
        File saved = download("intro.txt");
        // The asset is copied byte for byte, keeping its own file name.
        assertEquals("A short guide.\n", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        assertEquals("intro.txt saved to downloads folder", ShadowToast.getTextOfLatestToast());
        Intent view = chosen();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer gets a file URI for the saved copy, with the type text/plain taken from the
        // .txt name.
        assertEquals(Uri.fromFile(saved), view.getData());
        assertEquals("text/plain", view.getType());
    }

    @Test
    public void openFileOfAMissingAssetLogsAndStartsNothing() {
        // The permission is granted, so the failure can only come from the asset being missing.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WordMagicActivity.openFile("assets/docs/missing.txt");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, logged("Failed to download file"));
    }

    /** Lists only the direct children of an asset folder, as a device does; Robolectric lists every file below it. */
    @Implements(AssetManager.class)
    public static class DeviceAssetList extends ShadowArscAssetManager14 {
        @Implementation
        protected static String[] nativeList(long ptr, String path) throws IOException {
            Set<String> children = new LinkedHashSet<String>();
            for (String name : ShadowArscAssetManager10.nativeList(ptr, path)) {
                children.add(name.split("/")[0]);
            }
            return children.toArray(new String[0]);
        }
    }

    @Test
    @Config(shadows = DeviceAssetList.class)
    public void listAssetsDirectoryListsDirectoriesOnlyWhenBothFlagsAreFalse() {
        // Entries are prefixed with the folder passed in and reach into subfolders. With both
        // flags false, the folder entry is listed as well as the file. With either flag true, only
        // the file is listed.
        assertArrayEquals(new String[] {"docs/guide", "docs/guide/intro.txt"}, WordMagicActivity.listAssetsDirectory("docs", false, false));
        assertArrayEquals(new String[] {"docs/guide/intro.txt"}, WordMagicActivity.listAssetsDirectory("docs", true, false));
        assertArrayEquals(new String[] {"docs/guide/intro.txt"}, WordMagicActivity.listAssetsDirectory("docs", false, true));
    }

    @Test
    public void trackEventOnlyLogs() {
        Map<String, Number> values = new HashMap<String, Number>();
        values.put("score", 3);
        // Each map holds a single entry, so its printed form in the log line has a fixed order.
        WordMagicActivity.trackEvent("custom", "level_won", Collections.singletonMap("level", "7"), values);
        assertEquals(1, logged("trackEvent:custom name:level_won stringAttributes:{level=7} valueAttributes:{score=3}"));
    }
}
