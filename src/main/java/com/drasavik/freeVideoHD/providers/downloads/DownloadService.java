/*
 * Each start queues one pass of downloadPending on a single worker thread, so passes and downloads
 * never overlap. A pass reads the rows still marked pending, oldest id first, and downloads each
 * one in turn. download marks its row running before fetching, so a later pass skips it. Every
 * write goes through the provider, which notifies DownloadList.
 */
package com.drasavik.freeVideoHD.providers.downloads;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.drasavik.freeVideoHD.providers.DownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches each pending download over HTTP, one at a time, into its destination folder under its
 * title with the source's extension, recording progress and the final state in its row; an
 * untitled download gets the name of its file as its title.
 */
public class DownloadService extends Service {
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mExecutor.execute(new Runnable() {
			public void run() {
				downloadPending();
			}
		});
		// If the process dies, the system does not restart the service on its own; the next insert
		// starts it again.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		mExecutor.shutdown();
		super.onDestroy();
	}

	private void downloadPending() {
		ContentResolver resolver = getContentResolver();
		Uri uri = DownloadManager.contentUri(getPackageName());
		// Ordering by id handles downloads in the order they were queued.
		Cursor cursor = resolver.query(uri, null, DownloadManager.COLUMN_STATUS + "=?",
				new String[]{String.valueOf(DownloadManager.STATUS_PENDING)}, DownloadManager.COLUMN_ID);
		try {
			while (cursor.moveToNext()) {
				download(resolver, uri, cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)),
						cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI)),
						cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE)),
						cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_DESTINATION)));
			}
		} finally {
			cursor.close();
		}
	}

	private void download(ContentResolver resolver, Uri uri, long id, String source, String title, String destination) {
		String[] where = {String.valueOf(id)};
		ContentValues values = new ContentValues();
		values.put(DownloadManager.COLUMN_STATUS, DownloadManager.STATUS_RUNNING);
		// The name is worked out before the first update so that an untitled row gets the name its
		// file will have as its title.
		String name = fileName(source, title);
		if (title == null) {
			values.put(DownloadManager.COLUMN_TITLE, name);
		}
		resolver.update(uri, values, DownloadManager.COLUMN_ID + "=?", where);
		// The status stays FAILED unless the whole body has been copied after a 200 reply. Any
		// other reply code, or an IOException while connecting, reading or writing, ends as
		// FAILED.
		int status = DownloadManager.STATUS_FAILED;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// getContentLength gives -1 when the length is unknown, and DownloadList then
				// shows a byte count instead of a percentage.
				long total = connection.getContentLength();
				values.put(DownloadManager.COLUMN_TOTAL_BYTES, total);
				File dir = new File(destination);
				dir.mkdirs();
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(new File(dir, name));
				try {
					byte[] buffer = new byte[8192];
					long done = 0;
					// Each read of at most 8192 bytes writes the running total, e.g. 8192 and then
					// 16384, so the list refreshes once per chunk. values still carries the
					// running status and any new title, and these are rewritten each time.
					for (int n; (n = in.read(buffer)) != -1; ) {
						out.write(buffer, 0, n);
						done += n;
						values.put(DownloadManager.COLUMN_CURRENT_BYTES, done);
						resolver.update(uri, values, DownloadManager.COLUMN_ID + "=?", where);
					}
				} finally {
					out.close();
					in.close();
				}
				status = DownloadManager.STATUS_SUCCESSFUL;
			}
			connection.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The final update replaces the running status with the result.
		values.put(DownloadManager.COLUMN_STATUS, status);
		resolver.update(uri, values, DownloadManager.COLUMN_ID + "=?", where);
	}

	/**
	 * The title, or the last queued title when it has none, followed by the source's extension;
	 * without either, the name in the source's URL.
	 */
	static String fileName(String source, String title) {
		// Example: source ".../media/1000-14.mp4" with title "surf" gives "surf.mp4", title
		// "Surf.MP4" stays as it is, and a source with no extension leaves the title unchanged.
		String name = title != null ? title : Constants.DEFAULT_DL_FILENAME;
		if (name == null) {
			return URLUtil.guessFileName(source, null, null);
		}
		String ext = MimeTypeMap.getFileExtensionFromUrl(source);
		if (ext.length() > 0 && !name.toLowerCase().endsWith("." + ext.toLowerCase())) {
			name += "." + ext;
		}
		return name;
	}
}
