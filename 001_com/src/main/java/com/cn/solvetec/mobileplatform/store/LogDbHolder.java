/*
 * Holds one process-wide SQLiteDatabase handle in a public static field for other code to share.
 */
package com.cn.solvetec.mobileplatform.store;

import android.database.sqlite.SQLiteDatabase;

public class LogDbHolder {
	public static SQLiteDatabase database;
}
