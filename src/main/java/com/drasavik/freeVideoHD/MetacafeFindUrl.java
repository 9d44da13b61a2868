/*
 * Downloads a video page named by the "url" intent extra on a background task, extracts mp4 links
 * from its embedded player block, and lists them in a dialog. Choosing an entry opens
 * DownloadActivity with that link's url and ext extras and closes this activity. doInBackground
 * fills ext_list, type_list and url_list together, so one list position means the same link in all
 * three. A failed attempt is repeated twice more; after the third failure a toast is shown and the
 * activity closes. Pressing back while the dialog is up closes the whole activity.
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MetacafeFindUrl extends Activity {

	/**
	 * Counts repeat fetches already started; onPostExecute stops at 2.
	 */
	int retries = 0;
	ListView lv;
	String pageUrl;
	Dialog dialog;
	ProgressDialog pDialog;
	/**
	 * Parallel lists: index i in ext_list, type_list and url_list describes the same found link.
	 */
	ArrayList<String> ext_list = new ArrayList<String>();
	ArrayList<String> type_list = new ArrayList<String>();
	ArrayList<String> url_list = new ArrayList<String>();
	List<String> matches;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog = new Dialog(this, 0);
		dialog.setContentView(R.layout.metacafe_list);

		dialog.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				// Returning false leaves the key unconsumed, so the dialog's own back handling
				// still runs after finish().
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (MetacafeFindUrl.this.dialog.isShowing()) {
						dialog.dismiss();
					}
					finish();
				}
				return false;
			}
		});

		pageUrl = getIntent().getStringExtra("url");
		// The single null argument is ignored, since the task takes its URL from the constructor.
		// A missing extra gives a null URL and so a failed attempt.
		new YouTubePageStreamUriGetter(pageUrl).execute(new String[]{null});

		lv = (ListView) dialog.findViewById(R.id.metacafe_list);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				Intent intent = new Intent(MetacafeFindUrl.this, DownloadActivity.class);
				intent.putExtra("url", url_list.get(position));
				intent.putExtra("ext", ext_list.get(position));
				startActivity(intent);
				finish();
			}
		});
	}

	public class YouTubePageStreamUriGetter extends AsyncTask<String, Void, String> {

		String url;

		YouTubePageStreamUriGetter(String url) {
			this.url = url;

		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// Indeterminate and shown for the whole fetch; onPostExecute dismisses it.
			pDialog = ProgressDialog.show(MetacafeFindUrl.this, "Fetching Details..", "Please wait......", true); //$NON-NLS-1$

		}

		@Override
		protected String doInBackground(String... params) {

			// A null URL returns null without a request, which onPostExecute counts as a failed
			// attempt.
			if (url == null) {
				return null;
			}

			// Connects within 5 s, reads with a 10 s socket timeout, and sends a fixed desktop
			// user agent. Network errors return null and so lead to a retry.
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 5000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			HttpClient client = new DefaultHttpClient(httpParameters);

			String userAgent = "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:8.0.1)"; //$NON-NLS-1$
			client.getParams().setParameter("http.useragent", userAgent); //$NON-NLS-1$

			HttpGet request = new HttpGet(url);
			HttpResponse response;
			try {
				response = client.execute(request);
			} catch (ClientProtocolException e) {

				Log.d("test", "Client protocol 435");
				return null;
			} catch (IOException e) {
				Log.d("test", "IOExceptoin 345");
				return null;
			}

			InputStream in = null;
			try {
				in = response.getEntity().getContent();
			} catch (IllegalStateException e) {
				Log.d("test", "Illeal state 435");
				e.printStackTrace();
			} catch (IOException e) {
				Log.d("test", "Ioeexeption 435");
				return null;

			}

			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder str = new StringBuilder();
			String line = null;
			try {
				while ((line = reader.readLine()) != null) {
					// The literal text backslash-u0026, an escaped ampersand, becomes "&". Lines
					// are joined without separators, so a match may span original line breaks.
					str.append(line.replace("\\u0026", "&"));
				}
			} catch (IOException e) {

				Log.d("test", "Ioeexeption 435");
				// closes the connection that the unread stream still holds
				client.getConnectionManager().shutdown();
				return null;

			}
			try {
				in.close();
			} catch (IOException e) {
				Log.d("test", "Ioeexeption 435");
				return null;

			}

			// Only 3000 characters from the player marker are searched; Math.min keeps the end
			// inside shorter pages.
			int start = str.indexOf("swfobject.registerObject");
			// A page without the player block is treated like a failed fetch
			if (start < 0) {
				return null;
			}
			String playerBlock = str.substring(start, Math.min(start + 3000, str.length()));

			String re1 = "(http%3A%5c%2F%5C%2F)";	// URL-encoded "http:\/\/"
			String re2 = ".*?";	// Non-greedy match on filler
			String re3 = "(.mp4)";

			// Matches a URL-encoded http prefix with escaped slashes, up to the nearest following
			// "mp4" ending. CASE_INSENSITIVE lets both %5c and %5C in the prefix match.
			Pattern p = Pattern.compile(re1 + re2 + re3, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
			Matcher m = p.matcher(playerBlock);
			matches = new ArrayList<String>();
			while (m.find()) {
				try {
					matches.add(URLDecoder.decode(m.group().replaceAll("%5C", ""), "UTF-8"));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			for (int i = 0; i < matches.size(); i++) {
				// Links containing "14.mp4" get the high label and all others the medium one;
				// every entry is given the extension mp4.
				if (matches.get(i).contains("14.mp4")) {
					type_list.add("high Quality - 176x144");
					url_list.add(matches.get(i));
					ext_list.add("mp4");
				} else {

					type_list.add("Medium Quality - 176x144");
					url_list.add(matches.get(i));
					ext_list.add("mp4");

				}

			}

			// A null result means no link was found and triggers a retry; a non-null result
			// guarantees ext_list is not empty.
			return (ext_list.size() > 0) ? ext_list.get(0) : null;
		}

		@Override
		protected void onPostExecute(String vdo) {

			super.onPostExecute(vdo);

			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}

			// A null result starts another fetch of the same URL. Once retries is 2, the user is told
			// and the activity closes.
			if (vdo == null && retries < 2) {

				new YouTubePageStreamUriGetter(pageUrl).execute(new String[]{null});
				retries++;
				Log.d("test", retries + "dsads");
			} else if (vdo == null && retries == 2) {
				Toast.makeText(getApplicationContext(), "server not responding", Toast.LENGTH_SHORT).show();
				finish();
			} else {

				if (!ext_list.isEmpty()) {
					lv.setAdapter(new FileTypeAdapter(getApplicationContext(), ext_list, type_list));
					// The dialog appears only once the list holds links, so an item tap always
					// finds a matching position.
					dialog.setCancelable(true);
					dialog.setTitle("Select Video Type");
					dialog.show();

				}

			}

		}
	}
}
