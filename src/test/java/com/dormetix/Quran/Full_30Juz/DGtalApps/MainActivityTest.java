/*
 * Starts MainActivity through the package's launch intent under Robolectric and taps every row in
 * several setups. With a PDF viewer installed, each tap must start a content-URI view with a read
 * grant, serving bytes identical to the bundled asset. With activity checking on and no viewer,
 * each tap must show a dialog titled "Adobe Reader": its negative button closes it without
 * starting anything, and its positive button opens a store link that depends on which handlers are
 * installed and on the manufacturer. With checking off, the launch pinned to com.adobe.reader
 * succeeds. The sCache clear before each test and the fake activities installed into the shadow
 * package manager are what make these setups independent.
 */
package com.dormetix.Quran.Full_30Juz.DGtalApps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void emptyFileProviderCache() {
        // FileProvider caches its paths across tests, while each test gets a new files folder.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    private MainActivity launch() {
        // Also proves the manifest names MainActivity as the launcher, not only that the class
        // works.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() runs create, start and resume, so the list adapter exists before rows are read.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    private void install(String name, IntentFilter filter) {
        // Each fake app gets the package "com.example." plus name, so "viewer" and "store" never
        // clash.
        ComponentName component = new ComponentName("com.example." + name, name);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        // An implicit intent only matches filters that include CATEGORY_DEFAULT, so without it the
        // fake apps would never be chosen.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private static AlertDialog tapAndGetDialog(MainActivity activity, int position) {
        // The position is also passed as the row id; MainActivity ignores the id.
        activity.getListView().performItemClick(null, position, position);
        // The launch pinned to the reader's package failed, so nothing started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog is the support-library AlertDialog, so its title view uses the appcompat id.
        TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("Adobe Reader", title.getText().toString());
        return dialog;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs work posted by the click, such as dismissing the dialog and
        // starting the store, before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startListsEveryPdf() {
        ListView list = launch().getListView();
        // 104 matches the length of PDFS. The numbers skip gaps such as 29800, so the count is not
        // last minus first plus one.
        assertEquals(104, list.getCount());
        assertEquals("Pdf29770.pdf", list.getItemAtPosition(0));
        // 29770 to 29799 fill positions 0 to 29, and 29800 is absent, so position 30 is 29801.
        assertEquals("Pdf29801.pdf", list.getItemAtPosition(30));
        assertEquals("Pdf29887.pdf", list.getItemAtPosition(103));
    }

    @Test
    public void tapOpensEachPdfInTheViewer() throws IOException {
        install("viewer", IntentFilter.create(Intent.ACTION_VIEW, "application/pdf"));
        MainActivity activity = launch();
        ListView list = activity.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            String name = (String) list.getItemAtPosition(i);
            // A copy left by an earlier run is replaced.
            Files.write(new File(activity.getFilesDir(), name).toPath(), new byte[] {'x'});
            list.performItemClick(null, i, i);

            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(name, Intent.ACTION_VIEW, view.getAction());
            assertEquals(name, "application/pdf", view.getType());
            // An exact equality check, so any extra flag on the intent fails the test.
            assertEquals(name, Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags());
            Uri uri = view.getData();
            assertEquals(name, "content", uri.getScheme());
            // The FileProvider authority is the application package name.
            assertEquals(name, "com.dormetix.Quran.Full_30Juz.DGtalApps", uri.getAuthority());
            byte[] asset = activity.getAssets().open(name).readAllBytes();
            // The copy in the files folder and the stream served through the URI must both equal
            // the asset byte for byte.
            assertArrayEquals(name, asset, Files.readAllBytes(new File(activity.getFilesDir(), name).toPath()));
            assertArrayEquals(name, asset, activity.getContentResolver().openInputStream(uri).readAllBytes());
        }
    }

    @Test
    public void withoutViewerTapOffersTheReaderAndNoCloses() {
        // With checking on, Robolectric's startActivity throws ActivityNotFoundException for
        // intents nothing resolves. Here nothing is installed, so every launch fails and the
        // dialog appears.
        shadowOf(app).checkActivities(true);
        MainActivity activity = launch();
        for (int i = 0; i < activity.getListView().getCount(); i++) {
            AlertDialog dialog = tapAndGetDialog(activity, i);
            press(dialog, DialogInterface.BUTTON_NEGATIVE);
            assertFalse(dialog.isShowing());
            // Pressing "no" must start nothing: no viewer and no store.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void viewerNotFoundByTheQueryGetsThePinnedLaunchWithTheReadGrant() {
        // No viewer answers the query, yet the launch pinned to the reader goes through (without
        // checkActivities every launch does).
        MainActivity activity = launch();
        ListView list = activity.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            list.performItemClick(null, i, i);
            Intent reader = shadowOf(activity).getNextStartedActivity();
            // The pinned intent names com.adobe.reader as its package and keeps the read grant.
            assertEquals("entry " + i, "com.adobe.reader", reader.getPackage());
            assertEquals("entry " + i, Intent.FLAG_GRANT_READ_URI_PERMISSION, reader.getFlags());
        }
    }

    private void assertYesOpens(MainActivity activity, String link) {
        for (int i = 0; i < activity.getListView().getCount(); i++) {
            press(tapAndGetDialog(activity, i), DialogInterface.BUTTON_POSITIVE);
            // Each row's "yes" must start exactly one store intent. Because getNextStartedActivity
            // consumes the intent, the next row starts from an empty queue.
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("entry " + i, link, store.getDataString());
        }
    }

    @Test
    public void yesOpensTheReaderInTheDevicesStore() {
        // Only a browser is installed at first, so the market link fails and the Play web link is
        // opened instead.
        shadowOf(app).checkActivities(true);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("http");
        web.addDataScheme("https");
        install("browser", web);
        MainActivity activity = launch();

        assertYesOpens(activity, "https://play.google.com/store/apps/details?id=com.adobe.reader");

        IntentFilter stores = new IntentFilter(Intent.ACTION_VIEW);
        stores.addDataScheme("market");
        stores.addDataScheme("amzn");
        stores.addDataScheme("samsungapps");
        // Once an app takes the market, amzn and samsungapps schemes, the store link itself
        // resolves and no fallback happens.
        install("store", stores);
        assertYesOpens(activity, "market://details?id=com.adobe.reader");
        // Changing the manufacturer switches the link to the Amazon and then the Samsung form, as
        // StoreLauncher's checks decide.
        ShadowBuild.setManufacturer("Amazon");
        assertYesOpens(activity, "amzn://apps/android?p=com.adobe.reader");
        ShadowBuild.setManufacturer("samsung");
        assertYesOpens(activity, "samsungapps://ProductDetail/com.adobe.reader");
    }
}
