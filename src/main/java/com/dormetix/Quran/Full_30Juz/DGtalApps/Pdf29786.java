/*
 * Copies a PDF asset, named by a string resource, into the app's files directory and opens it with
 * an ACTION_VIEW intent on a FileProvider content URI. runIntent drives each step in turn: name
 * check, folder, copy, URI, then a package-manager query that picks openUsingGenericViewer or
 * openUsingAdobe. The generic path also falls back to openUsingAdobe. No fields are kept, so every
 * call copies the file again.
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

public class Pdf29786 {

    //Prepare activity folder
    private boolean createActivityFolder(Context context) {
        // The path is the files directory plus this class's simple name. The method returns true
        // if the folder exists or mkdirs succeeds, and false makes runIntent stop before copying.
        File folder = new File(context.getFilesDir() + File.separator + this.getClass().getSimpleName());
        if (folder.exists()) {
            return true;
        } else {
            return folder.mkdirs();
        }
    }

    /**
     * Skipping null lets the finally block below close a stream that was never opened. Close
     * errors are printed, not rethrown.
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

    //Create pdf file in application internal storage
    private boolean createProviderFile(Context context, String file_name, File providerFile) {
        InputStream in = null;
        OutputStream out = null;
        try {
            if (providerFile.exists()) {
                providerFile.delete();
            }

            in = context.getAssets().open(file_name);


            // The asset is opened first, so a missing asset throws before this output file is
            // created.
            out = new FileOutputStream(providerFile);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, and each pass writes only len bytes, so a
            // 2500-byte asset goes out as 1024, 1024 and 452 bytes.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            // Any IOException yields false and runIntent stops there, while the finally block
            // still closes both streams.
            e.printStackTrace();
            return false;
        } finally {
            close(in);
            close(out);
        }
        return true;
    }

    /**
     * This intent lacks the read-grant flag because it only feeds the activity query.
     */
    private Intent getBasePDFIntent(Uri asset) {
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setDataAndType(asset, "application/pdf");
        pdfIntent.addCategory(Intent.CATEGORY_DEFAULT);
        return pdfIntent;
    }

    private Intent getDataAndTypePDFIntent(Uri asset) {
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setDataAndType(asset, "application/pdf");
        // setFlags replaces all flags with the read grant, so the started viewer may read this
        // app's content URI.
        pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        pdfIntent.addCategory(Intent.CATEGORY_DEFAULT);
        return pdfIntent;
    }

    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri pdf_asset) {
        boolean more_pdf_reader_installed = false;
        if (context != null) {
            final Intent pdf_intent = getBasePDFIntent(pdf_asset);
            List<ResolveInfo> resolvers = context.getPackageManager().queryIntentActivities(pdf_intent, PackageManager.MATCH_DEFAULT_ONLY);
            // A null or empty list gives false, so one matching activity already yields true. A
            // null context skips the query.
            more_pdf_reader_installed = (resolvers != null && !resolvers.isEmpty());
        }
        return more_pdf_reader_installed;
    }

    void openUsingAdobe(final Context context, Uri pdf_asset) {
        if (context == null || pdf_asset == null)
            return;
        final Intent pdf_intent = getDataAndTypePDFIntent(pdf_asset);
        //Restrict the intent to the Adobe Reader package
        pdf_intent.setPackage("com.adobe.reader");
        try {
            // With the intent restricted to one package, startActivity throws
            // ActivityNotFoundException if that package has no matching activity, which leads to
            // the dialog.
            context.startActivity(pdf_intent);
        } catch (ActivityNotFoundException e) {
            // If Adobe reader is not installed
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Adobe Reader").setCancelable(true);
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The first StoreLauncher device check that matches picks the store.
                        // openStore gets a store URI and an http address.
                        if(StoreLauncher.isAmazonDevice()) {
                            String url = "amzn://apps/android?p=com.adobe.reader";
                            StoreLauncher.openStore(context, url, "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                        } else if (StoreLauncher.isSamsungDevice()) {
                            String url = StoreLauncher.getSamsungStoreUrl("com.adobe.reader");
                            StoreLauncher.openStore(context, url, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                        } else {
                            String url = "market://details?id=com.adobe.reader";
                            StoreLauncher.openStore(context, url, "https://play.google.com/store/apps/details?id=com.adobe.reader");
                        }
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.show();
            } catch (ActivityNotFoundException x) {
                Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    void openUsingGenericViewer(final Context context, Uri pdf_asset) {
        if (context == null || pdf_asset == null)
            return;
        final Intent pdf_intent = getDataAndTypePDFIntent(pdf_asset);
        try {
            // Any viewer is tried first, and the package-restricted path runs only if none starts.
            context.startActivity(pdf_intent);
        } catch (ActivityNotFoundException e) {
            openUsingAdobe(context, pdf_asset);
        }
    }

    public void runIntent(Context context) {
        // The string is both the asset path and the destination name. An empty one stops the
        // method before any file work.
        String file_name = context.getApplicationContext().getResources().getString(R.string.Pdf29786_pdf);
        if (!file_name.isEmpty() && createActivityFolder(context)) {
            File applicationFile = new File(context.getFilesDir(), file_name);
            if (createProviderFile(context, file_name, applicationFile)) {
                // The authority must match a FileProvider declared for this app, and the file must
                // lie under a path it exposes, or getUriForFile throws IllegalArgumentException.
                Uri pdf_asset = FileProvider.getUriForFile(context, "com.dormetix.Quran.Full_30Juz.DGtalApps", applicationFile);
                if (isMoreThanOnePDFReaderInstalled(context, pdf_asset)) {
                    openUsingGenericViewer(context, pdf_asset);
                } else {
                    openUsingAdobe(context, pdf_asset);
                }
            }
        }
    }
}
