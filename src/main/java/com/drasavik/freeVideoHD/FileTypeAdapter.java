package com.drasavik.freeVideoHD;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per found media link: its quality label over its extension, both at the same position.
 * Without an extension list, rows show the label alone.
 */
public class FileTypeAdapter extends BaseAdapter {
	Context context;
	ArrayList<String> ext_list;
	ArrayList<String> type_list;

	public FileTypeAdapter(Context context, ArrayList<String> ext_list, ArrayList<String> type_list) {
		this.context = context;
		this.ext_list = ext_list;
		this.type_list = type_list;
	}

	public int getCount() {
		return type_list.size();
	}

	public Object getItem(int position) {
		return type_list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.list_row, parent, false);
		((TextView) view.findViewById(R.id.title)).setText(type_list.get(position));
		TextView ext = (TextView) view.findViewById(R.id.url);
		if (ext_list != null) {
			ext.setText(ext_list.get(position));
		} else {
			ext.setVisibility(View.GONE);
		}
		return view;
	}
}
