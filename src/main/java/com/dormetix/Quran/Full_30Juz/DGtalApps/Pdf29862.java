/*
 * Copies one bundled PDF asset into the app's internal files directory and asks the system to show
 * it through a FileProvider content URI. The asset's name comes from a string resource. runIntent
 * sets the order: read the name, ensure a subfolder exists, copy the asset, build the URI, then
 * pick a viewer. If any activity handles a PDF view, an implicit intent with a read grant is
 * started. Otherwise the fixed reader package is targeted, and if it is absent a dialog offers a
 * store page.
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
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class Pdf29862 {

    public void runIntent(final Context context) {
        // The string serves as both the asset name and the target file name; an empty value ends
        // the call before any disk work.
        String filename = context.getApplicationContext().getResources().getString(R.string.Pdf29862_pdf);
        if (filename.isEmpty()) {
            return;
        }
        // If the Pdf29862 subfolder neither exists nor can be made, nothing is copied or opened.
        if (!createActivityFolder(context)) {
            return;
        }
        File file = new File(
                context.getFilesDir(),
                filename
        );
        if (createProviderFile(context, filename, file)) {
            // The authority must match a FileProvider declared for this app, and the file must lie
            // under one of its paths, or getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(context, "com.dormetix.Quran.Full_30Juz.DGtalApps", file);
            // This is true when at least one activity handles a PDF view of this URI; with none,
            // the fixed reader package is tried.
            if (isMoreThanOnePDFReaderInstalled(context, uri)) {
                openUsingGenericViewer(context, uri);
            } else {
                openUsingAdobe(context, uri);
            }
        }
    }
    
    /**
     * Returns true if the path already exists, even as a plain file, or if mkdirs creates it and
     * any missing parents.
     */
    private boolean createActivityFolder(Context context) {
        String dirPath = context.getFilesDir() + File.separator + "Pdf29862";
        File file = new File(dirPath);
        if (!file.exists()) {
            return file.mkdirs();
        }
        return true;
    }
    // Copies the bundled asset into internal storage so it can be shared through the FileProvider.
    private boolean createProviderFile(Context context, String assetName, File file) {
        // Each call writes a fresh file from the asset, and FileOutputStream truncates anyway, so
        // no stale bytes remain.
        if (file.exists()) {
            file.delete();
        }
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // A missing asset throws IOException here; the catch turns it into false, so runIntent
            // opens nothing.
            inputStream = context.getAssets().open(assetName);
            outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int read = 0;
            // For example, a 2500-byte asset is read as 1024, 1024 and 452 bytes, then read
            // returns -1; each write uses only the count just read.
            while ((read = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Either stream may still be null if its open threw, which close skips.
            close(inputStream);
            close(outputStream);
        }
    }
    /**
     * A close error is only logged, so it neither stops the other stream closing nor changes the
     * copy's result.
     */
    private void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Used for the resolver query. It carries no URI read grant.
     */
    private Intent getBasePDFIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }
    /**
     * This adds FLAG_GRANT_READ_URI_PERMISSION so the receiving app can read the content URI;
     * setFlags replaces any earlier flags.
     */
    private Intent getDataAndTypePDFIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setDataAndType(uri, "application/pdf");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }
    /**
     * Returns true if the resolver lists any activity for the PDF view; a null context yields
     * false.
     */
    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri uri) {
        boolean listHasContents = false;
        if (context != null) {
            Intent intent = getBasePDFIntent(uri);
            final PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            listHasContents = list != null && !list.isEmpty();
        }
        return listHasContents;
    }
    /**
     * Tries the fixed reader package first. If no activity is found, it builds a dialog: the
     * positive button hands store links to the StoreLauncher helpers, and the other button only
     * cancels.
     */
    void openUsingAdobe(final Context context, Uri uri) {
        if (context != null) {
            if (uri != null) {
                Intent intent = getDataAndTypePDFIntent(uri);
                // With the package pinned, startActivity throws ActivityNotFoundException when
                // that package is absent, which leads to the dialog.
                intent.setPackage("com.adobe.reader");
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    try {
                        AlertDialog.Builder alert = new AlertDialog.Builder(context);
                        alert.setTitle("Adobe Reader");
                        alert.setCancelable(true).setPositiveButton(android.R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The device checks run in order, and the first match
                                        // picks the links. Each branch passes an app-scheme link
                                        // first and a web address second.
                                        if (StoreLauncher.isAmazonDevice()) {
                                            StoreLauncher.openStore(
                                                    context,
                                                    "amzn://apps/android?p=com.adobe.reader",
                                                    "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                        } else if (StoreLauncher.isSamsungDevice()) {
                                            String marketLink = StoreLauncher.getSamsungStoreUrl("com.adobe.reader");
                                            StoreLauncher.openStore(context, marketLink, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                        } else {
                                            StoreLauncher.openStore(
                                                    context,
                                                    "market://details?id=com.adobe.reader",
                                                    "https://play.google.com/store/apps/details?id=com.adobe.reader");
                                        }
                                    }
                                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        alert.create().show();
                    } catch (ActivityNotFoundException e) {
                        // If building or showing the dialog throws, only a short toast appears.
                        Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Does nothing for a null context or URI. If no activity accepts the intent, it falls back to
     * openUsingAdobe.
     */
    void openUsingGenericViewer(Context context, Uri uri) {
        if (context != null) {
            if (uri != null) {
                Intent intent = getDataAndTypePDFIntent(uri);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    openUsingAdobe(context, uri);
                }
            }
        }
    }
}
