/*
 * Stores version strings by type in t_version: getVersion returns the value from the last row the
 * query yields for a type, or "-1", and exists, insert and update let callers add or replace rows.
 * A constructor must run first, because it opens the shared static handle and creates the table
 * when missing.
 */
package com.cn.solvetec.mobileplatform.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cn.solvetec.Util.Logger;

import java.io.File;
import java.io.IOException;

/**
 * Data access for t_version in the same solvetec_mobileplatform.db file as UsualDao, through its own
 * static handle that is opened once.
 */
public class VersionDao {
	private File dbFile;
	public static SQLiteDatabase database;

	public VersionDao(Context context) {
		// Opens only when no open handle exists, so later instances reuse it.
		if (database == null || !database.isOpen()) {
			String databasePathString = context.getFilesDir().getAbsolutePath() + "/databases/";
			File file = new File(databasePathString);
			if (!file.exists()) {
				file.mkdirs();
			}

			databasePathString = databasePathString + "solvetec_mobileplatform.db";
			this.dbFile = new File(databasePathString);
			if (!this.dbFile.exists()) {
				try {
					boolean c = this.dbFile.createNewFile();
					Logger.error("Sqlhelper", "c" + c);
				} catch (IOException e) {
					Logger.error("VersionDao", "IOException:" + e);
				}
			}
			database = SQLiteDatabase.openOrCreateDatabase(this.dbFile, null);
			createTable(database);

		}
	}

	public static class VersionInfo {
		public String versionName;
		public String type;
		public String version;
	}

	/**
	 * With several rows of the same type, moveToLast picks the last one the query returns; no row
	 * gives "-1".
	 */
	public String getVersion(String type) {
		Cursor query = database.rawQuery("select * from "
				+ VersionColumns.tableName + " where " + VersionColumns.columnType
				+ " = ?", new String[] { type });
		String result = "-1";
		if (query != null && query.getCount() > 0) {
			query.moveToLast();
			result = query.getString(query.getColumnIndex(VersionColumns.columnVersion));
		}
		if (query != null) {
			query.close();
		}
		return result;
	}

	public static class VersionColumns {
		public static String columnVersionName = "Version_Name";
		public static String columnType = "Type";
		public static String columnVersion = "Version";
		public static String tableName = "t_version";

	}

	public void reset() {

	}

	/**
	 * IF NOT EXISTS lets each reopen call this again without touching existing rows.
	 */
	public void createTable(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE IF NOT EXISTS " + VersionColumns.tableName
				+ " (id INTEGER  PRIMARY KEY AUTOINCREMENT ,Version_Name TEXT ,Version TEXT ,Type TEXT )");
	}

	public void insert(VersionInfo item) {
		ContentValues values = new ContentValues();
		values.put(VersionColumns.columnVersionName, item.versionName);
		values.put(VersionColumns.columnType, item.type);
		values.put(VersionColumns.columnVersion, item.version);
		database.insert(VersionColumns.tableName, null, values);
	}

	/**
	 * Matches rows by the type argument, and a different item.type moves them to that type.
	 */
	public void update(VersionInfo item, String type) {
		ContentValues values = new ContentValues();
		values.put(VersionColumns.columnVersionName, item.versionName);
		values.put(VersionColumns.columnType, item.type);
		values.put(VersionColumns.columnVersion, item.version);
		database.update(VersionColumns.tableName, values, " "
				+ VersionColumns.columnType + " = ?", new String[] { type });
	}

	/**
	 * True when at least one t_version row has this type.
	 */
	public boolean exists(String type) {
		Cursor query = database.rawQuery("select * from "
				+ VersionColumns.tableName + " where " + VersionColumns.columnType
				+ " = ?", new String[] { type });
		boolean result = false;
		if (query != null && query.getCount() > 0) {
			result = true;
			query.close();
		} else {
			query.close();
		}
		return result;
	}
}
