/*
 * Opens solvetec_mobileplatform.db under the app's files folder once per process, creating the
 * databases folder, the file and the t_usual table when missing, then reads and writes t_usual
 * rows through that shared handle. Rows come in and go out as UsualItem beans. The usual, shown
 * and active lookups compare Type, IsShow and IsDelete against DesCipher hex encryptions of "1" or
 * "0", so those columns only match when they were stored in that encrypted form. A constructor
 * must have run before the query and write methods, since they all use the static handle it opens.
 */
package com.cn.solvetec.mobileplatform.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.mobileplatform.codec.DesCipher;
import com.cn.solvetec.mobileplatform.launcher.CmbcUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access for table t_usual. The handle is static, so every instance shares one connection to
 * solvetec_mobileplatform.db.
 */
public class UsualDao {

	/**
	 * Set only when this instance's constructor opens the database; an instance built while the
	 * shared handle is already open leaves it null.
	 */
	private File dbFile;
	/**
	 * Opened by whichever constructor runs first; later instances reuse it while it stays open.
	 */
	public static SQLiteDatabase database;
	public static final String TAG = UsualDao.class.getSimpleName();

	public UsualDao(Context context) {
		// Reopens when the handle was never set or has been closed elsewhere, so a closed
		// connection is replaced rather than reused.
		if (database == null || !database.isOpen()) {
			String databasePathString = context.getFilesDir().getAbsolutePath() + "/databases/";
			File file = new File(databasePathString);
			if (!file.exists()) {
				file.mkdirs();
			}
			databasePathString = databasePathString + "solvetec_mobileplatform.db";
			dbFile = new File(databasePathString);
			// A failed createNewFile is only logged; openOrCreateDatabase below can still create
			// the file itself.
			if (!dbFile.exists()) {
				try {
					boolean c = dbFile.createNewFile();
					Logger.error(TAG, "createNewFile:" + c);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
			// Runs on every open; IF NOT EXISTS keeps any existing rows.
			createTable(database);
		}
	}

	/**
	 * 创建表t_usual 「常用」、「活动」
	 * 
	 * @param database
	 */

	public void createTable(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE IF NOT EXISTS t_usual (id INTEGER  PRIMARY KEY AUTOINCREMENT ,Number TEXT ,Name TEXT ,Type TEXT ,URL TEXT ,LastTime DATETIME ,IsShow TEXT ,IsDelete TEXT ,PicNomal TEXT ,PicPress TEXT)");
	}

	/*
	 * 表字段（Number编号,Name名字，LastTime最新点击时间）
	 */
	public static class UsualColumns {
		public static String columnNumber = "Number";
		public static String columnName = "Name";
		public static String columnType = "Type";
		public static String columnUrl = "URL";
		public static String columnLastTime = "LastTime";
		public static String columnIsShow = "IsShow";
		public static String columnIsDelete = "IsDelete";
		public static String tableName = "t_usual";
		public static String columnPicNomal = "PicNomal";
		public static String columnPicPress = "PicPress";

	}

	/**
	 * 插入数据
	 * 
	 * @param item
	 *            数据bean
	 */
	public void insert(UsualItem item) {
		// Stores the bean's strings as given, with no encryption here, so callers that want
		// findUsual, findShown or listActive to match must pass Type, IsShow and IsDelete already
		// encrypted.
		ContentValues values = new ContentValues();
		values.put(UsualColumns.columnNumber, item.number);
		values.put(UsualColumns.columnName, item.name);
		values.put(UsualColumns.columnType, item.type);
		values.put(UsualColumns.columnUrl, item.url);
		values.put(UsualColumns.columnLastTime, item.lastTime);
		values.put(UsualColumns.columnIsShow, item.isShow);
		values.put(UsualColumns.columnIsDelete, item.isDelete);
		values.put(UsualColumns.columnPicNomal, item.picNomal);
		values.put(UsualColumns.columnPicPress, item.picPress);
		database.insert(UsualColumns.tableName, null, values);
	}

	/**
	 * 更新数据
	 * 
	 * @param item
	 *            数据bean
	 * @param number
	 *            编号
	 */
	public void update(UsualItem item, String number) {
		// LastTime and IsShow are left out, so an update keeps the click time and visibility; the
		// Number column itself changes when item.number differs from the matched number.
		ContentValues values = new ContentValues();
		values.put(UsualColumns.columnNumber, item.number);
		values.put(UsualColumns.columnName, item.name);
		values.put(UsualColumns.columnType, item.type);
		values.put(UsualColumns.columnUrl, item.url);
		values.put(UsualColumns.columnIsDelete, item.isDelete);
		values.put(UsualColumns.columnPicNomal, item.picNomal);
		values.put(UsualColumns.columnPicPress, item.picPress);
		database.update(UsualColumns.tableName, values, " "
				+ UsualColumns.columnNumber + " = ?", new String[] { number });
	}

	/**
	 * 更新是否显示（按Name匹配）
	 * 
	 * @param number
	 *            匹配Name列的值
	 * @param isShow
	 *            是否显示
	 */

	public void updateShow(String number, String isShow) {
		ContentValues values = new ContentValues();
		values.put(UsualColumns.columnIsShow, isShow);
		database.update(UsualColumns.tableName, values, " "
				+ UsualColumns.columnName + " = ?", new String[] { number });
	}

	/**
	 * True when at least one row has this Number; Number is not a unique column, so several rows
	 * may match, and the cursor is closed on both return paths.
	 */
	public boolean exists(String number) {
		Cursor rawQuery = database.rawQuery("select * from "
				+ UsualColumns.tableName + " where "
				+ UsualColumns.columnNumber + " = ?", new String[] { number });
		
		
		try {
			if (rawQuery != null && rawQuery.getCount() > 0) {
				return true;
			} else {
				return false;
			}
		} finally {
			if (rawQuery != null) {
				rawQuery.close();
			}
		}
	}

	/**
	 * 「常用」表查询功能
	 */

	public UsualItem[] findUsual() {
		// Stays null when no row matches or any step throws; otherwise holds one bean per row in
		// cursor order, with number left null because that column is not read.
		UsualItem[] usualItems = null;
		Cursor rawQuery = null;
		try {
			rawQuery = database.rawQuery("select * from "
					+ UsualColumns.tableName + " where "
					+ UsualColumns.columnType + " = ?",
					new String[] { DesCipher.encryptToHex(String.valueOf(1)) });
			if (rawQuery != null && rawQuery.getCount() > 0) {
				usualItems = new UsualItem[rawQuery.getCount()];
				// The first pass moves to the first row and later passes step forward, so index i
				// lines up with the cursor row.
				for (int i = 0; i < rawQuery.getCount(); i++) {
					if (i == 0) {
						rawQuery.moveToFirst();
					} else {
						rawQuery.moveToNext();
					}
					UsualItem usualItem = new UsualItem();
					usualItem.name = rawQuery.getString(rawQuery
							.getColumnIndex(UsualColumns.columnName));
					usualItem.type = rawQuery.getString(rawQuery
							.getColumnIndex(UsualColumns.columnType));
					usualItem.url = rawQuery.getString(rawQuery
							.getColumnIndex(UsualColumns.columnUrl));
					usualItem.picNomal = rawQuery.getString(rawQuery
							.getColumnIndex(UsualColumns.columnPicNomal));
					usualItem.picPress = rawQuery.getString(rawQuery
							.getColumnIndex(UsualColumns.columnPicPress));
					usualItem.isShow = rawQuery.getString(rawQuery
							.getColumnIndex(UsualColumns.columnIsShow));
					usualItem.isDelete = rawQuery.getString(rawQuery
							.getColumnIndex(UsualColumns.columnIsDelete));
					usualItem.lastTime = rawQuery.getString(rawQuery
							.getColumnIndex(UsualColumns.columnLastTime));
					usualItems[i] = usualItem;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			usualItems = null;
		} finally {
			if (rawQuery != null) {
				rawQuery.close();
			}
		}

		return usualItems;
	}

	public void printName(String number) {
		// Logs column index 2 of the first matching row, which with select * and the column order
		// in createTable is Name (id 0, Number 1, Name 2).
		Cursor rawQuery = database.rawQuery("select * from "
				+ UsualColumns.tableName + " where "
				+ UsualColumns.columnNumber + " = ?", new String[] { number });

		if (rawQuery != null && rawQuery.getCount() > 0) {
			rawQuery.moveToFirst();
			Logger.error("getName", "getName-" + number + ":"
					+ rawQuery.getString(2));
		} else {
			Logger.error("getName", "getName-" + number + ":c = null");
		}
		if (rawQuery != null) {
			rawQuery.close();
		}
	}

	/**
	 * Same read as findUsual but selects rows whose IsShow equals the encrypted "1", whatever
	 * their Type; null on no match or error.
	 */
	public UsualItem[] findShown() {
		UsualItem[] usualItems = null;
		Cursor rawQuery = null;
		try {
			rawQuery = database
					.rawQuery("select * from " + UsualColumns.tableName
							+ " where " + UsualColumns.columnIsShow + " = ?",
							new String[] { DesCipher.encryptToHex(String.valueOf(1)) });
			if (rawQuery != null && rawQuery.getCount() > 0) {
				usualItems = new UsualItem[rawQuery.getCount()];
				for (int i = 0; i < rawQuery.getCount(); i++) {
					if (i == 0) {
						rawQuery.moveToFirst();
					} else {
						rawQuery.moveToNext();
					}
					UsualItem usualItem = new UsualItem();
					usualItem.name = rawQuery.getString(rawQuery
							.getColumnIndex(UsualColumns.columnName));
					usualItem.type = rawQuery.getString(rawQuery
							.getColumnIndex(UsualColumns.columnType));
					usualItem.url = rawQuery.getString(rawQuery
							.getColumnIndex(UsualColumns.columnUrl));
					usualItem.picNomal = rawQuery.getString(rawQuery
							.getColumnIndex(UsualColumns.columnPicNomal));
					usualItem.picPress = rawQuery.getString(rawQuery
							.getColumnIndex(UsualColumns.columnPicPress));
					usualItem.isShow = rawQuery.getString(rawQuery
							.getColumnIndex(UsualColumns.columnIsShow));
					usualItem.isDelete = rawQuery.getString(rawQuery
							.getColumnIndex(UsualColumns.columnIsDelete));
					usualItem.lastTime = rawQuery.getString(rawQuery
							.getColumnIndex(UsualColumns.columnLastTime));
					usualItems[i] = usualItem;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			usualItems = null;
		} finally {
			if (rawQuery != null) {
				rawQuery.close();
			}
		}

		return usualItems;
	}

	/**
	 * Plain holder mirroring t_usual's columns as strings; the id column has no field.
	 */
	public static class UsualItem {
		public String number;
		public String name;
		public String type;
		public String url;
		public String picNomal;
		public String picPress;
		public String isShow;
		public String isDelete;
		public String lastTime;
	}

	/**
	 * 「活动」表查询功能
	 */
	public List<UsualItem> listActive() {
		// Selects rows whose IsDelete equals the encrypted "0", newest LastTime first.
		Cursor rawQuery = database.rawQuery("select * from "
				+ UsualColumns.tableName + " where "
				+ UsualColumns.columnIsDelete + " = ?" +" Order By "+UsualColumns.columnLastTime+" desc"  ,
				new String[] { DesCipher.encryptToHex(String.valueOf(0)) });
		List<UsualItem> listUsuals = new ArrayList<UsualItem>();
		// No matching row gives null rather than an empty list, while a non-null list can still be
		// empty after the filter below.
		if (rawQuery != null && rawQuery.getCount() > 0) {
			rawQuery.moveToFirst();
			for (int i = 0; i < rawQuery.getCount(); i++) {
				// Stops early if the cursor runs past its last row before count steps are done.
				if (rawQuery.isAfterLast() == true) {
					break;
				}
				UsualItem usualItem = new UsualItem();
				usualItem.number = rawQuery.getString(rawQuery.getColumnIndex(UsualColumns.columnNumber));
				usualItem.name = rawQuery.getString(rawQuery.getColumnIndex(UsualColumns.columnName));
				usualItem.type = rawQuery.getString(rawQuery.getColumnIndex(UsualColumns.columnType));
				usualItem.url = rawQuery.getString(rawQuery.getColumnIndex(UsualColumns.columnUrl));
				usualItem.lastTime = rawQuery.getString(rawQuery.getColumnIndex(UsualColumns.columnLastTime));
				usualItem.isShow = rawQuery.getString(rawQuery.getColumnIndex(UsualColumns.columnIsShow));
				usualItem.isDelete = rawQuery.getString(rawQuery.getColumnIndex(UsualColumns.columnIsDelete));
				usualItem.picNomal = rawQuery.getString(rawQuery.getColumnIndex(UsualColumns.columnPicNomal));
				usualItem.picPress = rawQuery.getString(rawQuery.getColumnIndex(UsualColumns.columnPicPress));
				// Also drops rows whose stored IsDelete is the plain text "1".
				if(!usualItem.isDelete.equals("1"))
				listUsuals.add(usualItem);
				rawQuery.moveToNext();
			}

		}else 
			listUsuals = null;

		if (rawQuery != null) {
			rawQuery.close();
		}
		return listUsuals;
	}
/**
 * 更新点击时间
 * @param number编号
 */
	public void updateLastTime(String number) {
		ContentValues values = new ContentValues();
		// Stamps the row with the current date string from CmbcUtils; only LastTime changes, which
		// moves that row up in listActive's ordering.
		String currentDateString = CmbcUtils.getCurrentDateString();
		values.put(UsualColumns.columnLastTime, currentDateString);
		database.update(UsualColumns.tableName, values, " "
				+ UsualColumns.columnNumber + " = ?", new String[] { number });
		
	}
	public void reset() {
		
	}
}
