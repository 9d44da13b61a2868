package com.drasavik.freeVideoHD;

import android.content.Context;

import java.util.ArrayList;

/**
 * One row per label, such as "Quality : 720p", in list order; a FileTypeAdapter with no second
 * line.
 */
public class FileListAdapter extends FileTypeAdapter {

	public FileListAdapter(Context context, ArrayList<String> type_list) {
		super(context, null, type_list);
	}
}
