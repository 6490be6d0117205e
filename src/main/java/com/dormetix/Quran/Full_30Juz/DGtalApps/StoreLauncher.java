/*
 * Static helpers for reaching an app store: they check the manufacturer to choose the store, build
 * the Samsung store link, and open a store link, falling back to a web link when nothing handles
 * it.
 */
package com.dormetix.Quran.Full_30Juz.DGtalApps;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * Opens an app's page in the device's app store, chosen by the device's maker.
 */
public class StoreLauncher {

    public static boolean isAmazonDevice() {
        // The comparison ignores case, so "AMAZON" also matches, and a null MANUFACTURER gives
        // false.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isSamsungDevice() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    // The Samsung store's link to the given package's page.
    public static String getSamsungStoreUrl(String packageName) {
        return "samsungapps://ProductDetail/" + packageName;
    }

    // Opens storeUrl; when no app takes it, opens webUrl instead.
    public static void openStore(Context context, String storeUrl, String webUrl) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
        } catch (ActivityNotFoundException e) {
            // This call is not guarded, so if nothing handles webUrl either, the exception reaches
            // the caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
        }
    }
}
