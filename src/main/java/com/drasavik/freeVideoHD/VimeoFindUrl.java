/*
 * Takes a Vimeo video id from the "vimeoVideoId" extra, fetches the player config JSON on a
 * background task, and offers the progressive-download qualities it finds in a list dialog.
 * Picking a row starts DownloadActivity with that URL and the video title, then finishes. url_list
 * and type_list are filled together, so one list position indexes both. With no URL found, the
 * activity finishes and shows a toast. Back in the dialog closes both the dialog and the activity.
 */
package com.drasavik.freeVideoHD;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.drasavik.freeVideoHD.providers.downloads.ui.DownloadActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VimeoFindUrl extends Activity {

	ProgressDialog pDialog;
	String vimeoVideoId;
	ListView lv;
	Dialog dialog;	
	/**
	 * Labels shown in the list; url_list holds the matching URL at the same index.
	 */
	ArrayList<String> type_list=new ArrayList<String>();
	ArrayList<String> url_list=new ArrayList<String>();
	/**
	 * Fallback title, replaced in onPostExecute by the config title or a timestamp name.
	 */
	String strTitle="vimeo_video";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog=new Dialog(VimeoFindUrl.this, 0);
		dialog.setContentView(R.layout.metacafe_list);

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {            		
					if(VimeoFindUrl.this.dialog.isShowing()) dialog.dismiss();
					finish();						
				}            	  
				// Returning false leaves the key event unconsumed.
				return false;
			}
		});
		vimeoVideoId = getIntent().getStringExtra("vimeoVideoId");
		// Started before lv is set, which holds because onPostExecute runs on the main thread only
		// after onCreate returns.
		new YouTubePageStreamUriGetter(vimeoVideoId).execute((String) null);
		
		lv = (ListView) dialog.findViewById(R.id.metacafe_list);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,int position, long arg3) {				
				if(dialog.isShowing()) dialog.dismiss();
				Intent intent = new Intent(VimeoFindUrl.this, DownloadActivity.class);
				// The adapter is built from type_list in the same order, so position picks the
				// matching URL.
				intent.putExtra("url", url_list.get(position));				
				intent.putExtra("title", strTitle);
				startActivity(intent);	
				finish();
				
			}

		});

	}
    
	/**
	 * The body is fetched into response on a worker thread and parsed in onPostExecute on the UI
	 * thread. It shows and dismisses the activity's pDialog.
	 */
	public class YouTubePageStreamUriGetter extends AsyncTask<String, Void, String> {

		String videoId, response;



		YouTubePageStreamUriGetter(String videoId) {			
			this.videoId = videoId;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			pDialog = ProgressDialog.show(VimeoFindUrl.this,"Fetching Details..", "Please wait......",  true);
		}
		@Override
		protected String doInBackground(String... params) {
          
			
			try {

				// Network errors and error statuses are logged, and response then stays null.
				String getURL = "http://player.vimeo.com/video/"+videoId+"/config";
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(getURL);
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				response = client.execute(get, responseHandler);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The id comes back unchanged and onPostExecute does not use it. The real output is
			// the response field.
			return videoId;			  
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(pDialog.isShowing())
				pDialog.dismiss();
			
			// When response is null, the lists stay empty and the activity closes with the message.
			if (response != null) {								

				try {
					
				    JSONObject jObj = new JSONObject(response);
				    Log.d("tagW",response);
					Log.d("tag1",jObj.toString(10));
					JSONObject jObjReq=jObj.getJSONObject("request");
					Log.d("tag2",jObjReq.toString(10));
					
					
					JSONObject jObjVideo=jObj.getJSONObject("video");
					
					JSONObject jObjectForAllQuality=jObjReq.getJSONObject("files");		
					// Path is request.files.progressive. files and entry 0 are required (getJSONObject
					// throws if either is absent); entries 1 and 2 are optional. A JSONException keeps
					// whatever was already added to the lists.
					JSONArray jSONArrForAllVideo=jObjectForAllQuality.getJSONArray("progressive");
					
					// Only positions 0, 1 and 2 are read. A two-entry array gives two rows, and
					// entries after index 2 are ignored.
					JSONObject objURLs = 	 jSONArrForAllVideo.getJSONObject(0);
					JSONObject objURLsHD = 	 jSONArrForAllVideo.optJSONObject(1);
					JSONObject objURLsSD = 	 jSONArrForAllVideo.optJSONObject(2);

					if(!jObjVideo.optString("title").equals("")){
						strTitle=jObjVideo.optString("title");
					}else{
						// An empty title becomes "vimeo_" followed by the current epoch
						// milliseconds.
						strTitle="vimeo_"+new Date().getTime();
					}

					// Entries without a url are skipped. A kept entry with quality "720p" is
					// labelled "Quality : 720p".
					if(objURLs!=null && !objURLs.optString("url").equals("")){
						url_list.add(objURLs.optString("url"));
						type_list.add("Quality : "+objURLs.optString("quality"));
					}
					if(objURLsHD!=null && !objURLsHD.optString("url").equals("")){
						url_list.add(objURLsHD.optString("url"));
						type_list.add("Quality : "+objURLsHD.optString("quality"));
					}
					if(objURLsSD!=null && !objURLsSD.optString("url").equals("")){
						url_list.add(objURLsSD.optString("url"));
						type_list.add("Quality : "+objURLsSD.optString("quality"));
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			

			System.out.println("urllistsize="+url_list.size());

			if(!url_list.isEmpty()){					
				lv.setAdapter(new FileListAdapter(getApplicationContext(), type_list));

				dialog.setCancelable(true);
				dialog.setTitle("Select Video Type");
				dialog.show();

			}else{
				// The toast uses the application context, so it still shows after the activity
				// finishes.
				finish();
				Toast.makeText(getApplicationContext(), "Video not supported !",Toast.LENGTH_SHORT).show();
			}
		}
	}

}
