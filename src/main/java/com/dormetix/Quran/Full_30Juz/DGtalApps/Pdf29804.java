/*
 * Copies a single bundled PDF, named by the string resource R.string.Pdf29804_pdf, from the APK
 * assets into internal storage and hands it to an external viewer. runIntent drives everything: it
 * validates the name, ensures a Pdf29804 folder exists under filesDir, copies the asset with
 * createProviderFile and turns the copy into a FileProvider content URI. A PackageManager query
 * for application/pdf viewers then decides between an implicit view intent and an intent pinned to
 * one reader package. The pinned path falls back to a dialog that opens a store page through
 * StoreLauncher. There are no fields, so nothing persists between calls.
 */
package com.dormetix.Quran.Full_30Juz.DGtalApps;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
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

public class Pdf29804 {

    /**
     * Returns true when filesDir/Pdf29804 exists or mkdirs manages to create it; a false result
     * makes runIntent return before any copy.
     */
    private boolean createActivityFolder(Context context){
        File appFilesDirectory = new File(context.getFilesDir() + File.separator + Pdf29804.class.getSimpleName());
        return (appFilesDirectory.exists() || appFilesDirectory.mkdirs());
    }

    /**
     * Null-tolerant and swallows IOException, so both streams can be closed in finally even if the
     * asset never opened.
     */
    private void close(Closeable stream){
        if (stream == null) {
            return;
        }

        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites file with the full contents of the asset at fileAssetPath. Any IOException from
     * open, read or write makes it return false and may leave a truncated file.
     */
    private boolean createProviderFile(Context context, String fileAssetPath, File file){
        boolean success = true;

        if (file.exists()) {
            file.delete();
        }

        InputStream input = null;
        OutputStream output = null;

        try {
            input = context.getAssets().open(fileAssetPath);
            output = new FileOutputStream(file);

            byte[] buf = new byte[1024];
            int len;
            // read returns -1 only at end of stream and otherwise at least one byte for this
            // 1024-byte buffer; a 3000-byte asset takes three full chunks then one of 952 bytes.
            while ((len = input.read(buf)) > 0) {
                output.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        } finally {
            close(input);
            close(output);
        }

        return success;
    }

    /**
     * Used only for the PackageManager query, so it carries no permission grant.
     */
    private Intent getBasePDFIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * The read grant lets the viewer open the content URI served by FileProvider; setFlags
     * overwrites rather than adds to existing flags.
     */
    private Intent getDataAndTypePDFIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    // true as soon as at least one activity can view the PDF
    boolean isMoreThanOnePDFReaderInstalled(final Context context, final Uri uri) {
        boolean result = false;
        if (context != null) {
            final Intent basePDFIntent = getBasePDFIntent(uri);
            final PackageManager manager = context.getPackageManager();
            // MATCH_DEFAULT_ONLY limits results to activities declaring CATEGORY_DEFAULT, matching
            // what startActivity accepts for implicit intents.
            final List<ResolveInfo> infos = manager.queryIntentActivities(basePDFIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (null != infos && !infos.isEmpty()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Targets a single reader package; when that package is absent, a dialog offers to open its
     * store listing instead.
     */
    void openUsingAdobe(final Context context, final Uri uri) {
        if (context == null && uri == null) {
            return;
        }

        final Intent intent = getDataAndTypePDFIntent(uri);

        // Restricting the intent to this package makes startActivity throw
        // ActivityNotFoundException if the package is not installed, which triggers the dialog.
        intent.setPackage("com.adobe.reader");
        try {
            context.startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Adobe Reader")
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {

                                // The Amazon check wins over the Samsung check; devices matching
                                // neither get the default store. Each branch passes openStore a
                                // store-scheme URI plus a web URL.
                                if (StoreLauncher.isAmazonDevice()) {
                                    // user is in Amazon App Store
                                    StoreLauncher.openStore(context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                }
                                else if (StoreLauncher.isSamsungDevice()) {
                                    // user is in Samsung App Store:
                                    final String pkgname = "com.adobe.reader";
                                    // The store link is derived from the package name, while its
                                    // web URL is a general search page.
                                    final String samsungStoreUrl = StoreLauncher.getSamsungStoreUrl(pkgname);
                                    StoreLauncher.openStore(context, samsungStoreUrl, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                }
                                else {
                                    //by default: open Android Market App
                                    StoreLauncher.openStore(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancels the dialog without launching anything.
                                dialog.cancel();
                            }
                        });
                final AlertDialog dialog = builder.create();
                dialog.show();
            } catch (final ActivityNotFoundException e2) {
                Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Tries whichever viewer the system resolves for the implicit intent and drops to
     * openUsingAdobe on ActivityNotFoundException.
     */
    void openUsingGenericViewer(final Context context, final Uri uri) {
        if (context == null && uri == null) {
            return;
        }

        final Intent intent = getDataAndTypePDFIntent(uri);
        try {
            context.startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            //no generic app installed:
            openUsingAdobe(context, uri);
        }
    }

    /**
     * The folder check and asset copy must both succeed before a URI is built, since getUriForFile
     * needs an existing file and a failed copy means nothing is opened.
     */
    public void runIntent(Context context){
        Resources mResources = context.getApplicationContext().getResources();
        // This one string serves as the asset path and the output file name, e.g. b.pdf copies
        // assets/b.pdf to filesDir/b.pdf; an empty string ends the call.
        String pdfFileName = mResources.getString(R.string.Pdf29804_pdf);
        if(pdfFileName.isEmpty() || ! createActivityFolder(context)){
            return;
        }

        File file = new File(context.getFilesDir(), pdfFileName);
        boolean ret = createProviderFile(context, pdfFileName, file);
        if(ret){
            // The authority has to match a FileProvider in the manifest and the file must sit
            // under one of its configured paths, otherwise getUriForFile throws
            // IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(context, "com.dormetix.Quran.Full_30Juz.DGtalApps", file);

            // When a viewer resolves, the implicit intent goes first; when none does, the pinned
            // reader is tried straight away.
            if(isMoreThanOnePDFReaderInstalled(context, uri)){
                openUsingGenericViewer(context, uri);
            }else{
                openUsingAdobe(context, uri);
            }
        }
    }
}
