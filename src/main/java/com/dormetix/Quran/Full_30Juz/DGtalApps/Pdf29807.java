/*
 * Copies one PDF asset, named by a string resource, into the app's private files directory and
 * opens it in a viewer through a content URI. runIntent runs the steps in order: it ensures a
 * folder named after the class exists, copies the asset, turns the file into a FileProvider URI,
 * and then asks the package manager whether any activity can view PDFs. If one can, an untargeted
 * VIEW intent is started, with the package-targeted intent as the fallback; if none can, the
 * targeted intent goes first, and if its package is missing a yes/no dialog offers a store. The
 * class has no fields, so each call starts from the Context alone.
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

public class Pdf29807 {

    /**
     * Catches any IOException and prints it instead of throwing, so the second close in the copy's
     * finally block still runs if the first one fails.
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
     * Returns true if the folder already existed or mkdirs created it; a false result makes
     * runIntent stop before anything is copied.
     */
    private boolean createActivityFolder(Context context) {
        java.io.File activityFolder = new java.io.File(context.getFilesDir() + java.io.File.separator + "Pdf29807");
        return activityFolder.exists() || activityFolder.mkdirs();
    }


    private boolean createProviderFile (Context context, String pdfFilePathName, java.io.File providerFile) {
        java.io.InputStream in = null;
        java.io.OutputStream out = null;

        // A copy left by an earlier run is removed first, so each run rebuilds the file from the
        // asset.
        if (providerFile.exists()) {
            providerFile.delete();
        }

        try {
            in = context.getAssets().open(pdfFilePathName);
            out = new java.io.FileOutputStream(providerFile);

            // The asset is copied in 1024-byte chunks: a 2500-byte asset is read as 1024, 1024 and
            // 452 bytes, and then read returns -1, which ends the loop.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (java.io.IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // These run on both the success and failure paths, and close skips a stream that is
            // still null because opening it failed.
            close(in);
            close(out);
        }

        return true;

    }

    /** La construction des intentions de base pour intenter un PDF */

    private Intent getBasePDFIntent (Uri dataAndTypeIntentUri) {
        // Implicit Intent with action, data/type and category
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        // The grant flag is left off here because this intent is only used to query the package
        // manager and is never started.
        pdfIntent.setDataAndType(dataAndTypeIntentUri, "application/pdf");
        pdfIntent.addCategory(Intent.CATEGORY_DEFAULT);

        return pdfIntent;
    }

    private Intent getDataAndTypePDFIntent (Uri dataAndTypeIntentUri) {
        // Implicit Intent with action, data/type, read permission flag and category
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setDataAndType(dataAndTypeIntentUri, "application/pdf");
        // setFlags replaces all other flags with the read grant, so the viewer that receives the
        // content URI can read the copied file.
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
            // One match is enough to return true, so a device with a single PDF viewer takes the
            // generic path in runIntent.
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
            // Binding the intent to one package makes startActivity throw
            // ActivityNotFoundException when that package is absent, instead of falling through to
            // some other viewer.
            adobeIntent.setPackage("com.adobe.reader");
            try {
                context.startActivity( adobeIntent );
            } catch (ActivityNotFoundException e) {
                try {
                    // This is reached only when the targeted viewer is missing; the dialog asks
                    // whether to go to a store and install it.
                    android.support.v7.app.AlertDialog.Builder dlgAlertBuilder = new android.support.v7.app.AlertDialog.Builder(context);
                    dlgAlertBuilder
                            .setTitle("Adobe Reader")
                            .setCancelable(true)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                // Branches are tried in order and the first true StoreLauncher
                                // check wins; the final else applies when neither is true.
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
                    // text is shown briefly.
                    Toast toast = Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        }
    }

    /**
     * Lets the system pick the viewer for the granted intent; when nothing resolves, it falls back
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
        // folder, copy, URI and viewer steps then run in order, and the method stops silently at
        // the first one that fails.
        final String pdfFilePathName = context.getApplicationContext().getResources().getString(R.string.Pdf29807_pdf);
        if (!pdfFilePathName.isEmpty()) {
            if (createActivityFolder(context)) {
                // The one name is used both as the asset path and as the file name directly under
                // the files directory, not inside the folder created above.
                final java.io.File pdfFile = new java.io.File(context.getFilesDir(), pdfFilePathName);
                if (createProviderFile(context, pdfFilePathName, pdfFile)) {
                    // FileProvider maps the private file to a content URI under this authority and
                    // throws IllegalArgumentException if the file lies outside the paths the
                    // provider shares.
                    Uri dataAndTypeIntentUri = FileProvider.getUriForFile(context, "com.dormetix.Quran.Full_30Juz.DGtalApps", pdfFile);
                    // The generic viewer goes first whenever the query found any handler;
                    // otherwise the targeted viewer and its install dialog are used.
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
