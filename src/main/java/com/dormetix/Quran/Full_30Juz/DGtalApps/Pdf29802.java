/*
 * Copies one bundled PDF asset, named by a string resource, into the app's files directory and
 * asks the system to open it. runIntent runs the steps in order: read the name, ensure a folder,
 * copy the asset, wrap the copy in a FileProvider content URI, then launch either a generic viewer
 * or a fixed reader package. A blank name, a folder that cannot be made or a failed copy ends the
 * run before anything opens.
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

public class Pdf29802  {

    /**
     * Accepts null because createProviderFile calls it in its finally block even when a stream
     * never opened; a close error is only printed.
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
     * Returns true if the folder already exists or mkdirs creates it, false otherwise; runIntent
     * stops on false.
     */
    private boolean createActivityFolder(Context context) {
        File file = new File(context.getFilesDir()+File.separator+"Pdf29802");
        if (file.exists()) {
            return true;
        } else if (file.mkdirs()) {
            return true;
        } else {
            return false;
        }
    }

    // Copies the named asset into the given file, replacing any existing copy
    private boolean createProviderFile(Context context, String providerFileName, File file) {
        // The delete result is ignored; FileOutputStream opened without append mode truncates any
        // file that remains, so the copy still starts empty.
        if (file.exists()) file.delete();
        InputStream in = null; OutputStream out = null;
        boolean success;

        try {
            in = context.getAssets().open(providerFileName);
            out = new FileOutputStream(file);

            // Copies in 1 KB chunks: a 2,500-byte asset is usually read as 1024, 1024 and 452
            // bytes, then read returns -1 and the loop ends; only the bytes actually read are
            // written.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        } finally { close(in); close(out); }
        return success;
    }

    /**
     * Used only to query for viewers, so it carries no permission grant; getDataAndTypePDFIntent
     * builds the launch version that adds one.
     */
    private Intent getBasePDFIntent(Uri data) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(data, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    private Intent getDataAndTypePDFIntent(Uri data){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(data, "application/pdf");
        // setFlags replaces every flag with the read grant, letting the receiving viewer read the
        // FileProvider content URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Returns true when at least one default-category activity resolves the PDF view intent; a
     * null context, a null list or an empty list gives false.
     */
    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri data){
        boolean isMorePDF = false;
        if(context != null) {
            Intent intent = getBasePDFIntent(data);

            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if(list!=null && !list.isEmpty()) isMorePDF = true;
        }
        return isMorePDF;
    }

    void openUsingAdobe(Context c, Uri data){
        if (c == null && data == null) {
            return;
        }

        Intent adobePdfReader = getDataAndTypePDFIntent(data);
        // Pinning the package makes startActivity throw ActivityNotFoundException when that one
        // app is absent, which leads to the install prompt below.
        adobePdfReader.setPackage("com.adobe.reader");
        try {
            c.startActivity(adobePdfReader);
        } catch (ActivityNotFoundException e) {
            try {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(c);
                builder.setTitle("Adobe Reader")
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // On confirmation, StoreLauncher's device checks choose one of
                                // three branches, each handing openStore two URIs for a store.
                                if (StoreLauncher.isAmazonDevice()) {
                                    StoreLauncher.openStore(c, "amzn://apps/android?p=com.adobe.reader",
                                                                "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                } else {
                                    if (StoreLauncher.isSamsungDevice()) {
                                        String samsungApps = StoreLauncher.getSamsungStoreUrl("com.adobe.reader");
                                        StoreLauncher.openStore(c, samsungApps,"http://www.samsungapps.com/topApps/search.as?q=PDF");
                                    } else {
                                        StoreLauncher.openStore(c, "market://details?id=com.adobe.reader",
                                                                    "https://play.google.com/store/apps/details?id=com.adobe.reader");
                                    }
                                }

                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.cancel();
                            }
                        });
                android.support.v7.app.AlertDialog alert = builder.create();
                alert.show();
            } catch (ActivityNotFoundException anf) {
                // Reached if building or showing the dialog throws ActivityNotFoundException; the
                // user sees the market_not_installed message instead.
                Toast.makeText(c, R.string.market_not_installed,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * If no activity accepts the intent, this falls back to openUsingAdobe, so a device with no
     * viewer ends at the install prompt.
     */
    void openUsingGenericViewer(Context context, Uri data){
        if (context == null && data == null)
            return;
        Intent intent = getDataAndTypePDFIntent(data);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            openUsingAdobe(context, data);
        }
    }

    public void runIntent(Context context) {

        // The value is used both as the asset name and as the output file name, so it must match a
        // file in the assets folder.
        String pdfFileName = context.getApplicationContext().getResources().getString(R.string.Pdf29802_pdf);

        if(pdfFileName.isEmpty()) return;
        
        boolean providerFolder = createActivityFolder(context);
        if(!providerFolder) return;
        
        File file = new File(context.getFilesDir(), pdfFileName);

        boolean providerFile = createProviderFile(context, pdfFileName, file);
        if(!providerFile) return;
        
        // getUriForFile needs a provider declared with this authority whose paths cover the file;
        // otherwise it throws IllegalArgumentException, which is not caught here.
        Uri uri = FileProvider.getUriForFile(context, "com.dormetix.Quran.Full_30Juz.DGtalApps", file);
        boolean moreThanOnePDFReaderInstalled = isMoreThanOnePDFReaderInstalled(context, uri);
        // With any matching viewer the generic intent is used; with none, the fixed-package route
        // and its install prompt run directly.
        if (moreThanOnePDFReaderInstalled) openUsingGenericViewer(context, uri);
        else openUsingAdobe(context, uri);
    }

}
