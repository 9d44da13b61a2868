/*
 * Offers URL-bar suggestions through Android's Filter. performFiltering builds a fresh list of
 * {title, url} pairs off the main thread. publishResults swaps that list into suggestions and
 * redraws, so getCount and getView only read the list last published. The last URL is read from
 * DataMgr.getLastUrl again each time the text changes.
 */
package com.drasavik.freeVideoHD;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Suggestions for the browser's URL bar: the last visited URL when it holds the typed text, then a
 * "Search for" row whose title is the typed text itself.
 */
public class SearchAdapter extends BaseAdapter implements Filterable {
	Context context;
	/** Each entry is {title, url}. */
	ArrayList<String[]> suggestions = new ArrayList<String[]>();

	public SearchAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		return suggestions.size();
	}

	public Object getItem(int position) {
		// Hands out the second element, which convertResultToString returns as the text for the
		// bar.
		return suggestions.get(position)[1];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.list_row, parent, false);
		((TextView) view.findViewById(R.id.title)).setText(suggestions.get(position)[0]);
		((TextView) view.findViewById(R.id.url)).setText(suggestions.get(position)[1]);
		return view;
	}

	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				ArrayList<String[]> list = new ArrayList<String[]>();
				// Null or empty text publishes an empty list, so no rows show.
				if (constraint != null && constraint.length() > 0) {
					String typed = constraint.toString();
					String last = DataMgr.getLastUrl(context);
					if (last.toLowerCase(Locale.getDefault()).contains(typed.toLowerCase(Locale.getDefault()))) {
						list.add(new String[]{last, last});
					}
					list.add(new String[]{typed, "Search for \"" + typed + "\""});
				}
				FilterResults results = new FilterResults();
				results.values = list;
				results.count = list.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Filter calls publishResults on the main thread, which is where the list view
				// reads this adapter.
				suggestions = (ArrayList<String[]>) results.values;
				notifyDataSetChanged();
			}

			@Override
			public CharSequence convertResultToString(Object resultValue) {
				return (String) resultValue;
			}
		};
	}
}
