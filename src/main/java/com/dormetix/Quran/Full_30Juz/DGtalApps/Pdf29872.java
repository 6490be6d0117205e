/*
 * Copies one PDF from the app's assets into internal storage and passes it to a PDF viewer through
 * a FileProvider content URI. runIntent drives the flow in order. It reads the asset name from a
 * string resource, makes sure a folder exists, copies the asset, and builds the URI. It then asks
 * PackageManager for matching viewers. A generic view intent is tried first and the
 * com.adobe.reader package second, and a store dialog is the last resort. No state is kept between
 * calls, and each run recopies the file.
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

public class Pdf29872 {

    /**
     * Closes quietly: null is ignored and an IOException is only printed, so a finally block never
     * throws a second exception.
     */
    private void close(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the folder named after this class already exists under the files directory or
     * mkdirs creates it; false stops runIntent before any copy.
     */
    private boolean createActivityFolder(Context context){
        // Creating activity destination  folder
        File folderPath = new File(context.getFilesDir() + File.separator +"Pdf29872") ;
        return folderPath.exists() || folderPath.mkdirs();
    }

    /**
     * Writes a fresh copy of the asset named fileName into file, returning true on a complete copy
     * and false on any IOException, such as a missing asset.
     */
    private boolean createProviderFile(Context context, String fileName, File file){
        if(file.exists()){
            file.delete();
        }

        InputStream myInput = null;
        OutputStream myOutput = null;
        try {

            myInput = context.getAssets().open(fileName);
            myOutput = new FileOutputStream(file);
            // Copies in 1024-byte chunks; a 2500-byte asset would typically take reads of 1024,
            // 1024 and 452 bytes before read returns -1 and ends the loop.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure, input first; close tolerates a stream that is still
            // null because opening it threw.
            close(myInput);
            close(myOutput);
        }

        return false;
    }

    /**
     * Query-only intent: it has the same action, type and category as the launch intent but no
     * permission grant, since it is never started.
     */
    private Intent getBasePDFIntent(Uri path){
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setDataAndType(path, "application/pdf");
        pdfIntent.addCategory(Intent.CATEGORY_DEFAULT);
        return pdfIntent;
    }

    /**
     * FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content URI; setFlags
     * replaces earlier flags, so add any others after it.
     */
    private Intent getDataAndTypePDFIntent(Uri path){
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setDataAndType(path, "application/pdf");
        pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        pdfIntent.addCategory(Intent.CATEGORY_DEFAULT);
        return pdfIntent;
    }

    /**
     * True when at least one activity accepts a default-category PDF view intent; a null context
     * or an empty or null result gives false.
     */
    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri path){
        if(context != null) {
            Intent pdfIntent = getBasePDFIntent(path);
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(pdfIntent, PackageManager.MATCH_DEFAULT_ONLY);
            return (list != null) && !list.isEmpty();
        }
        return false;
    }

    void openUsingAdobe(final Context context, Uri path){
        if(context != null || path != null) {
            Intent intent = getDataAndTypePDFIntent(path);
            // Restricting the package makes startActivity throw ActivityNotFoundException when
            // that app is absent, which leads to the install dialog.
            intent.setPackage("com.adobe.reader");
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                try{
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);

                    builder
                            .setTitle("Adobe Reader")
                            .setCancelable(true)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Checks Amazon first, then Samsung, then falls back to the
                                    // Play store; each call passes an app-store URI plus a web
                                    // URL.
                                    if(StoreLauncher.isAmazonDevice()){
                                        StoreLauncher.openStore(context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                    }
                                    else if(StoreLauncher.isSamsungDevice()){
                                        String samsungStoreUrl = StoreLauncher.getSamsungStoreUrl("com.adobe.reader");
                                        StoreLauncher.openStore(context, samsungStoreUrl, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                    }
                                    else {
                                        StoreLauncher.openStore(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    android.support.v7.app.AlertDialog dialog = builder.create();
                    dialog.show();
                }catch(ActivityNotFoundException e){
                    // Reached only if building or showing the dialog throws
                    // ActivityNotFoundException.
                    Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    void openUsingGenericViewer(Context context, Uri path){
        if(context != null || path != null) {
            Intent intent = getDataAndTypePDFIntent(path);
            try{
                context.startActivity(intent);
            } catch(ActivityNotFoundException e){
                // Same URI, narrowed to the Adobe package.
                openUsingAdobe(context, path);
            }
        }
    }

    public  void runIntent(Context context){
            String fileName = context.getApplicationContext().getResources().getString(R.string.Pdf29872_pdf);
            // An empty resource value ends the flow before any file work.
            if(!"".equals(fileName) && createActivityFolder(context)){

                // The copy lands directly in the files directory under the asset's own name, so
                // asset a.pdf becomes filesDir/a.pdf.
                File providerFile = new File(context.getFilesDir(), fileName);
                boolean providerCreated = createProviderFile(context, fileName, providerFile);

                if(providerCreated){

                    // getUriForFile throws IllegalArgumentException unless this authority matches
                    // a declared FileProvider whose paths cover providerFile.
                    Uri pdfPath = FileProvider.getUriForFile(context, "com.dormetix.Quran.Full_30Juz.DGtalApps", providerFile);

                    // One matching viewer is enough for the generic path; only an empty query
                    // result goes straight to Adobe.
                    if(isMoreThanOnePDFReaderInstalled(context, pdfPath)){
                        openUsingGenericViewer(context, pdfPath);
                    }
                    else{
                        openUsingAdobe(context, pdfPath);
                    }
                }
            }

    }

}
