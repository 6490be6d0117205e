/*
 * Copies the bundled PDF asset named by a string resource into internal storage and hands it to an
 * external viewer as a FileProvider content URI. runIntent sequences the work: it checks a
 * class-named folder, copies the asset, builds the URI, then picks a launch path based on a
 * package-manager query. The launch paths share one base view intent and add a read-URI grant, and
 * the fixed-reader path ends in a yes/no dialog that offers that reader's store page via
 * StoreLauncher.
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

public class Pdf29775 {

    private boolean createActivityFolder(Context context) {

        File dir = new File(context.getFilesDir() + File.separator + "Pdf29775");
        return dir.exists() || dir.mkdirs();
    }

    /**
     * Deletes any existing copy first, then streams the asset into file. The result is true only
     * if the whole copy finished; an IOException is logged and the method returns false.
     */
    private boolean createProviderFile(Context context, String resource, File file) {

        if (file.exists()) file.delete();

        InputStream in = null;
        OutputStream out = null;

        try {

            in = context.getAssets().open(resource);
            out = new FileOutputStream(file);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);

            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing happens here on every path, including the early return true, so no stream
            // stays open after a copy.
            close(in);
            close(out);
        }

        return false;
    }

    /**
     * Tolerates null because a stream may never have been opened when the exception was thrown.
     */
    private void close(Closeable resource) {

        if (resource == null) return;

        try {
            resource.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void runIntent(Context context) {

        String asset = context.getApplicationContext().getResources().getString(R.string.Pdf29775_pdf);

        // An empty resource value means no PDF for this class, so the whole flow is skipped.
        if (asset.equals("")) return;
        if (!createActivityFolder(context)) return;

        // The asset name doubles as the file name inside the files directory, and the next step
        // overwrites that file on every call.
        File file = new File(context.getFilesDir(), asset);
        if (!createProviderFile(context, asset, file)) return;

        Uri uri = FileProvider.getUriForFile(context, "com.dormetix.Quran.Full_30Juz.DGtalApps", file);
        // When the query finds no viewer, the fixed reader is tried, which ends in the store
        // prompt if that reader is also absent; otherwise any matching viewer is started.
        if (!isMoreThanOnePDFReaderInstalled(context, uri)) {

            openUsingAdobe(context, uri);
        } else {
            openUsingGenericViewer(context, uri);
        }
    }

    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri uri) {

        if (context == null) return false;

        Intent intent = getBasePDFIntent(uri);
        // MATCH_DEFAULT_ONLY keeps only activities that declare the default category, which
        // getBasePDFIntent adds, so the query matches what startActivity would resolve.
        List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return (resolveInfo != null && !resolveInfo.isEmpty());
    }

    /**
     * Starts whatever activity the system resolves for the PDF, and falls back to openUsingAdobe
     * when none is found.
     */
    void openUsingGenericViewer(Context context, Uri uri) {

        if (context == null && uri == null) return;

        Intent intent = getDataAndTypePDFIntent(uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openUsingAdobe(context, uri);
        }
    }

    /**
     * Aims the intent at one fixed reader package and, if it is missing, shows a cancelable dialog
     * whose yes button opens a store page for that package.
     */
    void openUsingAdobe(final Context context, Uri uri) {

        if (context == null && uri == null) return;

        Intent intent = getDataAndTypePDFIntent(uri);
        intent.setPackage("com.adobe.reader");

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                final String packageName = "com.adobe.reader";
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder
                        .setTitle("Adobe Reader")
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            public final void onClick(DialogInterface dialog, int which) {

                                if (StoreLauncher.isAmazonDevice()) {
                                    StoreLauncher.openStore(context,
                                            "amzn://apps/android?p=" + packageName,
                                            "http://www.amazon.com/gp/mas/dl/android?p=" + packageName);
                                } else if (StoreLauncher.isSamsungDevice()) {

                                    String samsungStoreUrl = StoreLauncher.getSamsungStoreUrl(packageName);
                                    StoreLauncher.openStore(context,
                                            samsungStoreUrl,
                                            "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                } else {
                                    StoreLauncher.openStore(context,
                                            "market://details?id=" + packageName,
                                            "https://play.google.com/store/apps/details?id=" + packageName);
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                            // The no button only dismisses the dialog; nothing is opened.
                            public final void onClick(DialogInterface dialog, int which) {

                                dialog.cancel();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            } catch (ActivityNotFoundException ex) {
                // Shown only if an ActivityNotFoundException escapes building or showing the
                // dialog; store links are opened later in the click listener, outside this try.
                Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The resolution check and both launch paths start from this intent, so all of them match the
     * same set of activities.
     */
    private Intent getBasePDFIntent(Uri uri) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        return intent;
    }

    private Intent getDataAndTypePDFIntent(Uri uri) {

        Intent intent = getBasePDFIntent(uri);

        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
