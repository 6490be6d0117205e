/*
 * Copies the bundled PDF asset named by the string resource Pdf29833_pdf into the app's private
 * files directory and lets an external app view it through a FileProvider content URI. runIntent
 * runs the sequence: it rejects an empty name, ensures a folder named after the class exists,
 * overwrites any prior copy from the asset, and builds the URI. Querying the package manager with
 * an intent that has no grant flag chooses the branch. If a handler exists, an unpinned
 * ACTION_VIEW with read permission is started. If not, the intent is pinned to kAdobePackageName,
 * and when that package is missing a yes/no dialog sends the user to a store page via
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

public class Pdf29833 {

    /**
     * Package id for both the pinned view intent and the store links built in the dialog, so all
     * of them follow this one value.
     */
    private static final String kAdobePackageName = "com.adobe.reader";

    /**
     * Tolerates null because createProviderFile may close a stream that never opened; an
     * IOException on close is printed so the next close still runs.
     */
    private void closeSilently(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * True if filesDir/Pdf29833 already exists or mkdirs creates it. After the first run, exists()
     * alone answers. The copied PDF goes into filesDir, not into this folder.
     */
    private boolean createActivityFolder(Context context) {
        File activityFolder = new File(context.getFilesDir() + File.separator + Pdf29833.class.getSimpleName());

        // if folder already exists => return true; otherwise try to create it
        return activityFolder.exists() || activityFolder.mkdirs();
    }

    /**
     * Returns true only after a complete copy with no IOException. If the asset is missing, open
     * throws, the result is false, and runIntent does not open anything.
     */
    private boolean createProviderFile(Context context, String assetFileName, File providerFile) {
        boolean success = false;

        // remove any stale copy before writing
        if (providerFile.exists()) providerFile.delete();

        // fill file with data
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            inputStream = context.getAssets().open(assetFileName);
            outputStream = new FileOutputStream(providerFile);

            // Reads in chunks of up to 1024 bytes; for a 1500-byte asset that is 1024 then 476
            // bytes, then read returns -1 and copying stops.
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) > 0)
                outputStream.write(buf, 0, len);

            // Only a fully drained stream gets here, so a failure during copying keeps success
            // false.
            success = true;
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // Input is closed before output; a null left by a failed open or constructor is
            // accepted.
            closeSilently(inputStream);
            closeSilently(outputStream);
        }
        return success;
    }

    /**
     * There is no grant flag here. This intent serves the package query.
     */
    private Intent getBasePDFIntent(Uri fileUri) {
        // Shares its action, type and category with the open intent, so the query answers for the
        // intent that will actually be started.
        Intent pdfOpenIntent = new Intent(Intent.ACTION_VIEW);
        pdfOpenIntent.setDataAndType(fileUri, "application/pdf");
        pdfOpenIntent.addCategory(Intent.CATEGORY_DEFAULT);
        return pdfOpenIntent;
    }
    private Intent getDataAndTypePDFIntent(Uri fileUri) {
        Intent openIntent = new Intent(Intent.ACTION_VIEW);
        openIntent.setDataAndType(fileUri, "application/pdf");
        // setFlags sets the read grant as the only flag, so whichever app receives the intent can
        // read the content URI without storage permission.
        openIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        //permission to grant temporary permission
        openIntent.addCategory(Intent.CATEGORY_DEFAULT);
        return openIntent;
    }
    /**
     * True when at least one activity matches, and false when context is null or the list is
     * empty; runIntent uses it to choose the open path.
     */
    boolean isMoreThanOnePDFReaderInstalled (Context context, Uri externalFileUri) {
        boolean result = false;
        if (context != null) {
            Intent searchIntent = getBasePDFIntent(externalFileUri);
            // use queryIntentActivities with MATCH_DEFAULT_ONLY to return the same activities
            // which are shown by "open with..." dialog

            List<ResolveInfo> availableActivities = context.getPackageManager()
                    .queryIntentActivities(searchIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (availableActivities != null && !availableActivities.isEmpty()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * The store dialog appears only when the pinned start throws ActivityNotFoundException. The
     * dialog is built on context, so an Activity context is expected here.
     */
    void openUsingAdobe (final Context context, Uri externalFileUri) {

        if ( context != null || externalFileUri != null ) {
            Intent openAdobeIntent = getDataAndTypePDFIntent(externalFileUri);
            // setPackage to Adobe Reader - to not show the openWith dialog
            openAdobeIntent.setPackage(kAdobePackageName);
            try {
                // Fails with ActivityNotFoundException when the pinned package has no activity for
                // this intent.
                context.startActivity(openAdobeIntent);
            } catch (ActivityNotFoundException adobeAppNotInstalledEx) {
                // suggest to download Adobe Reader
                try {
                    AlertDialog.Builder adobeDialog = new AlertDialog.Builder(context);

                    adobeDialog
                            .setTitle("Adobe Reader")
                            .setCancelable(true)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Picks one of three store links based on the StoreLauncher
                                    // checks. Each call passes the context, a store-scheme link and
                                    // an http(s) link.
                                    if ( StoreLauncher.isAmazonDevice() ) {
                                        StoreLauncher.openStore(context,
                                                "amzn://apps/android?p=" + kAdobePackageName,
                                                "http://www.amazon.com/gp/mas/dl/android?p=" + kAdobePackageName);
                                    } else {
                                        if (StoreLauncher.isSamsungDevice()) {
                                            String samsungAdobeUri = StoreLauncher.getSamsungStoreUrl(kAdobePackageName);
                                            StoreLauncher.openStore(context,
                                                    samsungAdobeUri,
                                                    "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                        } else {
                                            String link = "market://details?id=" + kAdobePackageName;
                                            String refLink = "https://play.google.com/store/apps/details?id=" + kAdobePackageName;
                                            StoreLauncher.openStore(context, link, refLink);
                                        }
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Closes the dialog with no store opened; with
                                    // setCancelable(true), back does the same.
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = adobeDialog.create();
                    alert.show();
                } catch (ActivityNotFoundException ex) {
                    // Brief market_not_installed message if an ActivityNotFoundException escapes
                    // building or showing the dialog.
                    Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Lets the system resolve the handler for the granted intent. If that fails, it retries
     * through openUsingAdobe, which adds the package pin and the store prompt.
     */
    void openUsingGenericViewer (Context context, Uri externalFileUri) {
        if (context != null || externalFileUri != null) {
            Intent openIntent = getDataAndTypePDFIntent(externalFileUri);
            try {
                context.startActivity(openIntent);
            } catch (ActivityNotFoundException e) {
                //user has no installed PDF Viewer - fall back to Adobe Reader, which offers a download if missing
                openUsingAdobe(context, externalFileUri);
            }
        }
    }

    /**
     * The PDF is copied afresh from assets on every call before opening. An empty name, a failed
     * folder, or a failed copy each stop the call without any message.
     */
    public void runIntent(Context context) {

 	  // The application context is used for the resource lookup only; the passed context handles
 	  // files, activity starts and the dialog.
 	  Context mContext=context.getApplicationContext();
      String fileName = mContext.getResources().getString(R.string.Pdf29833_pdf);

        if (!fileName.isEmpty() && createActivityFolder(context)) {

            // The resource value is both asset path and file name, so c.pdf maps assets/c.pdf to
            // filesDir/c.pdf.
            File providerFile = new File(context.getFilesDir(), fileName);
            // getUriForFile below needs a provider registered under this authority with paths
            // covering filesDir, or it throws IllegalArgumentException.
            if (createProviderFile(context, fileName, providerFile)) {
                // all required files, etc were successfully created
                // now: can open

                Uri externalFileUri = FileProvider.getUriForFile(context, "com.dormetix.Quran.Full_30Juz.DGtalApps", providerFile);
                // apply flag Intent.FLAG_GRANT_READ_URI_PERMISSION for ACTION_VIEW Intent
                // to allow external application to read file even do not have appropriate Android permissions
                if (isMoreThanOnePDFReaderInstalled(context, externalFileUri)) {
                    // A handler was found, so the unpinned intent is started.
                    openUsingGenericViewer(context, externalFileUri);
                } else {
                    // No handler was found, so the pinned package is tried, leading to the store
                    // dialog if it is absent.
                    openUsingAdobe(context, externalFileUri);
                }
            }
        }
	}

}
