/*
 * Abstract ContentProvider base holding one per-thread Boolean flag, which is null on each thread
 * until set.
 */
package com.dormetix.Quran.Full_30Juz.DGtalApps;

import android.content.ContentProvider;

public abstract class SQLiteContentProvider extends ContentProvider {

  private final ThreadLocal<Boolean> threadFlag = new ThreadLocal<Boolean>();
}
