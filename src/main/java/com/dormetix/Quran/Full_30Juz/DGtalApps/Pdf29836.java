/*
 * Copies one PDF shipped in the app's assets into internal storage and opens it in a viewer.
 * runIntent runs the steps in order: asset name from a string resource, folder check, asset copy,
 * FileProvider content URI, then a package-manager query. When a viewer resolves,
 * openUsingGenericViewer starts it and falls back to openUsingAdobe on failure; otherwise
 * openUsingAdobe targets a single reader package and, if that is absent, prompts to open a store
 * page via StoreLauncher. The class has no fields, so calls share no state.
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

public class Pdf29836 {
    /**
     * Skips null because a stream may never have been opened when createProviderFile fails early;
     * a close error is logged and swallowed.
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
        // mkdirs() returns false when the folder already exists, so exists() is checked first to
        // let repeat calls through.
        File file = new File(c.getFilesDir() + File.separator + "Pdf29836");
        return file.exists() || file.mkdirs();
    }

    private boolean createProviderFile(Context c, String pdfName, File providerFile) {
        // An older copy is deleted so every run writes fresh bytes from the asset; whether
        // delete() succeeded is not checked.
        if (providerFile.exists())
            providerFile.delete();

        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = c.getAssets().open(pdfName);
            outputStream = new FileOutputStream(providerFile);

            byte[] buffer = new byte[1024];
            int length;
            // The loop ends when read() returns -1; for a 3000-byte asset the writes are 1024,
            // 1024 and 952 bytes.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }

            // Both streams are still closed by finally before this returns; an IOException from
            // opening, reading or writing makes the method return false.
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
     * Used only for the resolve query, so it needs no URI grant flag.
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
        // setFlags overwrites every flag with the read grant, letting the viewer read the
        // FileProvider content URI it receives.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri uri) {
        if (context != null) {
            Intent baseIntentToQuery = getBasePDFIntent(uri);
            List<ResolveInfo> pdfReadersList = context.getPackageManager().queryIntentActivities(baseIntentToQuery, PackageManager.MATCH_DEFAULT_ONLY);
            // One resolving activity is enough for true, which routes runIntent to the generic
            // viewer; a null context returns false.
            return (pdfReadersList != null && !pdfReadersList.isEmpty());
        }
        return false;
    }

    void openUsingAdobe(final Context context, Uri resourcePath) {
        if (context != null && resourcePath != null) {
            Intent uriPDFIntent = getDataAndTypePDFIntent(resourcePath);
            // Restricting the intent to one package means a missing reader raises
            // ActivityNotFoundException, handled below by the install prompt.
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
                                        // Amazon devices are tested first, then Samsung, with
                                        // Google Play as the default; each store call gets an
                                        // app-store link and a web link.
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
                    // Shown only when an ActivityNotFoundException escapes creating or showing the
                    // dialog, using the market_not_installed string.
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
                // When no viewer accepts the generic intent, control moves to the single-reader
                // path and its install prompt.
                openUsingAdobe(context, resourcePath);
            }
        }
    }

    public void runIntent(Context c) {
        // An empty asset name stops the flow with no message; c is dereferenced unchecked, so it
        // must not be null.
        String pdfName = c.getApplicationContext().getResources().getString(R.string.Pdf29836_pdf);
        if (!pdfName.isEmpty()) {
            if (createActivityFolder(c)) {
                File pdfFile = new File(c.getFilesDir(), pdfName);
                if (createProviderFile(c, pdfName, pdfFile)) {
                    // The authority must name a FileProvider declared for the app and the file
                    // must sit under one of its exposed paths, otherwise IllegalArgumentException
                    // is thrown.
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
