/*
 * Rebuilds the whole list from the provider on each change. refresh queries every row by
 * descending id and passes titles as the top lines and state texts as the lines below to a
 * FileTypeAdapter. The observer, registered in onViewCreated and removed in onDestroyView, calls
 * refresh for each notifyChange on the downloads uri.
 */
package com.drasavik.freeVideoHD.providers.downloads.ui;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.view.View;

import com.drasavik.freeVideoHD.FileTypeAdapter;
import com.drasavik.freeVideoHD.providers.DownloadManager;

import java.util.ArrayList;

/**
 * Lists the queued, running and finished downloads, newest first, each with its title over its
 * state, and refreshes whenever the queue changes.
 */
public class DownloadList extends ListFragment {
	private Uri mUri;
	private ContentObserver mObserver;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setEmptyText("No downloads");
		mUri = DownloadManager.contentUri(getActivity().getPackageName());
		// A Handler made here is bound to the main thread, so onChange, and with it refresh, runs
		// there.
		mObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				refresh();
			}
		};
		getActivity().getContentResolver().registerContentObserver(mUri, false, mObserver);
		refresh();
	}

	@Override
	public void onDestroyView() {
		getActivity().getContentResolver().unregisterContentObserver(mObserver);
		super.onDestroyView();
	}

	void refresh() {
		// Without an activity there is no resolver to query, so the call does nothing.
		if (getActivity() == null) {
			return;
		}
		ArrayList<String> titles = new ArrayList<String>();
		ArrayList<String> states = new ArrayList<String>();
		Cursor c = getActivity().getContentResolver().query(mUri, null, null, null, DownloadManager.COLUMN_ID + " DESC");
		try {
			while (c.moveToNext()) {
				// String.valueOf turns a missing title into the text "null".
				titles.add(String.valueOf(c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE))));
				states.add(state(c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)),
						c.getLong(c.getColumnIndexOrThrow(DownloadManager.COLUMN_CURRENT_BYTES)),
						c.getLong(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_BYTES))));
			}
		} finally {
			c.close();
		}
		setListAdapter(new FileTypeAdapter(getActivity(), states, titles));
	}

	static String state(int status, long current, long total) {
		switch (status) {
			case DownloadManager.STATUS_PENDING:
				return "Queued";
			case DownloadManager.STATUS_RUNNING:
				// With total 20000 and current 5000 this gives "Downloading 25%". With total -1,
				// stored while the length is unknown, it gives "Downloading 5000 bytes".
				return total > 0 ? "Downloading " + (current * 100 / total) + "%" : "Downloading " + current + " bytes";
			case DownloadManager.STATUS_SUCCESSFUL:
				return "Done";
			// Covers STATUS_FAILED and any other status value.
			default:
				return "Failed";
		}
	}
}
