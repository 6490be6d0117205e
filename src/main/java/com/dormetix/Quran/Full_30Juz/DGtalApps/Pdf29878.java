/*
 * Hands a PDF from the app's assets to an outside viewer. runIntent gets the asset name from a
 * string resource, checks that a folder named after this class exists under the files directory,
 * and copies the asset into the files directory. It then exposes the copy through a FileProvider
 * content URI. That URI is opened by any activity matching a PDF view intent, or else by the Adobe
 * Reader package. If Adobe Reader is missing as well, a dialog offers to open its store listing.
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

public class Pdf29878 {
    /**
     * The steps are chained by conditions, so an empty name, a folder failure or a copy failure
     * ends the call without any message.
     */
    public void runIntent(final Context context) {
        String fileName = context.getApplicationContext().getResources().getString(R.string.Pdf29878_pdf);
        if(!fileName.isEmpty() && createActivityFolder(context)) {
            File file = new File(context.getFilesDir(), fileName);
            // The destination is getFilesDir() plus the asset name, and each call rewrites it.
            if(createProviderFile(context, fileName, file)) {
                // getUriForFile throws IllegalArgumentException unless the authority names a
                // FileProvider declared for the app and the file lies under one of its paths.
                Uri uri = FileProvider.getUriForFile(context, "com.dormetix.Quran.Full_30Juz.DGtalApps", file);
                if(isMoreThanOnePDFReaderInstalled(context, uri)) {
                    openUsingGenericViewer(context, uri);
                }

            else {
                    openUsingAdobe(context, uri);
                }
            }
        }


    }


    /**
     * This intent only feeds queryIntentActivities and is never launched, so it has no grant flag.
     */
    private Intent getBasePDFIntent(Uri pdfUri){

            Intent target = new Intent(Intent.ACTION_VIEW);

            target.setDataAndType(pdfUri, "application/pdf");
            target.addCategory(Intent.CATEGORY_DEFAULT);

            return target;

    }

    private Intent getDataAndTypePDFIntent(Uri pdfUri){


            Intent target = new Intent(Intent.ACTION_VIEW);

            target.setDataAndType(pdfUri, "application/pdf");
            // This flag gives the receiving activity read access to the content URI; setFlags
            // replaces the flags of an intent that has none yet.
            target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            target.addCategory(Intent.CATEGORY_DEFAULT);

            return target;

    }

    /**
     * Returns true when at least one default-category activity handles the PDF view intent;
     * returns false for a null context or an empty or null result.
     */
    boolean isMoreThanOnePDFReaderInstalled(final Context context, final Uri pdfUri) {


            if (context != null) {

                Intent pdfIntent = getBasePDFIntent(pdfUri);
                List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(pdfIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (activities != null && activities.isEmpty() == false) {
                    return true;
                }
            }
            return false;
        }

    /**
     * Launches the view intent with read access; if ActivityNotFoundException is thrown, it tries
     * openUsingAdobe with the same URI.
     */
    void openUsingGenericViewer(final Context context, final Uri pdfUri){
            if (context != null || pdfUri != null) {

                Intent target = getDataAndTypePDFIntent(pdfUri);
                try {

                    context.startActivity(target);
                } catch (ActivityNotFoundException e) {

                    openUsingAdobe(context, pdfUri);
                }
            }
        }

    /**
     * Restricts the intent to the Adobe Reader package, so no other viewer receives it.
     */
    void openUsingAdobe(final Context context, final Uri pdfUri){

        if (context != null || pdfUri != null) {

            Intent target = getDataAndTypePDFIntent(pdfUri);


            target.setPackage("com.adobe.reader");


            try {

                // A missing Adobe Reader makes this throw ActivityNotFoundException, and the store
                // dialog follows.
                context.startActivity(target);
            } catch (ActivityNotFoundException e) {


                try {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                    alertDialog
                            .setTitle("Adobe Reader")
                            .setCancelable(true)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                // Runs only after the user taps yes; it selects the Amazon store,
                                // then the Samsung store, and falls back to Google Play, each with
                                // an app-scheme URL and a web URL.
                                public void onClick(DialogInterface dialog, int id) {

                                    // Open the Adobe Reader page in the store this device uses
                                    if (StoreLauncher.isAmazonDevice()) {
                                        StoreLauncher.openStore(context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                        return;
                                    }
                                    if (StoreLauncher.isSamsungDevice()) {
                                        StoreLauncher.openStore(context, StoreLauncher.getSamsungStoreUrl("com.adobe.reader"), "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                        return;
                                    }

                                    StoreLauncher.openStore(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Tapping no only dismisses the dialog; back-press also works
                                    // since the dialog is cancelable.
                                    dialog.cancel();
                                }
                            });
                    alertDialog.create()
                            .show();
                } catch (ActivityNotFoundException e1) {

                    // A short toast covers the case where creating or showing the dialog throws
                    // ActivityNotFoundException.
                    Toast.makeText(context,
                            R.string.market_not_installed,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Returns true if the folder exists already or mkdirs manages to create it.
     */
    private boolean createActivityFolder(Context context){
        File folder = new File(context.getFilesDir() + File.separator + "Pdf29878");
        return folder.exists() || folder.mkdirs();
    }


    /**
     * Copies the asset byte for byte into file; returns false on IOException, for example when the
     * asset name is unknown, and true after a full copy.
     */
    private boolean createProviderFile(Context context, String fileName, File file){
        // Removing the old file first means nothing stale stays at this path if the asset fails to
        // open.
        if(file.exists()){
            file.delete();
        }
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = context.getAssets().open(fileName);
            outputStream = new FileOutputStream(file);
            byte[] buff = new byte[1024];
            int read = 0;
            // read returns -1 at the end of the stream; a 1500-byte asset goes out as 1024 and
            // then 476 bytes.
            while((read = inputStream.read(buff)) > 0){
                outputStream.write(buff, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The finally block runs despite this early return, so the streams are still closed.
            return false;
        }
        finally {

            // A stream that was never opened is still null here; close simply returns for null.
            close(inputStream);
            close(outputStream);
        }


        return true;
    }

    /**
     * Returns early for null and swallows IOException after printing it, so callers never see an
     * exception from closing.
     */
    private void close(Closeable closeable){
        if(closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
