/*
 * Copies a bundled PDF asset into the app's internal files directory and exposes it to a viewer
 * through a FileProvider content URI. runIntent drives the sequence: it reads the file name from a
 * string resource, checks the folder, copies the asset, builds the URI and then chooses how to
 * launch. If any handler resolves, an implicit view intent is used; otherwise an intent limited to
 * one package is tried, and a store dialog follows if that fails. There are no fields, so the
 * arguments and the copied file carry all state.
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

public class Pdf29881 {

    /**
     * Swallows IOException after printing it, so a failed close of one stream does not stop the
     * other from being closed in createProviderFile's finally block. A null argument means the
     * stream was never opened.
     */
    private void close(Closeable aStream) {
        if (aStream == null) {
            return; //nothing to do
        }
        try {
            aStream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds getFilesDir() plus the separator plus "Pdf29881", for example ".../files/Pdf29881".
     * It returns true when the folder exists, else the mkdirs result; false makes runIntent stop.
     */
    private boolean createActivityFolder(Context context) {
        File folder = new File(context.getFilesDir()+File.separator+"Pdf29881");
        if (folder.exists() == false) {
            return folder.mkdirs();
        }
        return true;
    }

    /**
     * True only if the whole asset was copied without an IOException; any failure gives false once
     * the streams are closed.
     */
    private boolean createProviderFile(
            Context context, String fileToReadAsset, File fileToWrite) {

        //Before creating file we should remove it if exist.
        if (fileToWrite.exists() == true) {
            // The delete result is not checked; the FileOutputStream opened below truncates an
            // existing file anyway.
            fileToWrite.delete();
        }
        InputStream is = null;
        OutputStream os = null;
        // One string serves as both the asset path and the output file name, both supplied by
        // runIntent.
        try {
            is = context.getAssets().open(fileToReadAsset);
            os = new FileOutputStream(fileToWrite);

            byte[] buffer = new byte[1024];
            int length = 0;
            // The loop stops when read returns -1. A 2500-byte asset, for example, is written in
            // chunks of 1024, 1024 and 452 bytes.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            // The finally block still runs after this return, closing both streams before true is
            // returned.
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            close(is);
            close(os);
        }
        return false;
    }

    /**
     * Used only for the handler query, so no read grant is set.
     */
    private Intent getBasePDFIntent(Uri fileUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    private Intent getDataAndTypePDFIntent(Uri fileUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri, "application/pdf");
        // setFlags overwrites any earlier flags. The grant lets the chosen viewer read the content
        // URI served by FileProvider.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Check if any application on the device can read PDF.
     *
     * @param context the application Context
     * @param fileUri the fileUri passed as data to the intent.
     * @return true if at least one application can handle the PDF intent, false otherwise
     * or if context is null.
     **/
    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri fileUri) {
        if (context != null) {
            Intent openPDFIntent = getBasePDFIntent(fileUri);
            // MATCH_DEFAULT_ONLY restricts results to activities declaring CATEGORY_DEFAULT, which
            // is what an implicit startActivity can reach.
            List<ResolveInfo> resInfo = context.getPackageManager()
                    .queryIntentActivities(openPDFIntent, PackageManager.MATCH_DEFAULT_ONLY);
            return resInfo != null && !resInfo.isEmpty();
        }
        return false;
    }

    /**
     * Targets one viewer package; if it is absent, shows a dialog whose positive button passes
     * link strings to StoreLauncher, chosen by StoreLauncher.isAmazonDevice() and
     * StoreLauncher.isSamsungDevice().
     */
    void openUsingAdobe(final Context context, final Uri fileUri) {
        if (context != null || fileUri != null) {

            final Intent openPDFIntent = getDataAndTypePDFIntent(fileUri);
            // Limits the intent to one package. If that package is missing,
            // ActivityNotFoundException leads into the dialog below.
            openPDFIntent.setPackage("com.adobe.reader");
            try {
                context.startActivity(openPDFIntent);
            } catch (ActivityNotFoundException ex) {

                //So Adobe reader doesn't installed let's show user the alternative
                try {
                    android.support.v7.app.AlertDialog.Builder alert =
                            new android.support.v7.app.AlertDialog.Builder(context);
                    // The dialog can be dismissed with back; the positive button opens a store and
                    // the negative button cancels.
                    alert.setTitle("Adobe Reader")
                            .setCancelable(true)
                            .setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The first true check decides the branch. Each branch
                                            // passes StoreLauncher an app-store scheme link
                                            // followed by a web link.
                                            if (StoreLauncher.isAmazonDevice()) {
                                                StoreLauncher.openStore(
                                                        context,
                                                        "amzn://apps/android?p=com.adobe.reader",
                                                        "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                            } else if (StoreLauncher.isSamsungDevice()) {
                                                // Here the first link comes from
                                                // StoreLauncher.getSamsungStoreUrl rather than a
                                                // literal.
                                                String adobeURI =
                                                        StoreLauncher.getSamsungStoreUrl(
                                                                "com.adobe.reader");
                                                StoreLauncher.openStore(
                                                        context,
                                                        adobeURI,
                                                        "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                            } else {
                                                StoreLauncher.openStore(
                                                        context,
                                                        "market://details?id=com.adobe.reader",
                                                        "https://play.google.com/store/apps/details?id=com.adobe.reader");
                                            }
                                        }
                                    })
                            .setNegativeButton(android.R.string.no,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });
                    alert.create().show();
                } catch (ActivityNotFoundException anf) {
                    // Shown only when the dialog block throws ActivityNotFoundException, using the
                    // R.string.market_not_installed text.
                    Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }

    /**
     * Lets any matching viewer handle the file. If none starts, it falls back to openUsingAdobe
     * and so to the pinned package and the store dialog.
     */
    void openUsingGenericViewer(Context context, Uri fileUri) {
        if (context != null || fileUri != null) {
            final Intent intent = getDataAndTypePDFIntent(fileUri);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                // There is no PDF viewer installed open adobe market page with the list
                // of PDF Readers
                openUsingAdobe(context, fileUri);
            }
        }
    }


    /**
     * Any failed step returns silently without opening anything. The asset is copied again on
     * every call, because the old file is deleted first.
     */
    public void runIntent(Context context) {
        String fileName = context.getApplicationContext().getResources().getString(R.string.Pdf29881_pdf);
        if (!fileName.isEmpty()) {
            if (createActivityFolder(context)) {
                // The file is written straight into getFilesDir(), beside the folder checked
                // above.
                File fileToWrite = new File(context.getFilesDir(), fileName);
                if (createProviderFile(context, fileName, fileToWrite)) {
                    // The authority has to match the app's declared FileProvider. A file outside
                    // its configured paths makes getUriForFile throw IllegalArgumentException.
                    Uri fileUri = FileProvider.getUriForFile(context,
                            "com.dormetix.Quran.Full_30Juz.DGtalApps", fileToWrite);
                    // A non-empty query result selects the implicit viewer; an empty one selects
                    // the single-package path.
                    if (isMoreThanOnePDFReaderInstalled(context, fileUri)) {
                        openUsingGenericViewer(context, fileUri);
                    } else {
                        openUsingAdobe(context, fileUri);
                    }
                }
            }
        }
    }

}
