/*
 * Copies a PDF bundled in the app's assets into internal storage and opens it in a viewer through
 * a FileProvider content URI. The public runIntent sets the order of steps: it reads the asset
 * name from a string resource, makes sure a private folder exists, copies the asset, builds the
 * URI, and then picks a viewer. If any activity answers a plain PDF view query, the implicit
 * intent is started. Otherwise Adobe Reader is targeted directly, and if it is missing a dialog
 * offers its store listing. No field ever changes, so every call repeats the whole copy.
 */
package com.dormetix.Quran.Full_30Juz.DGtalApps;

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

public class Pdf29779 {

    /**
     * openUsingAdobe pins the view intent to this package, and the Samsung branch hands it to
     * StoreLauncher.getSamsungStoreUrl.
     */
    private static final String ADOBE_READER = "com.adobe.reader";
    private static final String ADOBE_READER_AMAZON_STORE = "amzn://apps/android?p=com.adobe.reader";
    private static final String ADOBE_READER_AMAZON_STORE_WEB = "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader";
    /**
     * Samsung has only a web fallback here, because its primary link is obtained from
     * StoreLauncher when the dialog button is clicked. The other stores each have a fixed
     * app-scheme URI paired with a web URL.
     */
    private static final String ADOBE_READER_SAMSUNG_STORE_WEB = "http://www.samsungapps.com/topApps/search.as?q=PDF";
    private static final String ADOBE_READER_GOOGLE_STORE = "market://details?id=com.adobe.reader";
    private static final String ADOBE_READER_GOOGLE_STORE_WEB = "https://play.google.com/store/apps/details?id=com.adobe.reader";

    /**
     * Accepts null because either stream in createProviderFile may still be unset when an earlier
     * open throws. A close failure is only printed, so it never replaces the copy's result.
     */
    private void close (Closeable closeable)
    {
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
     * Returns true if the folder under getFilesDir() already exists or mkdirs creates it;
     * runIntent stops on false. The PDF itself is written directly under getFilesDir(), not into
     * this folder.
     */
    private boolean createActivityFolder (Context context) {

        String path = context.getFilesDir() + File.separator + "Pdf29779";
        File f = new File(path);
        if (f.exists()) {
            return true;
        }
        return f.mkdirs();
    }

    private boolean createProviderFile(Context context, String fileName, File file) {
        // The delete result is ignored; a file that survives is still truncated when
        // FileOutputStream opens it.
        if (file.exists()) {
            file.delete();
        }

        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(fileName);
            out = new FileOutputStream(file);
            // Copies in 1024-byte chunks until read returns -1. For example, a 2500-byte asset
            // moves as 1024, 1024 and 452 bytes. Writing only len bytes keeps stale buffer
            // contents out of the last chunk.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            // A missing asset or a write error returns false, so runIntent opens nothing. Bytes
            // already written stay in the file.
            e.printStackTrace();
            return false;
        } finally {
            // The finally block runs on both the true and the false return, so both streams get
            // closed.
            close(in);
            close(out);
        }
        return true;
    }

    /**
     * Has no permission grant because it only serves as a query. CATEGORY_DEFAULT matches what
     * MATCH_DEFAULT_ONLY requires of implicit launches.
     */
    private Intent getBasePDFIntent(Uri file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(file, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * The read grant lets the receiving app open the FileProvider URI. setFlags replaces any
     * flags, so this grant is the only one set.
     */
    private Intent getDataAndTypePDFIntent(Uri file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(file, "application/pdf");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Returns true when at least one activity resolves, not only when there are several. A null
     * context counts as no match, which sends runIntent to the Adobe path.
     */
    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri file) {
        if (context == null) {
            return false;
        }

        Intent intent = getBasePDFIntent(file);
        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return (apps != null && !apps.isEmpty());
    }

    /**
     * If Adobe Reader is absent, startActivity throws ActivityNotFoundException and a cancelable
     * yes/no dialog follows instead.
     */
    void openUsingAdobe(final Context context, Uri file) {
        if (context == null && file == null) {
            return;
        }

        Intent intent = getDataAndTypePDFIntent(file);
        intent.setPackage(ADOBE_READER);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException exception) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // context is final because the listener captures it and uses it after this method
                // has returned.
                builder.setTitle("Adobe Reader").setCancelable(true).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick (DialogInterface dialog, int which)
                    {
                        // Open the Adobe Reader listing in the store that matches the device
                        if (StoreLauncher.isAmazonDevice()) {
                            StoreLauncher.openStore(context, ADOBE_READER_AMAZON_STORE, ADOBE_READER_AMAZON_STORE_WEB);
                        } else if (StoreLauncher.isSamsungDevice()) {
                            String samsungStoreUrl = StoreLauncher.getSamsungStoreUrl(ADOBE_READER);
                            StoreLauncher.openStore(context, samsungStoreUrl, ADOBE_READER_SAMSUNG_STORE_WEB);
                        } else {
                            StoreLauncher.openStore(context, ADOBE_READER_GOOGLE_STORE, ADOBE_READER_GOOGLE_STORE_WEB);
                        }
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick (DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            } catch (android.content.ActivityNotFoundException innerException) {
                Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Lets the system pick any installed viewer. If none resolves, it falls back to
     * openUsingAdobe, whose last step is the store dialog.
     */
    void openUsingGenericViewer(final Context context, Uri file) {
        if (context == null && file == null) {
            return;
        }
        Intent intent = getDataAndTypePDFIntent(file);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            openUsingAdobe(context, file);
        }
    }

    public void runIntent(Context context){
        String fileName;
        // An empty name ends the call with nothing shown.
        fileName = context.getApplicationContext().getResources().getString(R.string.Pdf29779_pdf);

        if (!fileName.isEmpty() && createActivityFolder(context)) {

            File file = new File(context.getFilesDir(), fileName);
            if (createProviderFile(context, fileName, file)) {
                // The authority must match a declared FileProvider whose paths cover
                // getFilesDir(); otherwise getUriForFile throws IllegalArgumentException.
                Uri path = FileProvider.getUriForFile(context, "com.dormetix.Quran.Full_30Juz.DGtalApps", file);
                // With one or more matches this opens the generic viewer; with none it goes
                // straight to Adobe Reader.
                if (isMoreThanOnePDFReaderInstalled(context, path)) {
                    openUsingGenericViewer(context, path);
                } else {
                    openUsingAdobe(context, path);
                }
            }
        }
    }

}
