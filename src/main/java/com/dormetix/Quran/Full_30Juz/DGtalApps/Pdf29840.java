/*
 * Copies a PDF bundled in the app's assets into internal storage and hands it to a viewer app.
 * runIntent drives the flow. It reads the asset name from the Pdf29840_pdf string and makes sure a
 * Pdf29840 folder exists under getFilesDir(). It then copies the asset to a file of the same name
 * directly under getFilesDir() and wraps that file in a FileProvider content URI. A default PDF
 * viewer is tried first when the package manager reports one; otherwise, or if that launch fails,
 * openUsingAdobe targets com.adobe.reader and offers an app store dialog when that package is
 * absent.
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
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class Pdf29840 {

    /**
     * Prints and swallows any IOException so that cleanup in a finally block cannot replace the
     * caller's return value; a null argument is ignored.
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

    /**
     * Returns true when the folder already exists or mkdirs creates it; runIntent stops when this
     * returns false.
     */
    private boolean createActivityFolder(Context context) {
        File folder = new File(context.getFilesDir() + File.separator + "Pdf29840");
        return folder.exists() ? true : folder.mkdirs();
    }

    // Copies the bundled asset into the given file.
    private boolean createProviderFile(Context context, String assetName, File file) {
        // Removes any earlier copy so each call writes the asset afresh; the result of delete is
        // not checked.
        if (file.exists()) {
            file.delete();
        }

        InputStream input = null;
        OutputStream output = null;

        try {
            // A missing asset throws IOException here, before the output file is created, and the
            // method returns false.
            input = context.getAssets().open(assetName);
            output = new FileOutputStream(file);
            // For a 2500-byte asset, reads would typically return 1024, 1024 and 452, then -1 at
            // the end of the stream.
            byte[] buffer = new byte[1024];

            while(true) {
                int read = input.read(buffer);
                // This return still runs the finally block, so both streams are closed before true
                // reaches the caller.
                if (read <= 0) {
                    return true;
                }

                output.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(input);
            close(output);
        }
    }

    private Intent getBasePDFIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Builds the intent that is actually started: the read grant lets the receiving app open the
     * content URI, and because setFlags overwrites, any later flags need addFlags.
     */
    private Intent getDataAndTypePDFIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Returns true when the query yields one or more activities; a null context, a null list or an
     * empty list gives false, which sends runIntent straight to openUsingAdobe.
     */
    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri uri) {
        boolean installed = false;
        if (context != null) {
            Intent intent = this.getBasePDFIntent(uri);
            List<ResolveInfo> readers = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (readers != null && !readers.isEmpty()) {
                installed = true;
            }
        }

        return installed;
    }

    void openUsingAdobe(final Context context, Uri uri) {
        if (context != null && uri != null) {
            Intent intent = this.getDataAndTypePDFIntent(uri);
            // With an explicit package, startActivity throws ActivityNotFoundException when that
            // package is not installed, instead of reaching other viewers.
            intent.setPackage("com.adobe.reader");

            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Adobe Reader is missing: offer to install it from the matching app store.
                try {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                    // The positive button picks a store through the StoreLauncher checks and
                    // passes openStore a store URI and a web address; the negative button only
                    // cancels.
                    builder.setTitle("Adobe Reader").setCancelable(true).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            if (StoreLauncher.isAmazonDevice()) {
                                StoreLauncher.openStore(context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                            } else if (StoreLauncher.isSamsungDevice()) {
                                String storeUri = StoreLauncher.getSamsungStoreUrl("com.adobe.reader");
                                StoreLauncher.openStore(context, storeUri, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                            } else {
                                StoreLauncher.openStore(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
                            }

                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                } catch (ActivityNotFoundException marketMissing) {
                    Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    void openUsingGenericViewer(Context context, Uri uri) {
        if (context != null && uri != null) {
            Intent intent = this.getDataAndTypePDFIntent(uri);

            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No default viewer accepted the intent, so the package-targeted attempt follows.
                this.openUsingAdobe(context, uri);
            }
        }
    }

    public void runIntent(Context context) {
        // The value names both the asset and the output file: a value of "a.pdf" reads asset a.pdf
        // and writes getFilesDir()/a.pdf; an empty value skips everything.
        String pdfName = context.getApplicationContext().getResources().getString(R.string.Pdf29840_pdf);
        if (!pdfName.isEmpty() && this.createActivityFolder(context)) {
            File file = new File(context.getFilesDir(), pdfName);
            if (this.createProviderFile(context, pdfName, file)) {
                // getUriForFile throws IllegalArgumentException if the file lies outside the paths
                // configured for this authority's FileProvider.
                Uri uri = FileProvider.getUriForFile(context, "com.dormetix.Quran.Full_30Juz.DGtalApps", file);
                if (this.isMoreThanOnePDFReaderInstalled(context, uri)) {
                    this.openUsingGenericViewer(context, uri);
                    return;
                }

                this.openUsingAdobe(context, uri);
            }
        }

    }
}
