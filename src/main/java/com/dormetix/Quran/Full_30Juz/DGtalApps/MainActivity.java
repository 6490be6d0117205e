/*
 * Shows one list row per class in PDFS, with each row's text looked up as a string resource from
 * the class's simple name. A tap on row i creates PDFS[i] by reflection and calls its public
 * runIntent(Context) method, passing this activity. Rows and classes are tied only by array index:
 * names is filled in PDFS order and the adapter keeps that order, so list position equals PDFS
 * index. Reordering or removing an entry changes both the labels and what each tap runs.
 */
package com.dormetix.Quran.Full_30Juz.DGtalApps;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Launcher screen: lists the bundled PDFs; a tap runs that PDF's class with this activity as the
 * context.
 */
public class MainActivity extends ListActivity {

    // In class-number order; each class reads the string resource named after it plus "_pdf".
    private static final Class<?>[] PDFS = {
            Pdf29770.class, Pdf29771.class, Pdf29772.class, Pdf29773.class, Pdf29774.class,
            Pdf29775.class, Pdf29776.class, Pdf29777.class, Pdf29778.class, Pdf29779.class,
            Pdf29780.class, Pdf29781.class, Pdf29782.class, Pdf29783.class, Pdf29784.class,
            Pdf29785.class, Pdf29786.class, Pdf29787.class, Pdf29788.class, Pdf29789.class,
            Pdf29790.class, Pdf29791.class, Pdf29792.class, Pdf29793.class, Pdf29794.class,
            Pdf29795.class, Pdf29796.class, Pdf29797.class, Pdf29798.class, Pdf29799.class,
            Pdf29801.class, Pdf29802.class, Pdf29803.class, Pdf29804.class, Pdf29805.class,
            Pdf29806.class, Pdf29807.class, Pdf29808.class, Pdf29809.class, Pdf29810.class,
            Pdf29816.class, Pdf29818.class, Pdf29819.class, Pdf29820.class, Pdf29821.class,
            Pdf29822.class, Pdf29823.class, Pdf29824.class, Pdf29825.class, Pdf29828.class,
            Pdf29829.class, Pdf29830.class, Pdf29831.class, Pdf29832.class, Pdf29833.class,
            Pdf29834.class, Pdf29835.class, Pdf29836.class, Pdf29837.class, Pdf29838.class,
            Pdf29839.class, Pdf29840.class, Pdf29841.class, Pdf29842.class, Pdf29843.class,
            Pdf29844.class, Pdf29845.class, Pdf29846.class, Pdf29847.class, Pdf29848.class,
            Pdf29849.class, Pdf29850.class, Pdf29851.class, Pdf29852.class, Pdf29853.class,
            Pdf29855.class, Pdf29856.class, Pdf29857.class, Pdf29858.class, Pdf29859.class,
            Pdf29860.class, Pdf29861.class, Pdf29862.class, Pdf29863.class, Pdf29868.class,
            Pdf29869.class, Pdf29870.class, Pdf29871.class, Pdf29872.class, Pdf29873.class,
            Pdf29874.class, Pdf29875.class, Pdf29876.class, Pdf29877.class, Pdf29878.class,
            Pdf29879.class, Pdf29880.class, Pdf29881.class, Pdf29882.class, Pdf29883.class,
            Pdf29884.class, Pdf29885.class, Pdf29886.class, Pdf29887.class,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept parallel to PDFS, so names[i] labels the row whose tap instantiates PDFS[i].
        String[] names = new String[PDFS.length];
        for (int i = 0; i < PDFS.length; i++) {
            // The key for Pdf29770 is "Pdf29770_pdf". getIdentifier returns 0 when no such string
            // exists, and getString(0) then throws Resources.NotFoundException, so one missing
            // string stops the activity from being created.
            names[i] = getString(getResources().getIdentifier(
                    PDFS[i].getSimpleName() + "_pdf", "string", getPackageName()));
        }
        // simple_list_item_1 shows each string in a single TextView. The adapter keeps array
        // order, which onListItemClick relies on.
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        try {
            // newInstance needs an accessible no-argument constructor. A fresh object is made on
            // every tap, so no state carries over between taps.
            Object pdf = PDFS[position].newInstance();
            // getMethod finds only public methods, and the parameter type must be exactly Context.
            // Passing this gives runIntent the activity, so it can start activities and show
            // dialogs.
            pdf.getClass().getMethod("runIntent", Context.class).invoke(pdf, this);
        } catch (Exception e) {
            // Covers a missing constructor or method, and any exception thrown inside runIntent,
            // which arrives wrapped in InvocationTargetException. All of these become an unchecked
            // crash of the tap rather than being ignored.
            throw new RuntimeException(e);
        }
    }
}
