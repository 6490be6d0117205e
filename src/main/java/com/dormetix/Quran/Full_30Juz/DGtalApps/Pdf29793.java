/*
 * Delivers one bundled PDF to the user by writing a copy into internal storage and opening it
 * through a FileProvider URI. runIntent takes the asset name from a string resource, stops early
 * on an empty name, a failed folder step or a failed copy, and otherwise picks a viewer path. If
 * no implicit viewer resolves, it tries a single named package. If that package is missing, the
 * user gets a dialog that can open a store page, chosen by device checks. No instance state is
 * used.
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

public class Pdf29793 {
    /**
     * Returns whether the package manager lists one or more default activities for viewing this
     * URI as "application/pdf". A null context returns false.
     */
    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri uri) {
        if (context != null) {
            Intent intent = getBasePDFIntent(uri);
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            return resInfoList != null && !resInfoList.isEmpty();
        }
        return false;
    }

    /**
     * Starts the granted view intent without naming a package. If nothing resolves, control passes
     * to openUsingAdobe with the same URI.
     */
    void openUsingGenericViewer(final Context context, final Uri uri) {
        if (context != null && uri != null) {
            Intent intent = getDataAndTypePDFIntent(uri);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                openUsingAdobe(context, uri);
            }

        }
    }

    /**
     * Restricts the intent to one package. A missing install is caught, and a cancelable dialog
     * asks whether to open a store page for it.
     */
    void openUsingAdobe(final Context context, final Uri uri) {
        if (context != null && uri != null) {
            Intent intent = getDataAndTypePDFIntent(uri);
            intent.setPackage("com.adobe.reader");
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                try {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                    dialog.setTitle("Adobe Reader").setCancelable(true).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (StoreLauncher.isAmazonDevice()) {
                                StoreLauncher.openStore(context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                            } else if (StoreLauncher.isSamsungDevice()) {
                                String storeUri = StoreLauncher.getSamsungStoreUrl("com.adobe.reader");
                                StoreLauncher.openStore(context, storeUri, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                            } else {
                                StoreLauncher.openStore(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
                            }
                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The no button only dismisses the dialog, so nothing is opened.
                            dialog.cancel();
                        }
                    });

                    AlertDialog alert = dialog.create();
                    alert.show();
                } catch (ActivityNotFoundException noMarket) {
                    Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Creates the "Pdf29793" folder under getFilesDir when it is absent. Returns false only when
     * it is absent and mkdirs fails, which stops runIntent.
     */
    private boolean createActivityFolder(Context context) {
        File folder = new File(context.getFilesDir() + File.separator + "Pdf29793");
        return folder.exists() || folder.mkdirs();
    }

    /**
     * Copies the named asset to providerFile. It returns false after printing an IOException, for
     * example when the asset name is not found.
     */
    private boolean createProviderFile(Context context, String assetFileName, File providerFile) {

        // always overwrite file
        if (providerFile.exists()) {
            providerFile.delete();
        }

        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getAssets().open(assetFileName);
            os = new FileOutputStream(providerFile);
            // Fixed 1024-byte buffer: a 1024-byte asset takes one full write, then read reports
            // the end.
            byte[] buffer = new byte[1024];

            int read;
            while ((read = is.read(buffer)) > 0) {
                os.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(is);
            close(os);
        }

        return false;
    }

    /**
     * Closes a stream without throwing: it skips null and only prints an IOException.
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
     * Intent for the resolve query only. It carries no grant flag because it is never launched.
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
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Public entry point. Only the resource lookup uses the application context, while folder,
     * copy and URI work use the passed context.
     */
    public void runIntent(Context context) {
        Context applicationContext = context.getApplicationContext();
        String assetFileName = applicationContext.getResources().getString(R.string.Pdf29793_pdf);

        if (assetFileName.isEmpty()) {
            return;
        }

        if (!createActivityFolder(context)) {
            return;
        }

        File exportedFile = new File(context.getFilesDir(), assetFileName);
        if (!createProviderFile(context, assetFileName, exportedFile)) {
            return;
        }

        // The FileProvider authority must match the app's declared provider, whose paths must
        // include the file, or this call throws IllegalArgumentException.
        Uri file = FileProvider.getUriForFile(context, "com.dormetix.Quran.Full_30Juz.DGtalApps", exportedFile);

        // With at least one resolver the generic path runs. Otherwise the package-specific path
        // runs directly.
        if (isMoreThanOnePDFReaderInstalled(context, file)) {
            openUsingGenericViewer(context, file);
        } else {
            openUsingAdobe(context, file);
        }
    }
}
