/*
 * Acts only as a startup hook: every data operation is a stub that returns 0 or null, and all real
 * work happens in onCreate.
 */
package com.bridera.jingluoys.dbservice;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * 启动时打开数据库，以触发数据库的创建和升级
 */
public class JingluoysContentProvider extends ContentProvider {

	private DBOpenHelper openHelper;
	private SQLiteDatabase database;
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		openHelper = new DBOpenHelper(getContext());
		// Asking for a writable database makes SQLiteOpenHelper run DBOpenHelper.onCreate or
		// onUpgrade as needed, which copies the bundled databases. Building the helper has already
		// set Utils.LUNAR_DATABASE_PATH.
		database = openHelper.getWritableDatabase();
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
