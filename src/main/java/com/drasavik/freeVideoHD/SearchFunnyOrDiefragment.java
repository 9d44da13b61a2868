/*
 * Searches FunnyOrDie or Vimeo for the typed query and shows the matches as a list of video rows.
 * The spinner sets searchSite. The search button stores the query in Constant.lastSearchQuery and
 * starts one of two AsyncTasks. Each task fetches on a background thread, then in onPostExecute
 * rebuilds m_VimeoCell and the list adapter. A tapped row either opens VimeoFindUrl with the Vimeo
 * id, or opens a dialog that downloads or plays the row's direct video URL. Both tasks and the
 * click handler share m_VimeoCell, so list positions index straight into it.
 */
package com.drasavik.freeVideoHD;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.drasavik.freeVideoHD.providers.downloads.ui.DownloadActivity;
import com.special.ResideMenu.ResideMenu;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.VimeoApi;
import org.scribe.exceptions.OAuthConnectionException;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;

public class SearchFunnyOrDiefragment extends Fragment
{
	ListView listVideo;
	EditText textSearch;
	ImageView buttonSearch, imageToggle;
	String strQuery;
	/**
	 * Rows from the latest parsed response. Each search replaces it rather than appending, and the
	 * adapter is built from it, so a click position maps directly to an entry.
	 */
	private ArrayList<VimeoVideo> m_VimeoCell;
	Spinner spinner;
	/**
	 * Counts non-empty searches since the last interstitial; see the check in the search handler.
	 */
	int numSearches = 0;

	/**
	 * The order fixes the spinner positions: index 0 is FunnyOrDie and index 1 is Vimeo, matching
	 * onItemSelected.
	 */
	int[] arr_images = { R.drawable.fod_icon, R.drawable.vimeo_icon };

