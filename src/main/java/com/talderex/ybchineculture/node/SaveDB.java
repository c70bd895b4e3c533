/*
 * Keeps saved entries in a private SQLite database of its own, one row per entry, with an
 * autoincrement key and the entry's JSON text. The order of calls is: construct, open, then
 * queries, inserts and deletes, then close. db stays null until open, so any other call made
 * earlier throws a NullPointerException. Rows are found either by the exact text or by the id that
 * is embedded in it.
 */
package com.talderex.ybchineculture.node;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** The favourites: one row per saved entry, holding the entry's JSON text. */
public class SaveDB {
	private static final String TABLE = "favorites";
	private final Context context;
	private SQLiteDatabase db;

	/** Keeps the context only: screens make this before they are attached. */
	public SaveDB(Context context) {
		this.context = context;
	}

	public void open() {
		// Repeated calls are harmless: the database is created on the first call, and the CREATE
		// uses IF NOT EXISTS.
		db = context.openOrCreateDatabase("favorites.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT NOT NULL)");
	}

	public void close() {
		db.close();
	}

	/** Whether this exact text is stored. */
	public boolean queryBeData(String data) {
		return queryData(data) != -1;
	}

	public void insertData(String data) {
		// No duplicate check happens here; the same text is kept out only if queryBeData is
		// checked first.
		ContentValues values = new ContentValues();
		values.put("data", data);
		db.insert(TABLE, null, values);
	}

	/** The stored entries in the order they were saved. */
	public List<DetailNode> queryBookShelfData() {
		List<DetailNode> list = new ArrayList<DetailNode>();
		// AUTOINCREMENT keys only grow, so ordering by _id gives the save order.
		Cursor cursor = db.query(TABLE, new String[] { "data" }, null, null, null, null, "_id");
		while (cursor.moveToNext()) {
			list.add(new DetailNode(cursor.getString(0)));
		}
		cursor.close();
		return list;
	}

	/** The key of the row holding the entry with this id, or -1. */
	public int queryBookShelfData(String id) {
		// Matches the text "id":"<id>" anywhere in the row; for id 2 the pattern is %"id":"2"%.
		return key("data LIKE ?", "%\"id\":\"" + id + "\"%");
	}

	/** The key of the row holding exactly this text, or -1. */
	public int queryData(String data) {
		return key("data = ?", data);
	}

	private int key(String where, String arg) {
		// The limit of 1 with ordering by _id returns the earliest matching row.
		Cursor cursor = db.query(TABLE, new String[] { "_id" }, where, new String[] { arg }, null, null, "_id", "1");
		int key = cursor.moveToFirst() ? cursor.getInt(0) : -1;
		cursor.close();
		return key;
	}

	public void delete(int key) {
		// An absent key, -1 included, deletes nothing.
		db.delete(TABLE, "_id = ?", new String[] { String.valueOf(key) });
	}
}
