/*
 * Opens one bundled PDF, named by R.string.Pdf29772_pdf, in a viewer app. runIntent copies that
 * asset into getFilesDir(), wraps the copy in a FileProvider content URI, and asks the package
 * manager whether any activity views PDFs. If one does, openUsingGenericViewer starts it.
 * Otherwise, or when that start fails, openUsingAdobe targets Adobe Reader alone and, if it is
 * absent, offers a store link through a dialog. An empty name, a failed folder creation or a
 * failed copy ends runIntent with nothing shown.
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

public class Pdf29772 {
    /**
     * Null-tolerant close for the finally block. An IOException on close is printed and swallowed,
     * so the copy's result is left unchanged.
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
    /**
     * Returns true when the Pdf29772 folder already exists or mkdirs creates it, and runIntent
     * stops on false. The PDF itself is written to getFilesDir() directly, not into this folder.
     */
    private boolean createActivityFolder(Context context) {
        boolean success = true;
        final File installFolder = new File(context.getFilesDir() + File.separator + "Pdf29772");
        if (!installFolder.exists()) {
            success = installFolder.mkdirs();
        }
        return success;
    }
    // Copies the named asset into outputFile, replacing any existing file.
    private boolean createProviderFile(Context context, String name, File outputFile) {
        boolean success = true;
        if (outputFile.exists()) {
            // FileOutputStream truncates an existing file too, so the copy starts empty either
            // way.
            outputFile.delete();
        }
        InputStream myInput = null;
        OutputStream myOutput = null;
        try {
            myInput = context.getAssets().open(name);
            myOutput = new FileOutputStream(outputFile);
            // Copies in 1024-byte chunks. A 2500-byte asset reads as 1024, 1024 and 452 bytes,
            // then read returns -1 and the loop ends.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
        } catch (IOException e) {
            // Any IOException while opening or copying makes the result false, and runIntent then
            // launches nothing.
            success = false;
            e.printStackTrace();
        } finally {
            close(myInput);
            close(myOutput);
        }
        return success;
    }

    /**
     * Carries no read grant. It is used for the resolver query.
     */
    private Intent getBasePDFIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        return intent;
    }

    private Intent getDataAndTypePDFIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        // Without this flag the receiving viewer could not read the content URI, which belongs to
        // this app's FileProvider.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        return intent;
    }

    /**
     * Returns true as soon as one activity matches, not only when several do. A null context gives
     * false.
     */
    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri uri) {
        boolean isInstalled = false;
        if (context != null) {
            Intent intent = getBasePDFIntent(uri);
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> appList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            isInstalled = (appList != null && !appList.isEmpty());
        }
        return isInstalled;
    }

    void openUsingAdobe(final Context context, Uri uri) {
        if (context != null && uri != null) {
            Intent intent = getDataAndTypePDFIntent(uri);

            // setPackage limits resolution to that one package, so its absence raises
            // ActivityNotFoundException instead of picking another viewer.
            intent.setPackage("com.adobe.reader");
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                try {
                    // If building or showing the dialog raises ActivityNotFoundException, a short
                    // toast with R.string.market_not_installed is shown instead.
                    AlertDialog.Builder adobeDialog = new AlertDialog.Builder(context);
                    adobeDialog.setTitle("Adobe Reader")
                            .setCancelable(true)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int id) {
                                    // Exactly one store link is opened, chosen by
                                    // StoreLauncher.isAmazonDevice() first, then
                                    // StoreLauncher.isSamsungDevice(), then the default branch.
                                    // Each call passes a store URI and a web address.
                                    if (StoreLauncher.isAmazonDevice()) {
                                        StoreLauncher.openStore(context, "amzn://apps/android?p=com.adobe.reader",
                                                "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                    }
                                    else if (StoreLauncher.isSamsungDevice()) {
                                        final String adobeID = StoreLauncher.getSamsungStoreUrl("com.adobe.reader");
                                        StoreLauncher.openStore(context, adobeID, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                    }
                                    else {
                                        StoreLauncher.openStore(context, "market://details?id=com.adobe.reader",
                                                "https://play.google.com/store/apps/details?id=com.adobe.reader");
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    adobeDialog.create().show();
                } catch (ActivityNotFoundException ex1) {
                    Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    void openUsingGenericViewer(Context context, Uri uri) {
        if (context != null && uri != null) {
            Intent intent = getDataAndTypePDFIntent(uri);

            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                // openUsingAdobe never calls back here, so this fallback cannot loop.
                openUsingAdobe(context, uri);
            }
        }
    }

    public void runIntent(Context context){
        // The resource string is both the asset name and the output file name. An asset
        // "guide.pdf" is copied to getFilesDir()/guide.pdf.
        final String providerFileName = context.getApplicationContext().getResources().getString(R.string.Pdf29772_pdf);
        if(!providerFileName.isEmpty()) {
            if(createActivityFolder(context)){
                final File providerFile = new File(context.getFilesDir(), providerFileName);
                if (createProviderFile(context, providerFileName, providerFile)) {
                    // The authority must match a FileProvider declared for the app, and the file
                    // must lie in one of its configured paths, or getUriForFile throws
                    // IllegalArgumentException.
                    Uri uri = FileProvider.getUriForFile(context, "com.dormetix.Quran.Full_30Juz.DGtalApps", providerFile);
                    // Use the generic viewer when any PDF reader is installed, otherwise fall back to Adobe Reader
                    if (isMoreThanOnePDFReaderInstalled(context, uri)) {
                        openUsingGenericViewer(context, uri);
                    } else {
                        openUsingAdobe(context, uri);
                    }
                }
            }
        }
    }
}
