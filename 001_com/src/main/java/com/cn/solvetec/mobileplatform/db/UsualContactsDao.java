package com.cn.solvetec.mobileplatform.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cn.solvetec.mobileplatform.store.UsualDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Table t_usual_contacts of the app's database: the usual payees (code, type, name) that the web
 * pages save and list; the values are stored as the callers pass them (DES hex).
 */
public class UsualContactsDao {

	private static final String TABLE = "t_usual_contacts";

	private SQLiteDatabase database;

	public static class Contact {
		public String code;
		public String type;
		public String name;
	}

	public UsualContactsDao(Context context) {
		// UsualDao opens (or reuses) the handle of solvetec_mobileplatform.db.
		new UsualDao(context);
		database = UsualDao.database;
		database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, Code TEXT, Type TEXT, Name TEXT)");
	}

	public boolean hasSameName(String code, String type) {
		Cursor cursor = database.query(TABLE, null, "Code = ? AND Type = ?", new String[] { code, type }, null, null, null);
		boolean found = cursor.moveToFirst();
		cursor.close();
		return found;
	}

	public void insert(Contact contact) {
		database.insert(TABLE, null, values(contact));
	}

	public void update(Contact contact, String code, String type) {
		database.update(TABLE, values(contact), "Code = ? AND Type = ?", new String[] { code, type });
	}

	public List<Contact> queryByType(String type) {
		List<Contact> contacts = new ArrayList<Contact>();
		Cursor cursor = database.query(TABLE, null, "Type = ?", new String[] { type }, null, null, "id");
		while (cursor.moveToNext()) {
			Contact contact = new Contact();
			contact.code = cursor.getString(cursor.getColumnIndex("Code"));
			contact.type = cursor.getString(cursor.getColumnIndex("Type"));
			contact.name = cursor.getString(cursor.getColumnIndex("Name"));
			contacts.add(contact);
		}
		cursor.close();
		return contacts;
	}

	/**
	 * The handle is UsualDao's, shared by the app, so it stays open.
	 */
	public void close() {
	}

	private ContentValues values(Contact contact) {
		ContentValues values = new ContentValues();
		values.put("Code", contact.code);
		values.put("Type", contact.type);
		values.put("Name", contact.name);
		return values;
	}
}
