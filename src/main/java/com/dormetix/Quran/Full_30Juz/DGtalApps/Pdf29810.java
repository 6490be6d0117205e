/*
 * Copies a bundled PDF asset, named by a string resource, into the app's files directory and hands
 * it to a viewer through a content URI. runIntent performs the steps in order: it makes sure a
 * folder named after the class exists, copies the asset, derives a FileProvider URI, and then
 * checks with the package manager for activities that view PDFs. When any exist, the untargeted
 * VIEW intent is tried, with the package-targeted intent as the fallback; when none exist, the
 * targeted intent is tried first, and its absence brings up a yes/no dialog offering a store. No
 * fields are kept; every call works from the Context.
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

public class Pdf29810 {

    /**
     * Prints an IOException instead of throwing it, so a failed first close in the copy's finally
     * block does not skip the second close.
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
     * Returns true if the folder is present or mkdirs creates it; false makes runIntent return
     * before copying.
     */
    private boolean createActivityFolder(Context context) {
        java.io.File activityFolder = new java.io.File(context.getFilesDir() + java.io.File.separator + "Pdf29810");
        return activityFolder.exists() || activityFolder.mkdirs();
    }


    private boolean createProviderFile (Context context, String pdfFilePathName, java.io.File providerFile) {
        java.io.InputStream in = null;
        java.io.OutputStream out = null;

        // A previous run's copy is removed, so the file is recreated from the asset on every run.
        if (providerFile.exists()) {
            providerFile.delete();
        }

        try {
            in = context.getAssets().open(pdfFilePathName);
            out = new java.io.FileOutputStream(providerFile);

            // The copy moves 1024 bytes at a time: a 2500-byte asset takes reads of 1024, 1024 and
            // 452 bytes, and the following -1 ends the loop.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (java.io.IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed whether the copy succeeded or failed; close passes over a
            // stream that stayed null because its open failed.
            close(in);
            close(out);
        }

        return true;

    }

    /** La construction des intentions de base pour intenter un PDF */

    private Intent getBasePDFIntent (Uri dataAndTypeIntentUri) {
        // Implicit Intent with action, data/type and category
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        // This intent has no grant flag because it serves only the package-manager query and is
        // never started.
        pdfIntent.setDataAndType(dataAndTypeIntentUri, "application/pdf");
        pdfIntent.addCategory(Intent.CATEGORY_DEFAULT);

        return pdfIntent;
    }

    private Intent getDataAndTypePDFIntent (Uri dataAndTypeIntentUri) {
        // Implicit Intent with action, data/type, read permission flag and category
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setDataAndType(dataAndTypeIntentUri, "application/pdf");
        // setFlags replaces any other flags with the read grant, so the chosen viewer can read the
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
            // Any single match makes the result true, so one installed viewer is enough to choose
            // the generic path.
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
            // Restricting the intent to one package makes startActivity throw
            // ActivityNotFoundException when that package is absent.
            adobeIntent.setPackage("com.adobe.reader");
            try {
                context.startActivity( adobeIntent );
            } catch (ActivityNotFoundException e) {
                try {
                    // This runs only if the targeted viewer is missing; the dialog asks whether to
                    // open a store to install it.
                    android.support.v7.app.AlertDialog.Builder dlgAlertBuilder = new android.support.v7.app.AlertDialog.Builder(context);
                    dlgAlertBuilder
                            .setTitle("Adobe Reader")
                            .setCancelable(true)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                // Evaluated top to bottom; the first true StoreLauncher check is
                                // used, else otherwise.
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
                    // If an ActivityNotFoundException lands here, the market_not_installed text is
                    // shown as a short toast.
                    Toast toast = Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        }
    }

    /**
     * Starts the granted intent without a package, so the system chooses the viewer; when none
     * resolves, openUsingAdobe and its install prompt take over.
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
        // folder, copy, URI and viewer steps run one after another, and the method stops silently
        // at the first step that fails.
        final String pdfFilePathName = context.getApplicationContext().getResources().getString(R.string.Pdf29810_pdf);
        if (!pdfFilePathName.isEmpty()) {
            if (createActivityFolder(context)) {
                // The name is used as the asset path and as the file name directly under the files
                // directory, not inside the folder created above.
                final java.io.File pdfFile = new java.io.File(context.getFilesDir(), pdfFilePathName);
                if (createProviderFile(context, pdfFilePathName, pdfFile)) {
                    // This gives the private file a content URI under this authority; FileProvider
                    // throws IllegalArgumentException when the file is outside its configured
                    // paths.
                    Uri dataAndTypeIntentUri = FileProvider.getUriForFile(context, "com.dormetix.Quran.Full_30Juz.DGtalApps", pdfFile);
                    // The generic viewer is tried whenever the query returned a handler; otherwise
                    // the code uses the targeted viewer and, failing that, the install dialog.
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
