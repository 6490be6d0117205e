/*
 * Copies a bundled PDF asset, whose name comes from a string resource, into the app's internal
 * files directory and hands it to a viewer through a content URI. runIntent is the only public
 * entry point. It checks the name, ensures a working folder exists, copies the asset, builds the
 * URI and then picks how to launch. That choice queries the package manager for any matching
 * activity: if one exists, a generic view intent is launched; otherwise the intent targets one
 * fixed reader package. If that package is absent, a dialog offers to open a store page for it,
 * and each step runs only when the previous one succeeded.
 */
package com.dormetix.Quran.Full_30Juz.DGtalApps;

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

public class Pdf29820 {

    /**
     * Returns true if the folder already exists or mkdirs created it, and false only when creation
     * failed, which stops runIntent.
     */
    private boolean createActivityFolder(Context context) {

        File folder = new File(context.getFilesDir() + File.separator + "Pdf29820");
        boolean success = true;
        if (!folder.exists()) {
            success = folder.mkdirs();
        }

        return success;
    }

    // Copies the named asset into the given file, replacing any existing copy.
    private boolean createProviderFile(Context context, String sFileName, File file) {
        // Deleting first means a stale or partial copy from an earlier run never survives; the
        // delete result is not checked.
        if (file.exists()) {
            file.delete();
        }

        InputStream myInput = null;
        OutputStream myOutput = null;

        try {
            // Throws IOException when no asset has this name, which lands in the catch and yields
            // false.
            myInput = context.getAssets().open(sFileName);
            myOutput = new FileOutputStream(file);

            // Copies in 1 KB chunks; for example, a 2500-byte asset is written as 1024, 1024 and
            // 452 bytes.
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            // The finally block still closes both streams before this result reaches the caller.
            return true;

        } catch (IOException e) {

            e.printStackTrace();

        } finally {
            // Either stream may still be null if opening failed, which close tolerates.
            close(myInput);
            close(myOutput);
        }
        return false;
    }

    /**
     * Closes quietly, logging instead of throwing, so a close error inside finally cannot replace
     * the method's result.
     */
    private void close(Closeable stream) {
        if (stream == null)
            return;

        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used only to query for matching activities, so it carries no read-grant flag.
     */
    private Intent getBasePDFIntent(Uri uri) {
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setDataAndType(uri, "application/pdf");
        pdfIntent.addCategory(Intent.CATEGORY_DEFAULT);
        return pdfIntent;
    }

    /**
     * This is the intent actually launched; the grant flag lets the receiving app read the content
     * URI without file access of its own.
     */
    private Intent getDataAndTypePDFIntent(Uri uri) {
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setDataAndType(uri, "application/pdf");
        // setFlags overwrites all existing flags rather than adding to them.
        pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        pdfIntent.addCategory(Intent.CATEGORY_DEFAULT);
        return pdfIntent;
    }

    /**
     * Returns true as soon as one or more activities accept a PDF view intent in the default
     * category; a null context yields false.
     */
    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri uri) {
        boolean handled = false;
        if (context != null) {
            Intent pdfIntent = getBasePDFIntent(uri);
            // MATCH_DEFAULT_ONLY limits results to activities declaring CATEGORY_DEFAULT, the ones
            // startActivity can resolve implicitly.
            List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(pdfIntent, PackageManager.MATCH_DEFAULT_ONLY);
            handled = (apps != null) && !apps.isEmpty();
        }
        return handled;
    }

    /**
     * Launches the view intent pinned to one package; if that fails, asks whether to open a store
     * page for the package instead.
     */
    void openUsingAdobe(final Context context, Uri uri) {
        if (context != null && uri != null) {
            Intent i = getDataAndTypePDFIntent(uri);
            i.setPackage("com.adobe.reader");
            try {
                // Throws ActivityNotFoundException when the pinned package is missing or cannot
                // handle the intent.
                context.startActivity(i);
            } catch (android.content.ActivityNotFoundException e) {
                try {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                    builder.setTitle("Adobe Reader")
                            .setCancelable(true).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Picks device-specific store links; each call passes a store-scheme
                            // URI and an http(s) URI for the same listing.
                            if (StoreLauncher.isAmazonDevice()) {
                                StoreLauncher.openStore(context,"amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                            }else if (StoreLauncher.isSamsungDevice()) {
                                String samsungStoreUrl = StoreLauncher.getSamsungStoreUrl("com.adobe.reader");
                                StoreLauncher.openStore(context, samsungStoreUrl, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                            } else {
                                StoreLauncher.openStore(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
                            }

                        }
                    })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Choosing no only dismisses the dialog.
                                    dialog.cancel();
                                }
                            });

                    builder.create().show();
                } catch (android.content.ActivityNotFoundException ex) {
                    // Reached only if building or showing the dialog throws; the store launches
                    // run later on click, outside this try.
                    Toast.makeText(context, R.string.market_not_installed,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * Tries any viewer first and falls back to the pinned-package path only when none resolves.
     */
    void openUsingGenericViewer(Context context, Uri uri) {
        if (context != null && uri != null) {
            Intent i = getDataAndTypePDFIntent(uri);
            try {
                context.startActivity(i);
            } catch (android.content.ActivityNotFoundException e) {
                openUsingAdobe(context, uri);
            }
        }
    }

    /**
     * A failure at any step ends the method silently, with no message to the user.
     */
    public void runIntent(Context context) {

        String sFileName = context.getApplicationContext().getResources().getString(R.string.Pdf29820_pdf);
        boolean status = false;

        // An empty resource string skips all work, since status stays false.
        if (!sFileName.isEmpty()) {
            status = createActivityFolder(context);
        }

        if (status) {
            // The asset name doubles as the output file name under the files directory.
            File outputFile = new File(context.getFilesDir(), sFileName);
            status = createProviderFile(context, sFileName, outputFile);
            if (status) {
                // The authority must match a FileProvider declared in the manifest, and the file
                // must sit under a path it exposes, or this throws IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(context, "com.dormetix.Quran.Full_30Juz.DGtalApps", outputFile);

                // With a matching activity the generic intent is used; otherwise the pinned reader
                // path runs.
                if (isMoreThanOnePDFReaderInstalled(context, uri))
                    openUsingGenericViewer(context, uri);
                else
                    openUsingAdobe(context, uri);
            }
        }
    }

}
