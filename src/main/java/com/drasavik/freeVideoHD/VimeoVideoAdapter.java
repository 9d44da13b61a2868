/*
 * Binds a list of VimeoVideo objects to row_search rows that show the title, the view count and a
 * thumbnail loaded with Picasso.
 */
package com.drasavik.freeVideoHD;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class VimeoVideoAdapter extends BaseAdapter {
	
	private Activity m_Activity;

	private LayoutInflater m_Inflater = null;
	private ArrayList<VimeoVideo> m_Videos;
	
	public VimeoVideoAdapter(Activity activity, ArrayList<VimeoVideo> videos) {

		m_Videos = videos;
		m_Activity = activity;

		m_Inflater = (LayoutInflater) m_Activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		try{
		// A null list counts as zero rows.
		return (m_Videos != null) ? m_Videos.size() : 0;
		}
		catch(Exception e) {
			return 0;
		}

	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the video, so callers index their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated on every call and convertView is never reused.
		View vi=m_Inflater.inflate(R.layout.row_search, null);
 
        TextView toptText = (TextView)vi.findViewById(R.id.toptext); // title
        TextView viewCunter = (TextView)vi.findViewById(R.id.textViewViewCounter); // view count
       final ImageView thumb_image=(ImageView)vi.findViewById(R.id.icon_fav); // thumb image
        
        toptText.setText(m_Videos.get(position).GetTitle());
        viewCunter.setText(m_Videos.get(position).viewCounter);

		// An empty thumbnail URL skips the load, leaving the layout's own image. Since each row is
		// new, no image is left over from another position.
		if(!m_Videos.get(position).GetImageUrl().equals("")){


			Picasso.with(m_Activity)
			.load(m_Videos.get(position).GetImageUrl())
			.noFade()
			.into(thumb_image);
		}
		return vi;
	}
}
