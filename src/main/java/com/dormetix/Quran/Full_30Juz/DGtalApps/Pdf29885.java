/*
 * Copies the bundled PDF asset named by R.string.Pdf29885_pdf into app-private storage and asks
 * the system to open it. runIntent checks the name and a private folder, copies the asset with
 * createProviderFile, and wraps the file in a FileProvider content URI. It then queries the
 * package manager to choose between any PDF viewer and the com.adobe.reader package. If neither
 * starts, a dialog offers store links through StoreLauncher. No state is kept, so every call
 * repeats the copy.
 */
package com.dormetix.Quran.Full_30Juz.DGtalApps;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class Pdf29885 {

        /**
         * The context should be able to host a dialog, such as an Activity, because openUsingAdobe
         * builds an AlertDialog on it. An empty name or a failed folder creation ends the call
         * with nothing shown.
         */
        public void runIntent(Context context){
                final Context appContext = context.getApplicationContext();
final String pdfName = appContext.getResources().getString(R.string.Pdf29885_pdf);
if(pdfName.isEmpty() || !createActivityFolder(context)) {
return;
}
//Copy pdf file in Internal Memory
final File file= new File(context.getFilesDir(),pdfName);
final boolean result = createProviderFile(context,pdfName,file);
if(result){
// The authority must match a FileProvider declared in the manifest, and the file must lie under a
// path that provider exposes, or getUriForFile throws.
Uri uri = android.support.v4.content.FileProvider.getUriForFile(context,"com.dormetix.Quran.Full_30Juz.DGtalApps",
        file);
// True means at least one activity resolved, so a single installed viewer already takes the
// generic branch; only zero matches go straight to openUsingAdobe.
if(isMoreThanOnePDFReaderInstalled(context, uri))
{
    openUsingGenericViewer(context,uri);
}
else
{
    openUsingAdobe(context,uri);
}
}
}
        /**
         * A null context, a null list or an empty list gives false; MATCH_DEFAULT_ONLY keeps only
         * activities whose filters declare CATEGORY_DEFAULT.
         */
        boolean isMoreThanOnePDFReaderInstalled(Context context,Uri uri)
        {
            if(context==null){
                        return false;
                        }
            // Generate the basic PDF intent
            Intent intent = getBasePDFIntent(uri);
            // Query the package manager for applications that can consume these URI's.
            List<ResolveInfo> listGenericReceivers = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            return listGenericReceivers != null && !listGenericReceivers.isEmpty();
        }
        void openUsingGenericViewer(Context context,Uri uri)
        {
            if (context == null && uri == null) {
                        return;
                        }
            Intent intentGenericViewer = getDataAndTypePDFIntent(uri);
            try {
                // Attempt to start this activity
                context.startActivity(intentGenericViewer);
            } catch (ActivityNotFoundException e) {
                // Fall back to Adobe Reader.
                openUsingAdobe(context, uri);
            }
        }
        /**
         * setPackage limits resolution to com.adobe.reader, so the launch works only if that
         * package is installed. On failure a cancelable dialog offers a store link, and No just
         * cancels it.
         */
        void openUsingAdobe(Context context,Uri uri)
        {
            if (context == null && uri == null) {
                        return;
                        }
            Intent intentAdobeReader = getDataAndTypePDFIntent(uri);
            // Check that Adobe Reader is installed
            intentAdobeReader.setPackage("com.adobe.reader");
            try {
                // Attempt to start this activity
                context.startActivity(intentAdobeReader);
            } catch (ActivityNotFoundException e) {
                try {
                    // Offer to install Adobe Reader from an app store
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                    builder.setTitle("Adobe Reader").setCancelable(true).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The first true check wins and the last branch covers every
                                    // other device; each openStore call gets a store-scheme link
                                    // plus a web link for the same package.
                                    if (StoreLauncher.isAmazonDevice()) {
                                        StoreLauncher.openStore(context,
                                                "amzn://apps/android?p=com.adobe.reader",
                                                "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                    } else if (StoreLauncher.isSamsungDevice()) {
                                        String marketUrl = StoreLauncher.getSamsungStoreUrl(
                                                "com.adobe.reader");
                                        StoreLauncher.openStore(context, marketUrl,
                                                "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                    } else {
                                        StoreLauncher.openStore(context,
                                                "market://details?id=com.adobe.reader",
                                                "https://play.google.com/store/apps/details?id=com.adobe.reader");
                                    }
                                }
                            }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                    builder.create().show();
                } catch (ActivityNotFoundException e2) {
                    Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
                }
            }
        }
        /**
         * FLAG_GRANT_READ_URI_PERMISSION lets the receiving viewer read this app's FileProvider
         * URI, which it could not open otherwise.
         */
        private Intent getDataAndTypePDFIntent(Uri uri)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            return intent;
        }
        /**
         * Carries no read grant. It is used for the resolver query.
         */
        private Intent getBasePDFIntent(Uri uri)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            return intent;
        }
      
        // function for making file from assets folder
        private boolean createProviderFile(Context context,String fileName,File file) {
        if(file.exists()) {
        file.delete();
        }
InputStream myInput = null;
OutputStream myOutput = null;
// The result is true only after the whole asset is copied; an IOException from open, read or write
// is printed and gives false. The finally block closes both streams even after the return inside
// try.
try {
myInput = context.getAssets().open(fileName);
myOutput = new FileOutputStream(file);
byte[] buffer = new byte[1024];
int length;
// read fills at most 1024 bytes and returns -1 at the end, and writing only length bytes keeps the
// last chunk exact. For example, a 2500-byte asset reads 1024, 1024 and 452, then -1, which gives
// three writes.
while ((length = myInput.read(buffer)) > 0) {
myOutput.write(buffer, 0, length);
}
return true;
} catch (IOException ex) { ex.printStackTrace(); }
finally {
                        close(myInput);
                        close(myOutput);
                        }
                        return false;
                        }  
        /**
         * An existing folder gives true; otherwise mkdirs decides, and a false result there makes
         * runIntent stop.
         */
        private boolean createActivityFolder(Context context){
final File folder = new File(context.getFilesDir() + File.separator + "Pdf29885");
if(!folder.exists()){
return folder.mkdirs();
}
return true;
}

/**
 * Either stream may be null if opening failed; a close failure is printed and swallowed so the
 * other stream still gets closed.
 */
private void close(Closeable closeable) {
        if (closeable == null) {
                return;
                }
                try {
                closeable.close();
                        } catch (IOException ex) {
                ex.printStackTrace();
                        }
                        }
                        }
