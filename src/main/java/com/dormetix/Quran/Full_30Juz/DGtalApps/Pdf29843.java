/*
 * Copies one PDF from the app's assets into internal storage and hands it to an outside viewer
 * through a content URI. runIntent drives every step in order: read the asset name from a string
 * resource, ensure a subfolder exists, copy the asset, wrap the copy with FileProvider, then query
 * for PDF viewers. A resolving viewer is launched generically. Otherwise, or if that launch fails,
 * a fixed package is targeted, and if it is absent a dialog offers its store page. No state is
 * kept between calls.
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

public class Pdf29843 {

    /**
     * Accepts null so the finally block can pass streams that were never opened; a failed close is
     * only logged.
     */
    private void close(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true if the "Pdf29843" subfolder already exists or mkdirs succeeds, and runIntent
     * stops on false.
     */
    private boolean createActivityFolder(Context context) {
        File target = new File(context.getFilesDir() + File.separator + "Pdf29843");
        if (!target.exists()) {
            return target.mkdirs();
        }
        return true;
    }

    /**
     * Returns true only when the whole asset has been copied into target without an IOException.
     */
    private boolean createProviderFile(Context context, String pFilename,
                                       File target) {
        // Any earlier copy is removed first, so each run writes the file afresh from the asset.
        if (target.exists()) {
            target.delete();
        }
        InputStream stream = null;
        OutputStream output = null;
        try {
            stream = context.getAssets().open(pFilename);
            output = new FileOutputStream(target);

            // Copies in 1 KB chunks: a 2500-byte asset typically arrives as 1024, 1024 and 452
            // bytes, then read returns -1 and the loop ends.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = stream.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike; either stream may still be null if opening the
            // asset or the output file threw.
            close(stream);
            close(output);
        }
        return false;
    }

    /**
     * Used only to query for viewers, so it carries no URI read grant.
     */
    private Intent getBasePDFIntent(Uri path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(path, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    private Intent getDataAndTypePDFIntent(Uri path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(path, "application/pdf");
        // setFlags replaces all flags, leaving the read grant as the only one; it lets the
        // launched viewer read the FileProvider content URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Returns true when at least one activity resolves for viewing path as a PDF, and false when
     * none does or context is null.
     */
    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri path) {
        boolean result = false;
        if (context != null) {
            Intent intent = getBasePDFIntent(path);

            // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, the same set
            // startActivity would consider.
            List<ResolveInfo> pdfreaders = context.getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            result = pdfreaders != null && !pdfreaders.isEmpty();
        }
        return result;
    }

    /**
     * Does nothing unless both context and path are non-null.
     */
    void openUsingAdobe(final Context context, Uri path) {
        if (context != null && path != null) {
            Intent intent = getDataAndTypePDFIntent(path);
            // Restricting the intent to one package makes startActivity throw
            // ActivityNotFoundException when that package is not installed, which leads to the
            // dialog.
            intent.setPackage("com.adobe.reader");
            try {

                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                try {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setTitle("Adobe Reader")
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The StoreLauncher device checks choose which pair of store URIs
                                // goes to openStore; the last branch is the default.
                                if (StoreLauncher.isAmazonDevice()) {
                                    final String appPackageName = "com.adobe.reader";
                                    StoreLauncher.openStore(context, "amzn://apps/android?p=" + appPackageName, "http://www.amazon.com/gp/mas/dl/android?p=" + appPackageName);
                                } else if (StoreLauncher.isSamsungDevice()) {
                                    final String samsungStoreUrl = StoreLauncher.getSamsungStoreUrl("com.adobe.reader");
                                    StoreLauncher.openStore(context, samsungStoreUrl, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                } else {
                                    final String appPackageName = "com.adobe.reader";

                                    StoreLauncher.openStore(context, "market://details?id=" + appPackageName, "https://play.google.com/store/apps/details?id=" + appPackageName);

                                }
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            // Declining only dismisses the dialog.
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.create().show();
                } catch (ActivityNotFoundException e1) {
                    // Shown if building or showing the dialog throws ActivityNotFoundException.
                    Toast.makeText(context, R.string.market_not_installed,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * If no viewer can be started for path, falls back to the fixed-package route.
     */
    void openUsingGenericViewer(Context context, Uri path) {
        if (context != null && path != null) {
            Intent intent = getDataAndTypePDFIntent(path);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                openUsingAdobe(context, path);
            }
        }
    }

    /**
     * myContext must be non-null, since it is dereferenced before any check.
     */
    public void runIntent(Context myContext) {

        String filename = myContext.getApplicationContext().getResources().getString(R.string.Pdf29843_pdf);
        // An empty resource value means no asset is set, and nothing happens.
        if (!"".equals(filename)) {
            if (createActivityFolder(myContext)) {
                // The copy is placed in the files directory itself under the asset's own name.
                File target = new File(myContext.getFilesDir(),
                        filename);
                if (createProviderFile(myContext, filename, target)) {
                    // The authority must match a FileProvider declared in the app manifest, or
                    // getUriForFile fails.
                    Uri path = FileProvider.getUriForFile(myContext,
                            "com.dormetix.Quran.Full_30Juz.DGtalApps", target);
                    // Any resolving viewer sends control to the generic launch; with none, the
                    // fixed package is tried directly.
                    if (isMoreThanOnePDFReaderInstalled(myContext, path)) {
                        openUsingGenericViewer(myContext, path);
                    } else {
                        openUsingAdobe(myContext, path);
                    }
                }
            }
        }
    }
}
