/*
 * Copies one bundled PDF asset, named by a string resource, into app-private storage and hands it
 * to a viewer app. runIntent performs each step in turn: it checks the name, makes sure a
 * directory named after the class exists, copies the asset, wraps the copy in a FileProvider
 * content URI and then selects a route. If some activity resolves a PDF view intent,
 * openUsingGenericViewer lets the system pick it. Otherwise openUsingAdobe targets one fixed
 * package and, if that is missing as well, shows a store dialog. There are no fields, so each call
 * relies only on its arguments.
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

public class Pdf29858
{
    /**
     * Returning early on null lets the finally block in createProviderFile pass a stream that was
     * never opened; a failed close is logged and does not change the copy's result.
     */
    private void close(final Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Checks or creates filesDir/Pdf29858 and returns false only when it is absent and mkdirs
     * fails, which stops runIntent before the copy. The PDF goes to the files directory, not into
     * this directory.
     */
    private boolean createActivityFolder(final Context context) {
        final File file = new File(context.getFilesDir() + File.separator + "Pdf29858");
        return file.exists() || file.mkdirs();
    }
    
    // Copies the named asset into the given file, replacing any previous copy.
    private boolean createProviderFile(final Context context, final String assetName, final File file) {
        if (file.exists()) {
            file.delete();
        }
        InputStream input = null;
        OutputStream fileOutputStream = null;
        try {
            // The asset name is the same resource string used for the output file, so if the asset
            // does not exist this throws IOException and the method returns false.
            input = context.getAssets().open(assetName);
            fileOutputStream = new FileOutputStream(file);
            // Copies in 1024-byte chunks: a 2100-byte asset is written as 1024, 1024 and 52 bytes,
            // then read returns -1 and the loop exits.
            final byte[] buffer = new byte[1024];
            while (true) {
                final int read = input.read(buffer);
                if (read <= 0) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
            return true;
        }
        catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
        finally {
            this.close(input);
            this.close(fileOutputStream);
        }
    }
    
    private Intent getBasePDFIntent(final Uri data) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(data, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }
    
    /**
     * The read grant lets the chosen viewer read the FileProvider content URI, which points into
     * app-private storage.
     */
    private Intent getDataAndTypePDFIntent(final Uri data) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(data, "application/pdf");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }
    
    /**
     * True whenever at least one activity matches the plain view intent. MATCH_DEFAULT_ONLY counts
     * only activities that accept the default category. A null context gives false.
     */
    boolean isMoreThanOnePDFReaderInstalled(final Context context, final Uri uri) {
        boolean installed = false;
        if (context != null) {
            // The plain intent has no grant flag and is used only for this query, but its action,
            // type, category and URI match the intent that is started afterwards.
            final List<ResolveInfo> readers = context.getPackageManager().queryIntentActivities(this.getBasePDFIntent(uri), PackageManager.MATCH_DEFAULT_ONLY);
            if (readers != null && !readers.isEmpty()) {
                installed = true;
            }
        }
        return installed;
    }
    
    /**
     * Narrows the view intent to one package; if that package is not present, the platform throws
     * ActivityNotFoundException and a yes/no dialog offers its store page.
     */
    void openUsingAdobe(final Context context, final Uri uri) {
        if (context != null || uri != null) {
            final Intent intent = this.getDataAndTypePDFIntent(uri);
            intent.setPackage("com.adobe.reader");
            try {
                context.startActivity(intent);
            }
            catch (ActivityNotFoundException ex) {
                try {
                    // An AlertDialog needs an activity context to display. An
                    // ActivityNotFoundException raised while building or showing it is answered
                    // with the market_not_installed toast.
                    final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                    builder.setTitle("Adobe Reader").setCancelable(true).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(final DialogInterface dialogInterface, final int which) {
                            // StoreLauncher.isAmazonDevice() and StoreLauncher.isSamsungDevice()
                            // decide which pair of links is passed on. The last branch runs when
                            // neither holds.
                            if (StoreLauncher.isAmazonDevice()) {
                                StoreLauncher.openStore(context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                            }
                            else if (StoreLauncher.isSamsungDevice()) {
                                final String samsungUri = StoreLauncher.getSamsungStoreUrl("com.adobe.reader");
                                StoreLauncher.openStore(context, samsungUri, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                            }
                            else {
                                StoreLauncher.openStore(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
                            }
                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(final DialogInterface dialogInterface, final int which) {
                            dialogInterface.cancel();
                        }
                    });
                    builder.create().show();
                }
                catch (ActivityNotFoundException ex2) {
                    Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    
    /**
     * Leaving the package unset lets the system resolve any PDF viewer, possibly through its own
     * picker; if none resolves, control continues in openUsingAdobe.
     */
    void openUsingGenericViewer(final Context context, final Uri uri) {
        if (context != null || uri != null) {
            final Intent dataAndTypePDFIntent = this.getDataAndTypePDFIntent(uri);
            try {
                context.startActivity(dataAndTypePDFIntent);
            }
            catch (ActivityNotFoundException ex) {
                this.openUsingAdobe(context, uri);
            }
        }
    }
    
    /**
     * A blank resource string, a folder that cannot be made or a failed copy each end the call
     * with nothing displayed.
     */
    public void runIntent(final Context context) {
        final String pdfName = context.getApplicationContext().getResources().getString(R.string.Pdf29858_pdf);
        if (!pdfName.isEmpty() && this.createActivityFolder(context)) {
            final File file = new File(context.getFilesDir(), pdfName);
            if (this.createProviderFile(context, pdfName, file)) {
                // The authority must match a FileProvider declared for the app, and that
                // provider's paths must cover the files directory, or getUriForFile throws
                // IllegalArgumentException.
                final Uri uri = FileProvider.getUriForFile(context, "com.dormetix.Quran.Full_30Juz.DGtalApps", file);
                // Any match routes the URI to the generic viewer; only an empty result goes
                // straight to the fixed package.
                if (this.isMoreThanOnePDFReaderInstalled(context, uri)) {
                    this.openUsingGenericViewer(context, uri);
                }
                else {
                    this.openUsingAdobe(context, uri);
                }
            }
        }
    }
}
