/*
 * Copies one PDF asset, named by a string resource, into the app's private files directory and
 * shows it in a viewer through a content URI. runIntent sequences the work: it ensures a folder
 * named after the class exists, copies the asset, obtains a FileProvider URI, and then asks the
 * package manager whether any activity views PDFs. If one does, the untargeted VIEW intent is
 * tried first, with the package-targeted intent as the fallback; otherwise the targeted intent is
 * tried at once, and a missing package leads to a yes/no dialog offering a store. The class keeps
 * no fields, so each call works only from the Context.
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

public class Pdf29809 {

    /**
     * Prints an IOException rather than propagating it, so the copy's finally block still closes
     * the second stream if closing the first one fails.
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
     * Returns true if the folder existed or mkdirs made it; a false result stops runIntent before
     * anything is copied.
     */
    private boolean createActivityFolder(Context context) {
        java.io.File activityFolder = new java.io.File(context.getFilesDir() + java.io.File.separator + "Pdf29809");
        return activityFolder.exists() || activityFolder.mkdirs();
    }


    private boolean createProviderFile (Context context, String pdfFilePathName, java.io.File providerFile) {
        java.io.InputStream in = null;
        java.io.OutputStream out = null;

        // The copy from any earlier run is removed, so every run writes the file fresh from the
        // asset.
        if (providerFile.exists()) {
            providerFile.delete();
        }

        try {
            in = context.getAssets().open(pdfFilePathName);
            out = new java.io.FileOutputStream(providerFile);

            // A 1024-byte buffer drives the copy: a 2500-byte asset is read as 1024, 1024 and 452
            // bytes, and the -1 that follows ends the loop.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (java.io.IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // These run on both the return-true and return-false paths, and close ignores a stream
            // left null by a failed open.
            close(in);
            close(out);
        }

        return true;

    }

    /** La construction des intentions de base pour intenter un PDF */

    private Intent getBasePDFIntent (Uri dataAndTypeIntentUri) {
        // Implicit Intent with action, data/type and category
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        // The read-grant flag is omitted here because this intent is used only for the
        // package-manager query.
        pdfIntent.setDataAndType(dataAndTypeIntentUri, "application/pdf");
        pdfIntent.addCategory(Intent.CATEGORY_DEFAULT);

        return pdfIntent;
    }

    private Intent getDataAndTypePDFIntent (Uri dataAndTypeIntentUri) {
        // Implicit Intent with action, data/type, read permission flag and category
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setDataAndType(dataAndTypeIntentUri, "application/pdf");
        // setFlags overwrites all other flags with the read grant, which lets the viewer open the
        // content URI.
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
            // Returns true on the first match, so a device with exactly one PDF viewer takes the
            // generic path.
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
            // Pinning the package means startActivity throws ActivityNotFoundException when that
            // package is not installed, rather than picking another viewer.
            adobeIntent.setPackage("com.adobe.reader");
            try {
                context.startActivity( adobeIntent );
            } catch (ActivityNotFoundException e) {
                try {
                    // This is reached only when the targeted viewer is missing; the dialog asks
                    // whether to go to a store and get it.
                    android.support.v7.app.AlertDialog.Builder dlgAlertBuilder = new android.support.v7.app.AlertDialog.Builder(context);
                    dlgAlertBuilder
                            .setTitle("Adobe Reader")
                            .setCancelable(true)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                // The first StoreLauncher check that is true wins; else covers
                                // every other case.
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
                    // When an ActivityNotFoundException is caught here, the market_not_installed
                    // text is shown as a short toast.
                    Toast toast = Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        }
    }

    /**
     * Lets the system resolve the granted intent to any viewer; if none is found, it falls back to
     * openUsingAdobe and its install prompt.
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
        // folder, copy, URI and viewer steps then run in turn, and the method stops without
        // feedback at the first step that fails.
        final String pdfFilePathName = context.getApplicationContext().getResources().getString(R.string.Pdf29809_pdf);
        if (!pdfFilePathName.isEmpty()) {
            if (createActivityFolder(context)) {
                // The one name is both the asset path and the file name directly under the files
                // directory, not inside the folder created above.
                final java.io.File pdfFile = new java.io.File(context.getFilesDir(), pdfFilePathName);
                if (createProviderFile(context, pdfFilePathName, pdfFile)) {
                    // FileProvider maps the private file to a content URI under this authority and
                    // throws IllegalArgumentException if the file is not in a shared path.
                    Uri dataAndTypeIntentUri = FileProvider.getUriForFile(context, "com.dormetix.Quran.Full_30Juz.DGtalApps", pdfFile);
                    // If any handler was found, the generic viewer comes first; otherwise the
                    // targeted viewer and its install dialog are used directly.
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
