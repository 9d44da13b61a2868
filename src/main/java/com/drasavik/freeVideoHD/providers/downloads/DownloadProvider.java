/*
 * Keeps download rows in one SQLite table of downloads.db and ignores the uri's path, so every
 * query and update runs on the whole table with the caller's selection. insert and update call
 * notifyChange on the uri they were given, and query registers its cursor on that uri, so
 * DownloadList's observer sees each progress write. An insert also starts DownloadService, which
 * then picks up the new pending row.
 */
package com.drasavik.freeVideoHD.providers.downloads;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The download queue, one SQLite table behind the content uri of DownloadManager. An insert
 * starts DownloadService, and every change is announced to observers of the uri.
 */
public class DownloadProvider extends ContentProvider {
	private static final String TABLE = "downloads";
	private SQLiteOpenHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		// The helper opens or creates the file only on the first getReadableDatabase or
		// getWritableDatabase call, so onCreate does no disk work.
		mOpenHelper = new SQLiteOpenHelper(getContext(), "downloads.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Column names match DownloadManager's COLUMN constants, which the service and the
				// list read by name.
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT, title TEXT,"
						+ " destination TEXT, status INTEGER, current_bytes INTEGER, total_bytes INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = mOpenHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mOpenHelper.getWritableDatabase().insert(TABLE, null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		Context context = getContext();
		context.startService(new Intent(context, DownloadService.class));
		// DownloadManager.enqueue reads the new id back from this uri with ContentUris.parseId.
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
