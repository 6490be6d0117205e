/*
 * Copies a single bundled PDF asset, whose name comes from a string resource, into the app's files
 * directory and opens it in a viewer through a content URI. runIntent drives the sequence: it
 * makes sure a folder named after the class exists, copies the asset, builds a FileProvider URI,
 * and then queries the package manager for activities that view PDFs. If any exist, the untargeted
 * VIEW intent is tried first, and the package-targeted one is the fallback; if none exist, the
 * targeted intent is tried directly, and when its package is missing a yes/no dialog offers a
 * store. Nothing is stored in fields; each call starts from the Context.
 */
package com.dormetix.Quran.Full_30Juz.DGtalApps;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.Closeable;
import java.util.List;

public class Pdf29808 {

    /**
     * Reports an IOException instead of throwing it, so both streams in the copy's finally block
     * get a close attempt even if the first close fails.
     */
    private void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns true when the folder exists or mkdirs creates it; if it returns false, runIntent
     * stops before the copy.
     */
    private boolean createActivityFolder(Context context) {
        java.io.File activityFolder = new java.io.File(context.getFilesDir() + java.io.File.separator + "Pdf29808");
        return activityFolder.exists() || activityFolder.mkdirs();
    }


    private boolean createProviderFile (Context context, String pdfFilePathName, java.io.File providerFile) {
        java.io.InputStream in = null;
        java.io.OutputStream out = null;

        // A leftover copy from a previous run is removed, so the file is always rebuilt from the
        // asset.
        if (providerFile.exists()) {
            providerFile.delete();
        }

        try {
            in = context.getAssets().open(pdfFilePathName);
            out = new java.io.FileOutputStream(providerFile);

            // The copy uses 1024-byte chunks: a 2500-byte asset comes in as 1024, 1024 and 452
            // bytes, and the next read returns -1 and stops the loop.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (java.io.IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed on the success and failure paths alike; close skips a null
            // stream, which is what remains when the open failed.
            close(in);
            close(out);
        }

        return true;

    }

    /** La construction des intentions de base pour intenter un PDF */

    private Intent getBasePDFIntent (Uri dataAndTypeIntentUri) {
        // Implicit Intent with action, data/type and category
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        // This intent has no grant flag because it only feeds the package-manager query and is
        // never started.
        pdfIntent.setDataAndType(dataAndTypeIntentUri, "application/pdf");
        pdfIntent.addCategory(Intent.CATEGORY_DEFAULT);

        return pdfIntent;
    }

    private Intent getDataAndTypePDFIntent (Uri dataAndTypeIntentUri) {
        // Implicit Intent with action, data/type, read permission flag and category
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setDataAndType(dataAndTypeIntentUri, "application/pdf");
        // setFlags replaces every other flag with the read grant, so the receiving viewer may read
        // the content URI.
        pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        pdfIntent.addCategory(Intent.CATEGORY_DEFAULT);

        return pdfIntent;
    }

    /** Diagnostiquer si au moins un visualiseur est installe */

    boolean isMoreThanOnePDFReaderInstalled (Context appContext, Uri dataAndTypeIntentUri) {
        boolean multipleAppsInstalled = false;
        if (appContext != null) {
            Intent baseIntent = getBasePDFIntent(dataAndTypeIntentUri);
            List<ResolveInfo> resolveInfoList = appContext.getPackageManager().queryIntentActivities(baseIntent, PackageManager.MATCH_DEFAULT_ONLY);
            // A single match already yields true, so one installed viewer is enough to send
            // runIntent down the generic path.
            if ((resolveInfoList != null) && (!resolveInfoList.isEmpty())) {
                multipleAppsInstalled = true;
            }
        }
        return multipleAppsInstalled;
    }

    /** Les methodes qui ouvrent le PDF dans un visualiseur */

