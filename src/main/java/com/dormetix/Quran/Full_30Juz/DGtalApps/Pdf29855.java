/*
 * Copies the PDF asset named by Pdf29855_pdf into internal storage and opens it with a viewer via
 * a FileProvider content URI. runIntent checks the name, ensures the Pdf29855 folder, copies the
 * asset, builds the URI and asks the package manager for handlers. A handler leads to a generic
 * view launch. No handler, or a failed launch, falls to a fixed reader package, and its absence
 * triggers a store dialog. Nothing is cached, so every call recopies.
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

public class Pdf29855 {
	/**
	 * Succeeds if the Pdf29855 folder is present or newly created. Failure stops runIntent before
	 * the copy.
	 */
	private boolean createActivityFolder(Context context) {
		File folder = new File(context.getFilesDir() + File.separator + "Pdf29855");
		    if (folder.exists() || folder.mkdirs()) {
		    	return true;
		    }
		return false;
	}
	
	/**
	 * Quiet close for finally blocks, with IOException printed and dropped.
	 */
	private void close(Closeable closeable){
		if (closeable == null){
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the whole asset into providerFile and returns true. On IOException, such as a
	 * nonexistent asset, it prints and returns false.
	 */
	private boolean createProviderFile(Context context, String fileName, File providerFile){
		  InputStream input = null;
		  OutputStream myOutput = null;
		  try {
		    // A prior copy is deleted so each call writes anew.
		    if (providerFile.exists()){
		      providerFile.delete();
		    }
		    input = context.getAssets().open(fileName);
		    myOutput = new FileOutputStream(providerFile);
		    byte[] mBuffer = new byte[1024];
		    int mLength;
		    // Ends when read signals end of stream with -1. A 4096-byte asset takes four full
		    // 1024-byte writes.
		    while ((mLength = input.read(mBuffer)) > 0) {
		      myOutput.write(mBuffer, 0, mLength);
		    }
		    return true;
		  } catch (IOException e) {
		    e.printStackTrace();
		    return false;
		  } finally {
		    // Cleanup runs on every path. close skips any stream left null by an early exception.
		    close(input);
		    close(myOutput);
		  }
	}
	
	/**
	 * Query-only intent, so no read grant is set.
	 */
	private Intent getBasePDFIntent(Uri uri){
		  Intent intent = new Intent(Intent.ACTION_VIEW);
		  intent.setDataAndType(uri,"application/pdf");
		  intent.addCategory(Intent.CATEGORY_DEFAULT);
		  return intent;
	}
	
	/**
	 * The read grant lets the launched app open the content URI. setFlags discards any previous
	 * flags.
	 */
	private Intent getDataAndTypePDFIntent(Uri uri){
		  Intent intent = new Intent(Intent.ACTION_VIEW);
		  intent.setDataAndType(uri,"application/pdf");
		  intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		  intent.addCategory(Intent.CATEGORY_DEFAULT);
		  return intent;
	}
	
	/**
	 * Any matching activity makes this true. A null context or an empty result makes it false.
	 */
	boolean isMoreThanOnePDFReaderInstalled(Context context, Uri uri) {
		if (context == null) return false;
		  Intent intent = getBasePDFIntent(uri);
		  PackageManager packageManager = context.getPackageManager();
		  // Only CATEGORY_DEFAULT activities are counted, which are the ones an implicit launch
		  // can reach.
		  List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		  if (null != activities && !activities.isEmpty()){
			  return true;
		  } else {
			  return false;
		  }
	}
	
	/**
	 * Launches the view intent for one fixed package. If that fails, it shows a cancelable dialog
	 * that can send the user to a store listing for it.
	 */
	void openUsingAdobe(final Context context, final Uri uri) {
		// Returns immediately only if both context and uri are null.
		if (context == null && uri == null) return;
		  Intent intent = getDataAndTypePDFIntent(uri);
		  intent.setPackage("com.adobe.reader");
		  try {
		   context.startActivity(intent);
		  } catch (ActivityNotFoundException ex) {
		   try {
		    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		    alertDialogBuilder
		    .setTitle("Adobe Reader")
		    .setCancelable(true);
		    alertDialogBuilder.setPositiveButton(android.R.string.yes,
		      new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog,
		         int id) {
		        // StoreLauncher's checks decide which store addresses are handed to openStore; the
		        // final branch is the default.
		        if (StoreLauncher.isAmazonDevice()) {
		         StoreLauncher.openStore(
		           context,
		           "amzn://apps/android?p=com.adobe.reader",
		           "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
		        } else if (StoreLauncher.isSamsungDevice()) {
		         String samsungStoreUrl = StoreLauncher
		           .getSamsungStoreUrl("com.adobe.reader");
		         StoreLauncher.openStore(
		           context,
		           samsungStoreUrl,
		           "http://www.samsungapps.com/topApps/search.as?q=PDF");
		        } else {
		         StoreLauncher.openStore(
		           context,
		           "market://details?id=com.adobe.reader",
		           "https://play.google.com/store/apps/details?id=com.adobe.reader");
		        }
		       }
		      });
		    alertDialogBuilder.setNegativeButton(android.R.string.no,
		      new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog,
		         int id) {
		        // The negative button only cancels the dialog.
		        dialog.cancel();
		       }
		      });
		    alertDialogBuilder.create().show();
		   } catch (ActivityNotFoundException e2) {
		    // If the dialog code throws ActivityNotFoundException, a short market_not_installed
		    // toast appears instead.
		    Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
		   }
		  }
		 }

	/**
	 * Tries a system-chosen viewer first, and falls back to the fixed package when none is found.
	 */
	void openUsingGenericViewer(final Context context, final Uri uri) {
		if (context == null && uri == null) return;
		  final Intent intent = getDataAndTypePDFIntent(uri);
		  try {
		   context.startActivity(intent);
		  } catch (ActivityNotFoundException e3) {
		   openUsingAdobe(context, uri);
		  }
	}

	/**
	 * Runs each step in turn, and ends quietly at the first failure.
	 */
	public void runIntent(Context context) {
		String pdfFile = context.getApplicationContext().getResources().getString(R.string.Pdf29855_pdf);
        // Nothing happens when the configured name is empty.
        if (!pdfFile.isEmpty()){
            if (createActivityFolder(context)) {
                // The asset name is reused as the file name directly under getFilesDir().
                File providerFile = new File(context.getFilesDir(), pdfFile);
                // always try to copy pdf file from assets folder
                if (createProviderFile(context, pdfFile, providerFile)) {
	                // The authority must match a FileProvider in the manifest whose paths contain
	                // this file. Otherwise getUriForFile throws IllegalArgumentException.
	                Uri uri = FileProvider.getUriForFile(context,"com.dormetix.Quran.Full_30Juz.DGtalApps", providerFile);
	                // One or more handlers selects the generic launch; none selects the fixed
	                // package.
	                if (isMoreThanOnePDFReaderInstalled(context, uri)) {
	                    openUsingGenericViewer(context, uri);
	                } else {
	                    openUsingAdobe(context, uri);
		            }
	            }
            }
        }
	}

}
