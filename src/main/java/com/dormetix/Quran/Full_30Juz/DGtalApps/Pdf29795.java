/*
 * Copies one bundled PDF asset, named by a string resource, into the app's internal files
 * directory and asks the system to show it. runIntent runs the steps in order: make sure a
 * class-named folder exists, rewrite the copy from assets, wrap the file in a content URI through
 * FileProvider, then ask the package manager for PDF viewers. If one is found, it starts a plain
 * ACTION_VIEW intent so the system picks the viewer. If none is found, or that launch fails, it
 * targets one fixed reader package and, if that package is missing, offers a dialog that opens a
 * store page. The class keeps no fields.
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

public class Pdf29795
{

    // Close the stream and catch the exception
    private void close (Closeable stream) {

        if (stream == null) {
            return;
        }

        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Create the activity folder under the app's files directory
    private boolean createActivityFolder(Context context)
    {
        // Starts true so an existing folder counts as success; only a failed mkdirs makes
        // runIntent stop before copying.
        boolean result = true;

        File folder = new File  (context.getFilesDir()  + File.separator + "Pdf29795");

        if (!folder.exists()) {
            result = folder.mkdirs();
        }

        return result;
    }


    // Copy the PDF from the assets into the given file
    private boolean createProviderFile (Context context, String pdfName, File file)
    {
        boolean result = false;

        // Any earlier copy is removed first, so each run rewrites the file from the asset; the
        // result of delete is not checked.
        if (file.exists()) {
            file.delete();
        }

        InputStream inStream = null;
        OutputStream outStream = null;

        try {
            // The resource string is also the asset path; a missing asset throws IOException,
            // which the catch turns into false.
            inStream = context.getAssets().open(pdfName);
            outStream = new FileOutputStream(file);

            // Copies in 1024-byte chunks: a 2500-byte asset takes reads of 1024, 1024 and 452
            // bytes, then read returns -1 and the loop ends.
            byte[] buffer = new byte [1024];
            int read = 0;

            while ((read = inStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, read);
            }

            result = true;

        } catch (IOException e) {
            e.printStackTrace();

            result = false;

        } finally {
            close(inStream);
            close(outStream);
        }

        return result;
    }

    private Intent getBasePDFIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    // General view intent for PDF (Pick preferred App option for Viewer)
    private Intent getDataAndTypePDFIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        // setFlags replaces all flags with the read grant so the viewer that is started can open
        // the FileProvider content URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Returns true as soon as one activity resolves the PDF view intent for this URI; a null
     * context or an empty result gives false.
     */
    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri uri) {

        boolean result = false;

        if (context != null) {
            List<ResolveInfo> resInfo;

            Intent intent = getBasePDFIntent(uri);

            final PackageManager pm = context.getPackageManager();

            // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, the category
            // the started intents carry.
            resInfo = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            if ((resInfo != null) && !resInfo.isEmpty()) {
                result = true;
            }
        }

        return result;
    }

    // Open an PDF file using Adobe
    void openUsingAdobe(final Context context, Uri uri) {

        if ((context == null) && (uri == null)) {
            return;
        }

        Intent intent = getDataAndTypePDFIntent(uri);
        intent.setPackage("com.adobe.reader");

        try{
            // Throws ActivityNotFoundException when that package is absent or cannot handle the
            // intent, which leads to the install dialog.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try{
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                dialogBuilder
                        .setTitle("Adobe Reader")
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            // Yes chooses a store through the device checks, with the last branch
                            // used when neither check matches; each openStore call gets two links
                            // for the reader package.
                            public void onClick(DialogInterface dialog, int which) {
                                if (StoreLauncher.isAmazonDevice())
                                    StoreLauncher.openStore(context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                else if (StoreLauncher.isSamsungDevice()) {
                                    String samsungStoreUrl = StoreLauncher.getSamsungStoreUrl("com.adobe.reader");
                                    StoreLauncher.openStore(context, samsungStoreUrl, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                } else
                                    StoreLauncher.openStore(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        });
                dialogBuilder.create().show();

            } catch (ActivityNotFoundException anfe) {
                Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Open a PDF file using Generic Intent (for selecting preferred App/Viewer)
    void openUsingGenericViewer(Context context, Uri uri) {
        if ((context == null) && (uri == null)) {
            return;
        }

        Intent intent = getDataAndTypePDFIntent(uri);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If nothing accepts the generic intent, falls back to the fixed-package path and its
            // install dialog.
            openUsingAdobe(context, uri);
        }
    }


    public void runIntent(Context context)
    {
        String pdfName = context.getApplicationContext().getResources().getString(R.string.Pdf29795_pdf);

        // Short-circuit order: the folder is made only for a non-empty name, and a failed mkdirs
        // skips the copy.
        if ((!pdfName.isEmpty()) && (createActivityFolder(context))) {

            File file = new File(context.getFilesDir(), pdfName);

            if (createProviderFile(context, pdfName, file)) {

                // The authority must match a FileProvider declared for the app whose paths cover
                // the files directory, otherwise getUriForFile throws IllegalArgumentException.
                Uri pdfUri = FileProvider.getUriForFile(context, "com.dormetix.Quran.Full_30Juz.DGtalApps", file);

                if (isMoreThanOnePDFReaderInstalled(context, pdfUri)) {
                    openUsingGenericViewer(context, pdfUri);
                } else {
                    openUsingAdobe(context, pdfUri);
                }

            }

        }
    }


}
