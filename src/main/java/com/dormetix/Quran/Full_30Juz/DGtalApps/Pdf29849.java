/*
 * Copies one bundled PDF asset, named by a string resource, into internal storage and opens it in
 * another app through a FileProvider content URI. runIntent runs the steps in order: check the
 * name, ensure a folder, copy the asset, build the URI, then choose a launch path. If a default
 * PDF handler resolves, the launch carries no package and falls back to a fixed reader package on
 * failure; otherwise that package is tried directly. A missing package leads to a dialog offering
 * its store page, and each call that reaches the copy step recopies the file.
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

public class Pdf29849 {

    /**
     * Ensures a folder named "Pdf29849" exists under the files directory; true when it already
     * exists or mkdirs succeeds, and runIntent stops silently on false.
     */
    private boolean createActivityFolder(Context context)
    {
        File activityFolder = new File(context.getFilesDir()+ File.separator+"Pdf29849");
        return (activityFolder.exists() || activityFolder.mkdirs());
    }

    /**
     * Deletes any earlier copy so the output starts empty, then streams the asset named
     * pdfFileName into pdfProviderFile; any IOException, such as a missing asset, yields false
     * after both streams are closed.
     */
    private boolean createProviderFile(final Context context, final String pdfFileName, final File pdfProviderFile)
    {
        if(pdfProviderFile.exists())
            pdfProviderFile.delete();

        InputStream in = null;
        OutputStream out = null;
        try
        {
            in = context.getAssets().open(pdfFileName);
            out = new FileOutputStream(pdfProviderFile);

            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of stream, ending the loop; a 2500-byte asset is copied in
            // writes of 1024, 1024 and 452 bytes.
            while((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            return false;
        }
        finally
        {
            close(in);
            close(out);
        }
        return true;
    }

    /**
     * A stream is null if its open failed, and a close error is only logged so it cannot change
     * the copy result.
     */
    private void close(final Closeable closeable)
    {
        if(closeable == null)
            return;
        try
        {
            closeable.close();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
    }

    private Intent getBasePDFIntent(final Uri pdfUri)
    {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(pdfUri, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Carries FLAG_GRANT_READ_URI_PERMISSION so the receiving app may read the content URI; the
     * query intent above skips it since nothing is launched from it.
     */
    private Intent getDataAndTypePDFIntent(final Uri pdfUri)
    {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(pdfUri, "application/pdf");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * True when the package manager resolves at least one default activity for the PDF view
     * intent; a null context or an empty or null list yields false.
     */
    boolean isMoreThanOnePDFReaderInstalled(final Context context, final Uri pdfUri)
    {
        boolean bHasPDFReader = false;
        if(context != null)
        {
            final Intent baseIntent = getBasePDFIntent(pdfUri);
            final PackageManager packageManager = context.getPackageManager();
            final List<ResolveInfo> activities = packageManager.queryIntentActivities(baseIntent, PackageManager.MATCH_DEFAULT_ONLY);
            bHasPDFReader = (activities != null && !activities.isEmpty());
        }
        return bHasPDFReader;
    }

    /**
     * setPackage confines the launch to one fixed package; if that package is not installed,
     * startActivity throws ActivityNotFoundException and a cancellable yes/no dialog offers its
     * store page.
     */
    void openUsingAdobe(final Context context, final Uri pdfUri)
    {
        if(context == null && pdfUri == null)
            return;

        final Intent intent = getDataAndTypePDFIntent(pdfUri);
        intent.setPackage("com.adobe.reader");
        try
        {
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException adobeEx)
        {
            try
            {
                final android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(context);
                alertDialogBuilder.setTitle("Adobe Reader")
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {

                                // StoreLauncher's two device checks select one of three URL pairs,
                                // each a store-scheme link then a web page for the same package;
                                // the first check that passes wins.
                                if (StoreLauncher.isAmazonDevice())
                                    StoreLauncher.openStore(context, "amzn://apps/android?p=" + "com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=" + "com.adobe.reader");
                                else if (StoreLauncher.isSamsungDevice())
                                    StoreLauncher.openStore(context, StoreLauncher.getSamsungStoreUrl("com.adobe.reader"), "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                else
                                    StoreLauncher.openStore(context, "market://details?id=" + "com.adobe.reader", "https://play.google.com/store/apps/details?id=" + "com.adobe.reader");
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface
                                .OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.cancel();
                            }
                        });
                alertDialogBuilder.create().show();
            }
            catch (ActivityNotFoundException marketEx)
            {
                Toast.makeText(context,R.string.market_not_installed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * With no package set the system picks a handler or shows its chooser; on
     * ActivityNotFoundException openUsingAdobe is tried, which can end in the store dialog.
     */
    void openUsingGenericViewer(final Context context, final Uri pdfUri)
    {
        if(context == null && pdfUri == null)
            return;
        final Intent intent = getDataAndTypePDFIntent(pdfUri);
        try
        {
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException ex)
        {
            openUsingAdobe(context, pdfUri);
        }
    }

    /**
     * Pass an Activity, because the fallback dialog needs a window; an empty name, failed folder
     * check or failed copy end the call with nothing shown.
     */
    public void runIntent(final Context activity)
    {
        final String pdfName = activity.getApplicationContext().getResources().getString(R.string.Pdf29849_pdf);
        if(!pdfName.isEmpty() && createActivityFolder(activity))
        {
            final File pdfProviderFile = new File(activity.getFilesDir(), pdfName);
            if(createProviderFile(activity, pdfName, pdfProviderFile))
            {
                // getUriForFile throws IllegalArgumentException unless a provider under this
                // authority has a path that covers the copied file.
                final Uri uriToFile = FileProvider.getUriForFile(activity,"com.dormetix.Quran.Full_30Juz.DGtalApps", pdfProviderFile);

                if(isMoreThanOnePDFReaderInstalled(activity, uriToFile))
                    openUsingGenericViewer(activity, uriToFile);
                else
                    openUsingAdobe(activity, uriToFile);
            }
        }
    }
}
