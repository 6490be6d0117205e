/*
 * Copies a PDF asset, named by a string resource, into the app's files directory and hands it to
 * an external viewer through a FileProvider content URI. runIntent runs the steps in order: it
 * makes sure a class-named folder exists, copies the asset, builds the URI, then picks
 * openUsingGenericViewer or openUsingAdobe from a package-manager query. Both paths start a VIEW
 * intent that grants read access to the URI. If Adobe Reader is missing, a dialog offers a store
 * page instead.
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

public class Pdf29822
{
    /**
     * Returns true when the folder already exists or mkdirs creates it; the short-circuit runs
     * mkdirs only when the folder is missing. runIntent stops on false, although the PDF is
     * written to the files directory root, not into this folder.
     */
    private boolean createActivityFolder(Context context)
    {
        File sourceActivityFolder = new File(context.getFilesDir() + File.separator + "Pdf29822");
        boolean isDirectoryExists = sourceActivityFolder.exists();
        boolean isDirectoryCreated = isDirectoryExists || sourceActivityFolder.mkdirs();
        return isDirectoryCreated;
    }

    /**
     * Null is accepted because createProviderFile can reach its finally block before a stream was
     * opened; close failures are only printed, never returned.
     */
    private void close(Closeable closeable)
    {
        if (closeable == null)
        {
            return;
        }

        try
        {
            closeable.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private boolean createProviderFile(Context context, String filename, File providerFile) {
        boolean isFileCreated = true;
        // The result of delete is ignored, so a failed delete does not stop the copy.
        if (providerFile.exists())
        {
            providerFile.delete();
        }

        InputStream input = null;
        OutputStream output = null;
        try
        {
            input = context.getAssets().open(filename);
            output = new FileOutputStream(providerFile);

            byte[] buffer = new byte[1024];
            int bytesRead;
            // read returns -1 at end of stream, which ends the loop; a 2500-byte asset could copy
            // as chunks of 1024, 1024 and 452 bytes.
            while ((bytesRead = input.read(buffer)) > 0)
            {
                output.write(buffer, 0, bytesRead);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // Any IOException from opening, reading or writing makes the method return false, and
            // runIntent then opens nothing.
            isFileCreated = false;
        }
        finally
        {
            // safely close the open io objects
            close(input);
            close(output);
        }

        return isFileCreated;
    }

    private Intent getBasePDFIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    private Intent getDataAndTypePDFIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        // setFlags replaces any existing flags with the read grant, letting the chosen viewer read
        // this app-private file through the content URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Returns true when the query finds at least one default-category activity for the PDF type,
     * and false for a null context or an empty or null list.
     */
    boolean isMoreThanOnePDFReaderInstalled(Context activity, Uri uri) {
        boolean result = false;
        if (activity != null) {
            Intent pdfIntent = getBasePDFIntent(uri);
            List<ResolveInfo> activities = activity.getPackageManager().queryIntentActivities(pdfIntent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (activities != null && !activities.isEmpty()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * activity is final because the anonymous click listener captures it.
     */
    void openUsingAdobe(final Context activity, Uri uri) {
        if (activity != null && uri != null) {
            Intent intent = getDataAndTypePDFIntent(uri);
            // Pinning the package makes startActivity throw ActivityNotFoundException when that
            // app is absent, which leads to the dialog below.
            intent.setPackage("com.adobe.reader");
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException ex2) {
                // This catch covers only building and showing the dialog; the store launch runs
                // later in the click handler, outside this try.
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Adobe Reader")
                            .setCancelable(true)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int which) {
                                    // The three branches are checked in order; the last runs when
                                    // neither StoreLauncher check holds.
                                    if (StoreLauncher.isAmazonDevice()) {
                                        StoreLauncher.openStore(activity, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                    } else if(StoreLauncher.isSamsungDevice()) {
                                        String samsungStoreUrl = StoreLauncher.getSamsungStoreUrl("com.adobe.reader");
                                        StoreLauncher.openStore(activity, samsungStoreUrl, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                    } else {
                                        StoreLauncher.openStore(activity, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    builder.create().show();
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(activity, R.string.market_not_installed, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }

    /**
     * Lets the system pick any PDF viewer; if none accepts the intent, it falls back to the Adobe
     * path.
     */
    void openUsingGenericViewer(Context activity, Uri uri) {
        if (activity != null && uri != null) {
            Intent intent = getDataAndTypePDFIntent(uri);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                openUsingAdobe(activity, uri);
            }
        }
    }

    public void runIntent(Context context)
    {
        // the asset filename comes from the string resources
        String filename = context.getApplicationContext().getResources().getString(R.string.Pdf29822_pdf);

        // An empty resource value skips every step silently.
        if (!filename.isEmpty())
        {
            // if activity directory can be created
            boolean createActivityFolder = createActivityFolder(context);
            if (createActivityFolder)
            {
                // copy the pdf asset into the app files directory
                File pdfFile = new File(context.getFilesDir(), filename);
                boolean createPdfCopy =
                        createProviderFile(context, filename, pdfFile);
                if (createPdfCopy)
                {
                    // The authority must match a FileProvider declared in the manifest whose paths
                    // cover this file, or getUriForFile throws IllegalArgumentException.
                    Uri uri = FileProvider.getUriForFile(
                            context,
                            "com.dormetix.Quran.Full_30Juz.DGtalApps",
                            pdfFile);

                    boolean multipleApps = isMoreThanOnePDFReaderInstalled(context, uri);

                    // With at least one matching viewer the system chooses; with none, the Adobe
                    // path runs and, without Adobe Reader, shows the store dialog.
                    if (multipleApps)
                    {
                        openUsingGenericViewer(context, uri);
                    }
                    else
                    {
                        openUsingAdobe(context, uri);
                    }
                }
            }
        }
    }
}
