/*
 * Main game activity built on the Cocos2dx base. It loads an optional in-app purchase helper by
 * reflection, forwards lifecycle and activity results to it, and acts as the helper's Listener. It
 * also exposes static entry points for sharing, rating, feedback, opening bundled assets, listing
 * assets and purchase queries. Every static method goes through the instance set in onCreate, so
 * none may run before the activity is created. Purchase callbacks route into trackEvent, which
 * only logs.
 */
package com.branorex.android;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.crashlytics.android.answers.AnswersEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class WordMagicActivity extends Cocos2dxActivity implements IIapHelper.Listener {

    private static WordMagicActivity instance;
    /**
     * Stays null when loading fails, and every helper-facing method checks for null and falls back
     * to "", false or doing nothing.
     */
    private IIapHelper iapHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        instance = this;

        // The IAP implementation is optional and loaded by name if present
        try {
            // The class must have a public constructor taking (Activity, Listener). A missing
            // class, a wrong signature or a constructor that throws all land in the catch and
            // leave iapHelper null.
            Class<?> iapHelperClass = Class.forName("com.branorex.android.IapHelper");
            Constructor<?> iapHelperConstructor = iapHelperClass.getConstructor(Activity.class, IIapHelper.Listener.class);
            iapHelper = (IIapHelper)iapHelperConstructor.newInstance(this, this);
        } catch (Exception e) {
            Log.i("WordMagic", "IAP not enabled since no IapHelper class found");
            e.printStackTrace();
        }
    }

    public void init() {
        super.init();
        // The splash image sits behind the GL view until onLoadingComplete removes it.
        getGLSurfaceView().setBackgroundResource(R.drawable.splash);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper gets the first chance at each result, and only results it does not handle
        // reach the base class.
        if (iapHelper == null || !iapHelper.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (iapHelper != null) {
            iapHelper.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (iapHelper != null) {
            iapHelper.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (iapHelper != null) {
            iapHelper.onDestroy();
        }
    }

    public static void finishActivity() {
        instance.finish();
    }

    public static void onLoadingComplete() {
        Log.i("WordMagic", "onLoadingComplete");
        instance.runOnUiThread(new Runnable() {
            public void run() {
                // View.setBackground exists only from API 16. On older versions the surface is
                // instead brought to the top of the z-order so it covers the splash.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    instance.getGLSurfaceView().setBackground(null);
                } else {
                    instance.getGLSurfaceView().setZOrderOnTop(true);
                }
            }
        });
    }

    /**
     * String and number attributes are copied in separate loops because they use different
     * putCustomAttribute overloads.
     */
    private static void updateEvent(AnswersEvent event, Map<String, String> stringAttributes, Map<String, Number> valueAttributes) {
        for (Map.Entry<String, String> entry : stringAttributes.entrySet()) {
            event.putCustomAttribute(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, Number> entry : valueAttributes.entrySet()) {
            event.putCustomAttribute(entry.getKey(), entry.getValue());
        }

    }

    /**
     * Only writes log lines, so the purchase callbacks below send no event anywhere.
     */
    public static void trackEvent(String customEventName, String eventName, Map<String, String> stringAttributes, Map<String, Number> valueAttributes) {
        Log.i("WordMagic","trackEvent:" + customEventName + " name:" + eventName + " stringAttributes:" + stringAttributes + " valueAttributes:" + valueAttributes);
        Log.i("WordMagic","ignroing event as use_fabric is set to false.");
    }

    public static int getTopPadding() {
        // The dimension is converted to whole pixels for the current screen density.
        return instance.getResources().getDimensionPixelSize(R.dimen.topPadding);
    }

    public static int getAppVersion() {
        return 17;
    }

    public static void onShareClicked() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT,  "I would like to share the Vachanamrut Word Search app with you. https://play.google.com/store/apps/details?id=com.example.app");
        shareIntent.setType("text/plain");
        instance.startActivity(Intent.createChooser(shareIntent, "Share Vachanamrut Word Search"));
    }

    public static void onRateClicked() {
        try {
            // The store scheme is tried first. When no app handles it, the web page opens instead.
            instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.app")));
        } catch (ActivityNotFoundException anfe) {
            instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.app")));
        }
    }

    public static void onLearnClicked() {
        instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.org.example/apps/study-app.aspx")));
    }

    // Check whether we need to check for the permission
    protected static boolean shouldRequestWritePermissions() {
        // Runtime permissions apply only above API 22. On older versions this returns false,
        // because the permission is granted at install time.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && (ContextCompat.checkSelfPermission(instance, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
    }

    // Request read and write access to external storage
    @TargetApi(Build.VERSION_CODES.M)
    protected static void requestWritePermissions() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The request is asynchronous, and nothing here waits for the user's answer.
        instance.requestPermissions(permissions, 200);
    }

    public static void openFile(String filePath) {
        // When permission is missing, the call only requests it and copies nothing, so the caller
        // has to call openFile again once access is granted.
        if (WordMagicActivity.shouldRequestWritePermissions()) {
            WordMagicActivity.requestWritePermissions();
        } else {
            try {
                // For "assets/docs/guide.pdf", filename becomes "guide.pdf", the asset opened is
                // "docs/guide.pdf" (every "assets/" is removed), and the copy goes to
                // Downloads/guide.pdf, replacing any file with that name.
                String filename = filePath.substring(filePath.lastIndexOf("/") + 1);
                File downloadDirectoryPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                String outputFilePath = downloadDirectoryPath + "/" + filename;
                InputStream inputStream = instance.getAssets().open(filePath.replace("assets/", ""));
                OutputStream outputStream = new FileOutputStream(outputFilePath);
                byte[] data = new byte[1024];
                int count;
                // Copies in 1024-byte chunks and stops when read returns -1 at end of stream.
                while ((count = inputStream.read(data)) > 0) {
                    outputStream.write(data, 0, count);
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();

                // The toast is posted to the UI thread, so it still shows when openFile runs on
                // another thread.
                instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(instance, filename + " saved to downloads folder", Toast.LENGTH_SHORT).show();
                    }
                });

                Uri path = Uri.fromFile(new File(outputFilePath));
                // The MIME type comes from the file extension and is null for an unknown
                // extension.
                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(outputFilePath));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(path, type);
                instance.startActivity(Intent.createChooser(intent, "Open File"));
            } catch (Exception e) {
                Log.e("WordMagic", "Failed to download file", e);
            }
        }
    }

    public static void onFeedbackClicked() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("mailto:feedback@studio.example?subject=Feedback for Word Magic on Android&body=Hey there,\n\n"));
        instance.startActivity(intent);
    }

    public static String getPriceString(String itemId) {
        // Without a helper this returns "", the same value as a price that was never cached.
        return instance.iapHelper != null ? instance.iapHelper.getPriceString(itemId) : "";
    }

    public static boolean allowIap() {
        return instance.iapHelper != null ? instance.iapHelper.shouldAllowIap() : false;
    }

    public static void iapRestore() {
        if (instance.iapHelper != null) {
            Log.i("WordMagic", "iapRestore");
            instance.iapHelper.restorePurchases();
        }
    }

    public static boolean isIapPurchased(String itemId) {
        return instance.iapHelper != null ? instance.iapHelper.isPurchased(itemId) : false;
    }

    public static void purchaseIap(String itemId) {
        Map<String, String> stringAttributes = new HashMap<String, String>();
        stringAttributes.put("itemId", itemId);
        Map<String, Number> valueAttributes = new HashMap<String, Number>();
        // The start event is logged even when no helper exists and no purchase follows.
        WordMagicActivity.trackEvent("custom", "purchase_started", stringAttributes, valueAttributes);

        // Tracks the start event before handing over to the helper, if there is one.
        if (instance.iapHelper != null) {
            instance.iapHelper.purchase(itemId);
        }
    }

    /**
     * A directory is detected by having children, so an empty asset directory counts as a file.
     * Directories are always descended into, whatever shouldRecurse is. For "a" holding "b.txt"
     * and dir "c" with "d.txt", both flags false gives a/b.txt, a/c, a/c/d.txt. Any other flag
     * combination gives a/b.txt, a/c/d.txt.
     */
    public static String[] listAssetsDirectory(String folder, boolean shouldFiles, boolean shouldRecurse) {
        List<String> filesList = new ArrayList<String>();
        try {
            String[] fileNames = instance.getAssets().list(folder);
            for (String file : fileNames) {
                String path = folder + File.separator + file;
                // An asset path with children is treated as a directory
                boolean isDirectory = listAssetsDirectory(path, false, false).length > 0;
                if (!isDirectory || (!shouldFiles && !shouldRecurse)) {
                    filesList.add(path);
                }
                if (isDirectory) {
                    String[] deepChilds = WordMagicActivity.listAssetsDirectory(path, shouldFiles, shouldRecurse);
                    filesList.addAll(Arrays.asList(deepChilds));
                }
            }
        } catch (IOException e) {
            // On an IOException the entries gathered so far are still returned.
            Log.e("WordMagic", e.getMessage());
        }
        return filesList.toArray(new String[filesList.size()]);
    }

    @Override
    public void update() {
        Log.i("WordMagic","Refreshing cocos2d layers");
        // Called after setPurchased records a change. It reruns the base class resume so the game
        // layers pick up the new purchase state.
        super.onResume();
    }

    @Override
    public void onPurchaseFailed(String itemId) {
        Map<String, String> stringAttributes = new HashMap<String, String>();
        // A failure may come without an item, and then the attribute is left out.
        if (itemId != null) {
            stringAttributes.put("itemId", itemId);
        }
        Map<String, Number> valueAttributes = new HashMap<String, Number>();
        WordMagicActivity.trackEvent("custom", "purchase_failed", stringAttributes, valueAttributes);
    }

    @Override
    public void onPurchaseComplete(String itemId) {
        Map<String, String> stringAttributes = new HashMap<String, String>();
        stringAttributes.put("itemId", itemId);
        Map<String, Number> valueAttributes = new HashMap<String, Number>();
        WordMagicActivity.trackEvent("custom", "purchase_complete", stringAttributes, valueAttributes);
    }

    @Override
    public void onPurchaseRestored(String itemId) {
        Map<String, String> stringAttributes = new HashMap<String, String>();
        stringAttributes.put("itemId", itemId);
        Map<String, Number> valueAttributes = new HashMap<String, Number>();
        WordMagicActivity.trackEvent("custom", "purchase_restored", stringAttributes, valueAttributes);
    }
}