	/**
	 * Read only when a search starts, so changing the spinner affects the next search, not the
	 * rows already listed.
	 */
	String searchSite = "fod"; // fod =FOD, vimeo=Vimeo

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.searchvideo_fragment, null);
		// Panning keeps the search field visible above the keyboard without resizing the list.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		listVideo = (ListView) view.findViewById(R.id.listVideo);
		textSearch = (EditText) view.findViewById(R.id.textSearch);
		buttonSearch = (ImageView) view.findViewById(R.id.buttonSearch);
		spinner = (Spinner) view.findViewById(R.id.spinner);
		imageToggle = (ImageView) view.findViewById(R.id.imageToggle);

		// Constant.lastSearchQuery is static and set by the search button, so reopening this
		// screen refills the box and reruns the last search.
		if (Constant.lastSearchQuery != null && !Constant.lastSearchQuery.equals(""))
		{
			textSearch.setText(Constant.lastSearchQuery);

			// Uses searchSite as this fragment instance holds it; the spinner listener is only
			// attached further down.
			if (searchSite.equals("vimeo"))
			{
				new VimeoGetData().execute(Constant.lastSearchQuery);
			}
			else
			{
				new FODGetData().execute(Constant.lastSearchQuery);
			}
		}

		imageToggle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MenuActivity.resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
			}
		});

		spinner.setAdapter(new MySpinnerAdapter());

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Position 1 is the Vimeo icon; any other position falls back to FunnyOrDie.
				if (position == 1)
				{
					searchSite = "vimeo";
				}
				else
				{
					searchSite = "fod";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});

		buttonSearch.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The keyboard is hidden through the root view's window token before the progress
				// dialog appears.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

				strQuery = textSearch.getText().toString();
				// An empty query does nothing: nothing is stored, counted or fetched. The text is
				// not trimmed, so a single space is still searched.
				if (!strQuery.equals(""))
				{
					Constant.lastSearchQuery = strQuery;

					numSearches++;
					// Example: the first search sets 1, the second reaches 2, shows the ad and
					// resets to 0, and the third sets 1 again, so every second search shows an
					// interstitial.
					if (numSearches == 2)
					{
						MenuActivity.showInterstitialsDefault(getActivity());
						numSearches = 0;
					}

					if (searchSite.equals("vimeo"))
					{
						new VimeoGetData().execute(strQuery);
					}
					else
					{
						new FODGetData().execute(strQuery);
					}
				}
			}
		});

		listVideo.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView< ? > parent, View itemView, int position, long id)
			{
				// Both searches fill m_VimeoCell with VimeoVideo rows. The branch follows the rows'
				// own link, not the spinner, which may have moved since the search: Vimeo rows hold
				// the literal "link" and are resolved by id in VimeoFindUrl, and FunnyOrDie rows
				// carry a direct video_url.
				if (m_VimeoCell.get(position).getLink().equals("link"))
				{
					Intent i = new Intent(getActivity(), VimeoFindUrl.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					i.putExtra("vimeoVideoId", m_VimeoCell.get(position).GetId());
					startActivity(i);
				}
				else
				{
					showNotice(m_VimeoCell.get(position).getLink());
				}
			}
		});

		return view;
	}

	/**
	 * Serves the spinner one icon row per entry in arr_images. getItem returns the drawable id,
	 * and getItemId is 0 for every row.
	 */
	public class MySpinnerAdapter extends BaseAdapter
	{
		private LayoutInflater m_Inflater = null;

		@Override
		public int getCount()
		{
			return arr_images.length;
		}

		@Override
		public Object getItem(int position)
		{
			return arr_images[position];
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A fresh row is inflated on every call and convertView is ignored.
			m_Inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View row = m_Inflater.inflate(R.layout.spinner_row_item, null);
			ImageView image = (ImageView) row.findViewById(R.id.imageView);
			image.setImageResource(arr_images[position]);

			return row;
		}
	}

	/**
	 * doInBackground stores the body in responce and returns null. onPostExecute reads that field,
	 * not its parameter; both run on the same task object.
	 */
	public class FODGetData extends AsyncTask<String, Void, String>
	{
		String responce;
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// An indeterminate dialog that cannot be cancelled; only onPostExecute closes it.
			pDialog = ProgressDialog.show(getActivity(), "Fetching Details..", "Please wait......", true);
			pDialog.setCancelable(false);
		}

		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				// Encodes the query for the URL path, e.g. "cat videos" becomes "cat+videos".
				String queryStringFinal = URLEncoder.encode(params[0], "UTF-8");

				String getURL = "http://www.funnyordie.com/api/v1/videos/search/" + queryStringFinal + "?device=android";
				System.out.println(getURL);

				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(getURL);
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				// BasicResponseHandler returns the body for 2xx replies and throws a
				// ClientProtocolException for 300 and above, which leaves responce null.
				responce = client.execute(get, responseHandler);
				client.getConnectionManager().shutdown();
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String vdo)
		{
			super.onPostExecute(vdo);
			// With no body, the list and m_VimeoCell are left as they were and only the dialog is
			// closed.
			if (responce != null)
			{
				try
				{
					// The body must be a top-level JSON array. If it is not, the exception comes
					// before m_VimeoCell is replaced, so the previous rows are shown again.
					JSONArray jsonArray = new JSONArray(responce);

					m_VimeoCell = new ArrayList<VimeoVideo>();

					for (int i = 0; i < jsonArray.length(); i++)
					{
						JSONObject jsonObject = jsonArray.getJSONObject(i);

						// optString gives "" for a missing key, so incomplete entries still become
						// rows.
						String id = jsonObject.optString("viewkey");
						String title = jsonObject.optString("title");
						String number_of_plays = jsonObject.optString("views");
						String upload_date = jsonObject.optString("published_at");
						String videoUrl = jsonObject.optString("video_url");
						String username = jsonObject.optString("uploader");
						String thumbnail = jsonObject.optString("thumb_url");

						// video_url goes in the third argument, which getLink returns to the row
						// click handler.
						VimeoVideo vimeoVideo = new VimeoVideo(title, id, videoUrl, username, "", number_of_plays, upload_date, thumbnail);
						m_VimeoCell.add(vimeoVideo);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				listVideo.setAdapter(new VimeoVideoAdapter(getActivity(), m_VimeoCell));
			}
			// Runs whether or not a response arrived, so the dialog never stays open after the
			// task.
			if (pDialog.isShowing())
			{
				pDialog.dismiss();
			}
		}
	}

	/**
	 * Follows the same field-then-onPostExecute pattern as FODGetData, but signs the request with
	 * OAuth and reads a nested JSON object.
	 */
	public class VimeoGetData extends AsyncTask<String, Void, String>
	{
		String responce;
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pDialog = ProgressDialog.show(getActivity(), "Fetching Details..", "Please wait......", true);
			pDialog.setCancelable(false);
		}

		@Override
		protected String doInBackground(String... params)
		{
			// UTF-8 support is required on every Java platform, so this catch is not expected to
			// run.
			String queryStringFinal = "";

			try
			{
				queryStringFinal = URLEncoder.encode(params[0], "UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}

			String consumerString = "YOUR_VIMEO_CONSUMER_KEY";
			String consumerSecret = "YOUR_VIMEO_CONSUMER_SECRET";

			// Scribe builds the Vimeo OAuth service from the consumer key and secret; signRequest
			// must run before send so the signature is added.
			OAuthService service = new ServiceBuilder().provider(VimeoApi.class).apiKey(consumerString).apiSecret(consumerSecret).build();

			// A single page of at most 100 results is fetched; no further pages are requested.
			OAuthRequest myrequest = new OAuthRequest(Verb.GET, "http://vimeo.com/api/rest/v2?format=json&method=vimeo.videos.search&page=1&per_page=100&summary_response=1&query=" + queryStringFinal);

			Token mytoken = new Token("YOUR_VIMEO_ACCESS_TOKEN", "YOUR_VIMEO_ACCESS_TOKEN_SECRET");

			service.signRequest(mytoken, myrequest);

			try
			{
				responce = myrequest.send().getBody();
			}
			catch (OAuthConnectionException e)
			{
				// Without a connection responce stays null and the current list is left unchanged.
				e.printStackTrace();
			}
			catch (IllegalStateException e)
			{
				// The connection broke while the body was read.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String vdo)
		{
			super.onPostExecute(vdo);
			if (responce != null)
			{
				try
				{
					// Replaced before parsing, so a JSON error leaves an empty or partial list.
					// Example: if the third video lacks an owner, only the first two rows are
					// shown.
					m_VimeoCell = new ArrayList<VimeoVideo>();
					JSONObject videoObject = new JSONObject(responce).getJSONObject("videos");
					// A missing array, owner or thumbnail throws a JSONException, which ends the
					// list there.
					JSONArray array = videoObject.getJSONArray("video");

					for (int i = 0; i < array.length(); i++)
					{
						JSONObject vObject = array.optJSONObject(i);

						String id = vObject.optString("id");
						String title = vObject.optString("title");
						String number_of_plays = vObject.optString("number_of_plays");
						String upload_date = vObject.optString("upload_date");

						JSONObject owner = vObject.getJSONObject("owner");
						String username = owner.optString("username");

						JSONObject thumbnailsObject = vObject.getJSONObject("thumbnails");
						JSONArray thumbArray = thumbnailsObject.getJSONArray("thumbnail");
						// Only the first thumbnail entry is used for the row image.
						JSONObject thumObject = thumbArray.getJSONObject(0);
						String thumbnail = thumObject.optString("_content");

						VimeoVideo vimeoVideo = new VimeoVideo(title, id, "link", username, "", number_of_plays, upload_date, thumbnail);
						m_VimeoCell.add(vimeoVideo);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				listVideo.setAdapter(new VimeoVideoAdapter(getActivity(), m_VimeoCell));
			}
			if (pDialog.isShowing())
			{
				pDialog.dismiss();
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	/**
	 * Opens a dialog showing the file name taken from the URL. One button downloads the URL and
	 * the other plays it.
	 */
	public void showNotice(final String url)
	{
		LayoutInflater noticeInflater = LayoutInflater.from(getActivity());
		View padView = noticeInflater.inflate(R.layout.main, null);

		final Dialog fileNameDialog = new Dialog(getActivity());

		fileNameDialog.setTitle("Choose Option");

		fileNameDialog.setContentView(padView);

		final TextView mUrlInputEditText = (TextView) fileNameDialog.findViewById(R.id.url_input_edittext);
		// guessFileName takes the last path segment, e.g. ".../clip.mp4" gives "clip.mp4". With no
		// MIME type and no extension it appends ".bin".
		mUrlInputEditText.setText(URLUtil.guessFileName(url, null, null));

		final Button mStartDownloadButton = (Button) fileNameDialog.findViewById(R.id.start_download_button);

		final Button mShowDownloadListButton = (Button) fileNameDialog.findViewById(R.id.show_download_list_button);

		mStartDownloadButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				fileNameDialog.dismiss();

				// DownloadActivity receives the raw URL plus the same guessed name as its title.
				Intent intent = new Intent(getActivity(), DownloadActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("title", URLUtil.guessFileName(url, null, null));
				startActivity(intent);
			}
		});

		// Despite its id, this button plays the URL instead of showing a list.
		mShowDownloadListButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				fileNameDialog.dismiss();
				playVideo(url);
			}
		});

		fileNameDialog.show();
	}

	private void playVideo(String url)
	{
		MenuActivity.showInterstitialsDefault(getActivity());

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), "video/*");
		startActivity(Intent.createChooser(intent, "Complete action using"));
	}
}
