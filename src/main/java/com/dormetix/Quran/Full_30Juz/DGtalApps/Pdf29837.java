/*
 * Copies one PDF from the app's assets into internal storage and hands it to an installed viewer.
 * runIntent sequences everything: the asset name comes from a string resource, then a folder is
 * ensured, the asset is copied, a FileProvider content URI is built and the package manager is
 * queried. A resolving viewer is launched through openUsingGenericViewer, which falls back to
 * openUsingAdobe; with none, openUsingAdobe targets one reader package and offers a store page via
 * StoreLauncher if it is missing. Nothing is stored in fields between calls.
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

public class Pdf29837 {
    /**
     * A null stream is ignored since createProviderFile may throw before opening both; an
     * IOException on close is only printed.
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

    private boolean createActivityFolder(Context c) {
        // Checking exists() before mkdirs() matters because mkdirs() reports false for a folder
        // already made, which would halt runIntent.
        File file = new File(c.getFilesDir() + File.separator + "Pdf29837");
        return file.exists() || file.mkdirs();
    }

    private boolean createProviderFile(Context c, String pdfName, File providerFile) {
        // The previous copy is removed so the file always mirrors the current asset; the delete()
        // result is discarded.
        if (providerFile.exists())
            providerFile.delete();

        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = c.getAssets().open(pdfName);
            outputStream = new FileOutputStream(providerFile);

            byte[] buffer = new byte[1024];
            int length;
            // Copies in chunks of up to 1024 bytes until read() gives -1; a 1500-byte asset is
            // written as 1024 then 476 bytes.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }

            // finally still closes both streams before true is returned; any IOException skips
            // here to the catch and the method returns false.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(inputStream);
            close(outputStream);
        }
        return false;
    }

    /**
     * No grant flag is set because this intent only serves the resolve query and is never
     * launched.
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
        // setFlags replaces the flag set with the read grant so the chosen viewer may open the
        // FileProvider content URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri uri) {
        if (context != null) {
            Intent baseIntentToQuery = getBasePDFIntent(uri);
            List<ResolveInfo> pdfReadersList = context.getPackageManager().queryIntentActivities(baseIntentToQuery, PackageManager.MATCH_DEFAULT_ONLY);
            // True once a single default-category activity resolves, so one viewer is enough for
            // the generic path; null context means false.
            return (pdfReadersList != null && !pdfReadersList.isEmpty());
        }
        return false;
    }

    void openUsingAdobe(final Context context, Uri resourcePath) {
        if (context != null && resourcePath != null) {
            Intent uriPDFIntent = getDataAndTypePDFIntent(resourcePath);
            // With the package fixed, startActivity throws ActivityNotFoundException unless that
            // reader is installed, triggering the prompt below.
            uriPDFIntent.setPackage("com.adobe.reader");
            try {
                context.startActivity(uriPDFIntent);
            } catch (ActivityNotFoundException e) {
                try {
                    android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(context);
                    alertDialogBuilder.setTitle("Adobe Reader")
                            .setCancelable(true)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int which) {
                                        // The store follows the device check: Amazon, else
                                        // Samsung, else Google Play, each given an app-store link
                                        // and a web link.
                                        if (StoreLauncher.isAmazonDevice())
                                            StoreLauncher.openStore(context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                        else if (StoreLauncher.isSamsungDevice()) {
                                            String samsungStoreUrl = StoreLauncher.getSamsungStoreUrl("com.adobe.reader");
                                            StoreLauncher.openStore(context, samsungStoreUrl, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                        } else
                                            StoreLauncher.openStore(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");

                                }
                            }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder
                            .create();
                    alertDialog.show();
                } catch (ActivityNotFoundException e1) {
                    // Runs only if an ActivityNotFoundException escapes dialog creation or
                    // display; the message is the market_not_installed string.
                    Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    void openUsingGenericViewer(Context context, Uri resourcePath) {
        if (context != null && resourcePath != null) {
            Intent uriPDFIntent = getDataAndTypePDFIntent(resourcePath);
            try {
                context.startActivity(uriPDFIntent);
            } catch (ActivityNotFoundException e) {
                // If no app takes the generic intent, the single-reader path runs and can still
                // end in the install prompt.
                openUsingAdobe(context, resourcePath);
            }
        }
    }

    public void runIntent(Context c) {
        // An empty string resource ends the flow without feedback; c is used unchecked and must be
        // non-null.
        String pdfName = c.getApplicationContext().getResources().getString(R.string.Pdf29837_pdf);
        if (!pdfName.isEmpty()) {
            if (createActivityFolder(c)) {
                File pdfFile = new File(c.getFilesDir(), pdfName);
                if (createProviderFile(c, pdfName, pdfFile)) {
                    // getUriForFile throws IllegalArgumentException unless this authority matches
                    // a declared FileProvider whose paths cover the file.
                    Uri pdfPath = FileProvider.getUriForFile(c, "com.dormetix.Quran.Full_30Juz.DGtalApps", pdfFile);
                    if (isMoreThanOnePDFReaderInstalled(c, pdfPath)) {
                        openUsingGenericViewer(c, pdfPath);
                    } else {
                        openUsingAdobe(c, pdfPath);
                    }
                }
            }
        }
    }

}
