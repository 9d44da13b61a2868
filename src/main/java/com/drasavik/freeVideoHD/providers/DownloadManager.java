package com.drasavik.freeVideoHD.providers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Queues downloads in the app's download provider; DownloadService fetches them and DownloadList
 * shows them. Each row holds the source uri, title, destination folder, status and byte counts.
 */
public class DownloadManager {
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_URI = "uri";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_DESTINATION = "destination";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_CURRENT_BYTES = "current_bytes";
	public static final String COLUMN_TOTAL_BYTES = "total_bytes";

	public static final int STATUS_PENDING = 0;
	public static final int STATUS_RUNNING = 1;
	public static final int STATUS_SUCCESSFUL = 2;
	public static final int STATUS_FAILED = 3;

	private final ContentResolver mResolver;
	private final Uri mBaseUri;

	public DownloadManager(ContentResolver resolver, String packageName) {
		mResolver = resolver;
		mBaseUri = contentUri(packageName);
	}

	public static Uri contentUri(String packageName) {
		return Uri.parse("content://" + packageName + ".downloads/downloads");
	}

	public static class Request {
		Uri mUri;
		String mTitle;
		File mDestination;

		public Request(Uri uri) {
			mUri = uri;
		}

		/** The file goes into dirType/subPath under the external storage directory. */
		public Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			mDestination = new File(Environment.getExternalStorageDirectory(), dirType + subPath);
			return this;
		}

		public Request setTitle(String title) {
			mTitle = title;
			return this;
		}
	}

	/** Returns the id of the queued download. */
	public long enqueue(Request request) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_URI, request.mUri.toString());
		values.put(COLUMN_TITLE, request.mTitle);
		values.put(COLUMN_DESTINATION, request.mDestination.getAbsolutePath());
		values.put(COLUMN_STATUS, STATUS_PENDING);
		values.put(COLUMN_CURRENT_BYTES, 0);
		values.put(COLUMN_TOTAL_BYTES, -1);
		return ContentUris.parseId(mResolver.insert(mBaseUri, values));
	}
}
