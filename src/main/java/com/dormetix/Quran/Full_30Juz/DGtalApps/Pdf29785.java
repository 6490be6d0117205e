/*
 * Opens one bundled PDF, chosen by a string resource, by copying it from assets into the files
 * directory and sharing it as a FileProvider content URI with an external viewer. runIntent is the
 * only entry point that performs the copy, and the later steps depend on it having succeeded.
 * Viewer choice comes from a package query: any match uses a generic view intent, otherwise one
 * fixed reader package is targeted. A missing reader leads to a dialog offering a store page via
 * StoreLauncher. Nothing is stored between calls.
 */
package com.dormetix.Quran.Full_30Juz.DGtalApps;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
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

/**
 * Keeps no fields, so repeated runIntent calls are independent.
 */
public class Pdf29785 {

    /**
     * Skips null streams left by a failed open. A close failure is swallowed so the next close
     * still happens.
     */
    private void close(Closeable closeable) {
        if(closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Because of the short-circuit, an existing folder is never recreated. A false result halts
     * runIntent before any copy. The copy goes to the files directory itself, not into this
     * folder.
     */
    private boolean createActivityFolder(Context context) {
        File theFolder = new File(context.getFilesDir() + File.separator + "Pdf29785");
        return theFolder.exists() || theFolder.mkdirs();
    }

    /**
     * Returns false on any IOException during open or copy, and runIntent then opens nothing.
     */
    private boolean createProviderFile(Context context, String fileName, File file) {

        // Drops an earlier copy before rewriting it.
        if (file.exists()) {
            file.delete();
        }

        InputStream streamIn = null;
        OutputStream streamOut = null;
        try {
            AssetManager assetManager = context.getAssets();
            streamIn = assetManager.open(fileName);
            streamOut = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int read;
            // Copies up to 1024 bytes per pass; a 2048-byte asset takes exactly two passes, then
            // read returns -1.
            while ((read = streamIn.read(buffer)) > 0) {
                streamOut.write(buffer, 0, read);
            }
            return true;

        } catch (IOException e) {
            e.printStackTrace();
            return false;

        } finally {
            // Closes both streams whatever the outcome, input first.
            close(streamIn);
            close(streamOut);
        }
    }

    /**
     * Carries no read grant; used for the resolve query.
     */
    private Intent getBasePDFIntent(Uri data) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(data, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * The read grant is what allows the external viewer to read the private file through the
     * content URI.
     */
    private Intent getDataAndTypePDFIntent(Uri data) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(data, "application/pdf");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * True with even a single matching activity; false when context is null.
     */
    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri data) {
        if (context != null) {

            Intent intent = getBasePDFIntent(data);

            // MATCH_DEFAULT_ONLY counts only activities declaring CATEGORY_DEFAULT, the ones
            // startActivity can reach implicitly.
            List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            return activities != null && !activities.isEmpty();

        } else {
            return false;
        }
    }

    /**
     * context must be final for the click listener to use it.
     */
    void openUsingAdobe(final Context context, Uri data) {
        if (context != null || data != null) {

            Intent intent = getDataAndTypePDFIntent(data);
            // With a fixed package, a missing app throws ActivityNotFoundException, and the dialog
            // below handles it.
            intent.setPackage("com.adobe.reader");

            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                try {
                    // Offer to install Adobe Reader from the store available on the device
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Adobe Reader")
                            .setCancelable(true)
                            .setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface dialog, int which) {
                                            // The first StoreLauncher check that matches decides
                                            // the addresses. Each openStore call gets an
                                            // app-scheme URI, then a web URL.
                                            if (StoreLauncher.isAmazonDevice()) {
                                                StoreLauncher.openStore(context, "amzn://apps/android?p=com.adobe.reader",
                                                        "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader"
                                                );
                                            } else if (StoreLauncher.isSamsungDevice()) {
                                                String samsungStoreUrl = StoreLauncher.getSamsungStoreUrl("com.adobe.reader");
                                                StoreLauncher.openStore(context, samsungStoreUrl,
                                                        "http://www.samsungapps.com/topApps/search.as?q=PDF"
                                                );
                                            } else {
                                                StoreLauncher.openStore(context, "market://details?id=com.adobe.reader",
                                                        "https://play.google.com/store/apps/details?id=com.adobe.reader"
                                                );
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

                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Hands the file to any resolvable viewer and calls openUsingAdobe if none resolves.
     */
    void openUsingGenericViewer(Context context, Uri data) {
        if (context != null || data != null) {
            Intent intent = getDataAndTypePDFIntent(data);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                openUsingAdobe(context, data);
            }
        }
    }

    public void runIntent(Context context) {

        // The value names both the asset and the output file; if it is empty, nothing happens.
        String fileName = context.getApplicationContext().getResources().getString(R.string.Pdf29785_pdf);
        if (!fileName.isEmpty() && createActivityFolder(context)) {

            File file = new File(context.getFilesDir(), fileName);

            if (createProviderFile(context, fileName, file)) {

                // Throws IllegalArgumentException unless the authority matches a declared
                // FileProvider whose configured paths cover the file.
                Uri data = FileProvider.getUriForFile(context,
                        "com.dormetix.Quran.Full_30Juz.DGtalApps",
                        file);

                // Only when the query finds no viewer does the run go straight to the fixed
                // package.
                if (isMoreThanOnePDFReaderInstalled(context, data)) {
                    openUsingGenericViewer(context, data);
                } else {
                    openUsingAdobe(context, data);
                }
            }
        }
    }
}
