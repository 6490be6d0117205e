/*
 * Copies one bundled PDF asset into the app's internal files directory and hands it to an outside
 * viewer through a content URI. The asset's name comes from a string resource. runIntent drives
 * the flow: it ensures a subfolder exists, copies the asset, builds the URI, then asks the package
 * manager whether any activity can view PDFs. If one can, a generic view intent is tried first,
 * falling back to the fixed-package path; otherwise the fixed-package path runs directly, and when
 * that package is absent a dialog offers a store listing.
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

public class Pdf29825 {
    /**
     * Closes a stream without letting a close failure escape, so it can run in a finally block;
     * null is ignored because a stream may never have been opened.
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
     * Returns true when the subfolder named after this class already exists or was just created;
     * runIntent opens nothing when this returns false. The PDF itself is written to the files
     * directory root, not into this subfolder.
     */
    private boolean createActivityFolder(Context context) {
        File dir = new File(context.getFilesDir() + File.separator + "Pdf29825");
        return dir.exists() || dir.mkdirs();
    }

    /**
     * Copies the named asset byte for byte into file and returns true only when the whole copy
     * finished without an IOException; on failure it returns false, and a partly written file may
     * remain.
     */
    private boolean createProviderFile(Context context, String fileName, File file) {
        // An old copy is removed so each run writes the asset afresh; the delete result is not
        // checked, and FileOutputStream truncates an existing file anyway.
        if (file.exists()) {
            file.delete();
        }

        InputStream in = null;
        OutputStream out = null;

        try {
            in = context.getAssets().open(fileName);
            out = new FileOutputStream(file);

            int read;
            byte[] buffer = new byte[1024];
            // read returns -1 at end of stream, which ends the loop; each pass writes only the
            // count just read, so a last chunk of, say, 300 bytes is copied without 724 stale
            // bytes.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }

            return true;
        } catch(IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed whether the copy succeeded or threw, and close tolerates the
            // null left by a failed open.
            close(in);
            close(out);
        }

        return false;
    }

    /**
     * Builds the intent used only to look up PDF-capable activities; it carries no grant flag
     * because nothing is launched with it.
     */
    private Intent getBasePDFIntent (Uri pdfUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setDataAndType(pdfUri, "application/pdf");

        intent.addCategory(Intent.CATEGORY_DEFAULT);

        return intent;
    }

    /**
     * Builds the launch intent; the read grant lets the receiving app open the content URI even
     * though the file sits in this app's private storage.
     */
    private Intent getDataAndTypePDFIntent (Uri pdfUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setDataAndType(pdfUri, "application/pdf");

        // setFlags replaces every existing flag, so any flag set before this line would be lost.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.addCategory(Intent.CATEGORY_DEFAULT);

        return intent;
    }

    /**
     * Returns true when at least one activity matching a default-category PDF view intent is
     * installed, not only when there are several; a null context yields false.
     */
    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri pdfUri){
        if(context != null){
            Intent intent = getBasePDFIntent(pdfUri);

            PackageManager pm = context.getPackageManager();

            // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, the ones an
            // implicit startActivity could actually reach.
            List<ResolveInfo> readers = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            return (readers != null && !readers.isEmpty());
        }

        return false;
    }

    /**
     * Targets one fixed viewer package; if it is not installed, a cancelable yes/no dialog offers
     * its store listing instead of crashing.
     */
    void openUsingAdobe(final Context context, Uri pdfUri){
        if( null != context || null != pdfUri){
            Intent intent = getDataAndTypePDFIntent(pdfUri);

            // Naming the package restricts the intent to that app, so startActivity throws
            // ActivityNotFoundException when it is missing, which leads to the dialog.
            intent.setPackage("com.adobe.reader");
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                // Let's not crash, just show a dialog
                try {
                    // Any ActivityNotFoundException raised while building or showing the dialog is
                    // caught below and reported with a short toast.
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                    builder.setTitle("Adobe Reader")
                            .setCancelable(true)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which){

                                    // Chooses a store by the device type StoreLauncher reports,
                                    // passing openStore a store-specific address plus a web
                                    // fallback; the middle branch derives its store address from
                                    // the package name and falls back to a PDF search page.
                                    if( StoreLauncher.isAmazonDevice() ){
                                        StoreLauncher.openStore(context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                    }else if(StoreLauncher.isSamsungDevice()) {
                                        String packageName = "com.adobe.reader";
                                        String samsungStoreUrl = StoreLauncher.getSamsungStoreUrl(packageName);
                                        String appUrl = "http://www.samsungapps.com/topApps/search.as?q=PDF";
                                        StoreLauncher.openStore(context, samsungStoreUrl, appUrl);
                                    }else{
                                        StoreLauncher.openStore(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
                                    }
                                }
                            }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining only closes the dialog; nothing else is opened.
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                } catch (ActivityNotFoundException ex2) {
                    // Alert user that they don't have a market!
                    Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Lets any installed PDF viewer take the file first; if none accepts the intent, it falls back
     * to the fixed-package path in openUsingAdobe.
     */
    void openUsingGenericViewer(Context context, Uri pdfUri){
        if( null != context || null != pdfUri){
            Intent intent = getDataAndTypePDFIntent(pdfUri);
            try {
                context.startActivity(intent);
            }catch (ActivityNotFoundException e1) {
                openUsingAdobe(context, pdfUri);
            }
        }
    }

    public  void runIntent(Context context) {
        // An empty resource string means there is no PDF to show, and the method then does
        // nothing.
        String fileName = context.getApplicationContext().getResources().getString(R.string.Pdf29825_pdf);

        if(!"".equals(fileName)) {
            if (createActivityFolder(context)) {
                // The copy lands directly in getFilesDir under the asset's own name, so a name
                // with missing directory parts makes the copy fail and stops the flow.
                File file = new File(context.getFilesDir(), fileName);
                if (createProviderFile(context, fileName, file)) {
                    // FileProvider turns the private file into a content URI under this authority;
                    // it throws IllegalArgumentException if the file is outside the paths
                    // registered for that authority.
                    Uri pdfUri = FileProvider.getUriForFile(context,  "com.dormetix.Quran.Full_30Juz.DGtalApps", file);
                    // This lookup picks the route: with a matching viewer the generic intent runs,
                    // otherwise the fixed-package path and its store dialog.
                    boolean readerInstalled = isMoreThanOnePDFReaderInstalled(context, pdfUri);
                    if (readerInstalled) {
                        openUsingGenericViewer(context, pdfUri);
                    } else {
                        openUsingAdobe(context, pdfUri);
                    }
                }
            }
        }
    }
}
