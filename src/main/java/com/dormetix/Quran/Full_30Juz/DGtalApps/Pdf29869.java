/*
 * Copies one PDF from the app's assets into internal storage and opens it in an external viewer
 * through a FileProvider content URI. runIntent runs the whole sequence: resolve the asset name
 * from a string resource, ensure a folder under the files directory, copy the asset into the files
 * directory, build the content URI, then launch. A package query decides between an intent any PDF
 * viewer may handle and one restricted to a fixed reader package. If the restricted launch fails,
 * a dialog offers a store page for that package. No state is kept between calls.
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

public class Pdf29869 {

    /**
     * Tolerates null because either stream may still be unassigned when the copy's finally block
     * runs; an IOException on close is printed and dropped so it cannot override the copy result.
     */
    private void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // create directory
    private boolean createActivityFolder(Context context) {
        File folder = new File(context.getFilesDir() + File.separator + "Pdf29869");
        if (folder.exists()) {
            return true;
        } else {
            // mkdirs also creates missing parents and returns false when the directory cannot be
            // made, which stops runIntent.
            return folder.mkdirs();
        }
    }

    // create file
    private boolean createProviderFile(Context context, String filename, File newFile) {
        // Removes the copy left by an earlier run so this run writes the asset afresh.
        if (newFile.exists()) {
            newFile.delete();
        }

        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = context.getAssets().open(filename);
            outputStream = new FileOutputStream(newFile);

            int len;
            byte[] buffer = new byte[1024];
            // The loop moves up to 1024 bytes per pass; a 3000-byte asset takes three writes of
            // 1024, 1024 and 952 bytes.
            while ((len = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
            }
            // Reached only once the whole asset is copied; the finally block still closes both
            // streams before true is returned, and any IOException instead leads to false.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(inputStream);
            close(outputStream);
        }
        return false;
    }

    private Intent getBasePDFIntent(Uri uri) {
        // Carries no permission flag; it is used for the package query.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    private Intent getDataAndTypePDFIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        // Grants the target viewer temporary read access to the content URI, without which it
        // could not open a file kept in app-private storage.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    // check whether at least one PDF reader is installed
    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri uri) {
        // Set to true when the query for ACTION_VIEW on application/pdf with CATEGORY_DEFAULT
        // returns a non-empty list; MATCH_DEFAULT_ONLY drops activities that an implicit launch
        // could not reach.
        boolean hasInstalledMoreThanOnePDFReader = false;
        if (context != null) {
            Intent intent = getBasePDFIntent(uri);
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> resInfo = packageManager.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (resInfo != null && !resInfo.isEmpty()) {
                hasInstalledMoreThanOnePDFReader = true;
            }
        }
        return hasInstalledMoreThanOnePDFReader;
    }

    // open on adobe if adobe is installed or if others are not installed
    void openUsingAdobe(final Context context, Uri uri) {
        if (context == null && uri == null) {
            return;
        }
        final Intent adobeIntent = getDataAndTypePDFIntent(uri);
        // Restricting the intent to one package makes startActivity throw
        // ActivityNotFoundException when that package is absent, which routes control to the store
        // dialog.
        adobeIntent.setPackage("com.adobe.reader");

        try {
            context.startActivity(adobeIntent);
        } catch (ActivityNotFoundException e) {
            try {
                //shows info window if adobe is not installed
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Adobe Reader")
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // installing
                                if (StoreLauncher.isAmazonDevice()) {
                                    StoreLauncher.openStore(context, "amzn://apps/android?p=com.adobe.reader",
                                            "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                } else if (StoreLauncher.isSamsungDevice()) {
                                    // Only this branch builds its link through
                                    // StoreLauncher.getSamsungStoreUrl; the other two branches
                                    // pass literal links.
                                    String samsungStoreUrl = StoreLauncher.getSamsungStoreUrl(
                                            "com.adobe.reader");
                                    StoreLauncher.openStore(context, samsungStoreUrl,
                                            "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                } else {
                                    StoreLauncher.openStore(context, "market://details?id=" +
                                            "com.adobe.reader", "https://play.google.com/store/apps/details?id=" + "com.adobe.reader");
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                builder.create().show();
            } catch (ActivityNotFoundException e1) {
                Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();

            }

        }
    }

    // open using any pdf reader
    void openUsingGenericViewer(Context context, Uri uri) {
        if (context == null && uri == null) {
            return;
        }
        // The intent names no package, so the system may hand it to any matching viewer; an
        // ActivityNotFoundException sends control to openUsingAdobe.
        final Intent genericIntent = getDataAndTypePDFIntent(uri);
        try {
            context.startActivity(genericIntent);
        } catch (ActivityNotFoundException e) {
            openUsingAdobe(context, uri);
        }
    }

    public void runIntent(Context context) {

        String pdfName = context.getApplicationContext().getResources().getString(R.string.Pdf29869_pdf);
        if ("".equals(pdfName)) { // check whether pdf is attached
            return;
        }

        if (!createActivityFolder(context)) {
            return;
        }
        File newFile = new File(context.getFilesDir(), pdfName);
        // A false result, such as a missing asset, ends the run with nothing opened.
        if (!createProviderFile(context, pdfName, newFile)) {
            return;
        }
        Uri contentUri = FileProvider.getUriForFile(context, "com.dormetix.Quran.Full_30Juz.DGtalApps", newFile);
        // With at least one matching viewer the unrestricted intent is used; with none, the
        // fixed-package intent is tried.
        if (isMoreThanOnePDFReaderInstalled(context, contentUri)) {
            openUsingGenericViewer(context, contentUri);
        } else {
            openUsingAdobe(context, contentUri);
        }

    }

}