    void openUsingAdobe (final Context context, Uri dataAndTypeIntentUri) {
        final String marketURL = "market://details?id=com.adobe.reader";
        final String libGooglePlayURL = "https://play.google.com/store/apps/details?id=com.adobe.reader";
        final String libAmazonAppStoreURL = "amzn://apps/android?p=com.adobe.reader";
        final String libAmazonWebURL = "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader";
        final String libSamsungGalaxyURL = "http://www.samsungapps.com/topApps/search.as?q=PDF";
        if ((context != null) || (dataAndTypeIntentUri != null)) {

            // Open with Adobe PDF Reader
            Intent adobeIntent = getDataAndTypePDFIntent(dataAndTypeIntentUri);
            // Setting the package limits resolution to that package, so startActivity throws
            // ActivityNotFoundException when it is not installed.
            adobeIntent.setPackage("com.adobe.reader");
            try {
                context.startActivity( adobeIntent );
            } catch (ActivityNotFoundException e) {
                try {
                    // This runs only when the targeted viewer is missing; the dialog asks whether
                    // the user wants a store to install it.
                    android.support.v7.app.AlertDialog.Builder dlgAlertBuilder = new android.support.v7.app.AlertDialog.Builder(context);
                    dlgAlertBuilder
                            .setTitle("Adobe Reader")
                            .setCancelable(true)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                // Checked in order; the first StoreLauncher check returning true
                                // decides, and else is the default.
                                public final void onClick(DialogInterface dialog, int which) {
                                    // Installing from Amazon App Store
                                    if (StoreLauncher.isAmazonDevice()) {
                                        StoreLauncher.openStore(context, libAmazonAppStoreURL, libAmazonWebURL);
                                    // Installing from Samsung Apps
                                    } else if (StoreLauncher.isSamsungDevice()) {
                                        final String adobeSamsungApps = StoreLauncher.getSamsungStoreUrl("com.adobe.reader");
                                        StoreLauncher.openStore(context, adobeSamsungApps, libSamsungGalaxyURL);
                                    // Installing from Google Play
                                    } else {
                                        StoreLauncher.openStore(context, marketURL, libGooglePlayURL);
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    dlgAlertBuilder.create().show();
                } catch (ActivityNotFoundException ex) {
                    // If an ActivityNotFoundException is caught here, the market_not_installed
                    // text appears as a short toast.
                    Toast toast = Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        }
    }

    /**
     * Starts the granted intent without a target package; if no activity resolves, it falls back
     * to openUsingAdobe and its install prompt.
     */
    void openUsingGenericViewer(Context context, Uri dataAndTypeIntentUri) {
        if ((context != null) || (dataAndTypeIntentUri != null)) {
            Intent genericPDFViewer = getDataAndTypePDFIntent(dataAndTypeIntentUri);
            try {
                context.startActivity( genericPDFViewer );
            } catch (android.content.ActivityNotFoundException e) {
                openUsingAdobe(context, dataAndTypeIntentUri);
            }
        }
    }

    /** Copie le PDF des assets puis l'ouvre */

    public void runIntent( Context context ) {
        // This is the entry point, and the asset name is read through the application context. The
        // folder, copy, URI and viewer steps follow in that order, and the method stops quietly at
        // the first step that fails.
        final String pdfFilePathName = context.getApplicationContext().getResources().getString(R.string.Pdf29808_pdf);
        if (!pdfFilePathName.isEmpty()) {
            if (createActivityFolder(context)) {
                // The name serves as the asset path and also as the file name directly under the
                // files directory, not inside the folder made above.
                final java.io.File pdfFile = new java.io.File(context.getFilesDir(), pdfFilePathName);
                if (createProviderFile(context, pdfFilePathName, pdfFile)) {
                    // This maps the private file to a content URI under the given authority;
                    // FileProvider throws IllegalArgumentException for a file outside its shared
                    // paths.
                    Uri dataAndTypeIntentUri = FileProvider.getUriForFile(context, "com.dormetix.Quran.Full_30Juz.DGtalApps", pdfFile);
                    // When the query found any handler, the generic viewer is tried; otherwise the
                    // code goes straight to the targeted viewer and, if needed, the install
                    // dialog.
                    if (isMoreThanOnePDFReaderInstalled(context, dataAndTypeIntentUri)){
                        openUsingGenericViewer(context, dataAndTypeIntentUri);
                    } else {
                        openUsingAdobe(context, dataAndTypeIntentUri);
                    }
                }
            }
        }
    }

}
