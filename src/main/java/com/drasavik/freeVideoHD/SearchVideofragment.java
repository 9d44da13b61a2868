/*
 * Searches one of two video sites for text the user types and lists the hits. A spinner sets
 * searchSite. The search button, or a saved query when the view is built, starts VimeoGetData or
 * FODGetData. Each task fetches on a background thread and keeps the raw body in its own field,
 * then on the UI thread parses it into m_VimeoCell and hands that list to a new VimeoVideoAdapter.
 * Tapping a row either opens VimeoFindUrl with the video id or calls showNotice, which offers a
 * download or playback of the row's URL.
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
import android.util.Log;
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
import java.util.Random;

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

public class SearchVideofragment extends Fragment {
    ListView listVideo;
    EditText textSearch;
    /**
     * Holds the rows of the latest search. Each task replaces it, and the row click listener reads
     * it by position, so it must be the same list the adapter on listVideo was given.
     */
    private ArrayList<VimeoVideo> m_VimeoCell;
    String strQuery;
    ImageView buttonSearch, imageToggle;
    Spinner spinner;
    /**
     * Counts non-empty searches since the last interstitial; it is reset to 0 each time it reaches
     * 2.
     */
    int numSearches = 0;
    /**
     * Drawable ids for the spinner rows. Index 0 is the Vimeo icon, which matches position 0
     * meaning "vimeo" in the selection listener.
     */
    int arr_images[] = {R.drawable.vimeo_icon, R.drawable.fod_icon};
    /**
     * Site the next search goes to, either "vimeo" or "fod". Only the spinner listener changes it.
     */
    String searchSite = "vimeo";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // get view of feature SearchVideo
        final View view = inflater.inflate(R.layout.searchvideo_fragment,
                container, false);
        // ADJUST_PAN pans the window instead of resizing it when the keyboard opens, so the list
        // keeps its laid-out size.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        listVideo = (ListView) view.findViewById(R.id.listVideo);
        textSearch = (EditText) view.findViewById(R.id.textSearch);


        buttonSearch = (ImageView) view.findViewById(R.id.buttonSearch);
        spinner = (Spinner) view.findViewById(R.id.spinner);
        imageToggle = (ImageView) view.findViewById(R.id.imageToggle);

        // Reruns the last query, which Constant keeps across fragment instances, so the results
        // are shown again when this view is rebuilt. The site used is whatever searchSite holds at
        // this point, and that is "vimeo" in a new instance.
        if (Constant.lastSearchQuery != null && !Constant.lastSearchQuery.equals("")) {
            textSearch.setText(Constant.lastSearchQuery);

            if (searchSite.equals("vimeo")) {
                new VimeoGetData().execute(Constant.lastSearchQuery);
            } else {
                new FODGetData().execute(Constant.lastSearchQuery);
            }

        }

        // Opens the left side menu held statically by MenuActivity.
        imageToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MenuActivity.resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
            }
        });


        spinner.setAdapter(new MySpinnerAdapter());


        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view,
                                       int position, long id) {

                // Position 0 maps to Vimeo and any other position maps to the second site; with
                // two items, that is position 1.
                if (position == 0) {
                    searchSite = "vimeo";
                } else {
                    searchSite = "fod";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }


        });

        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                strQuery = textSearch.getText().toString();

                view.clearFocus();

                // An empty query does nothing more: lastSearchQuery, the counter and the list stay
                // as they are. Text made only of spaces is not empty, so it is searched.
                if (!strQuery.equals("")) {

                    Constant.lastSearchQuery = strQuery;
                    numSearches++;
                    // Every second search shows an interstitial: the count goes to 1, then to 2,
                    // which shows the ad and resets the count to 0.
                    if (numSearches == 2) {
                        MenuActivity.showInterstitialsDefault(getActivity());
                        numSearches = 0;
                    }

                    if (searchSite.equals("vimeo")) {
                        new VimeoGetData().execute(strQuery);
                    } else {
                        new FODGetData().execute(strQuery);
                    }
                }
            }
        });

        // The row index lines up with m_VimeoCell because that same list is what the adapter was
        // given. Vimeo rows open by id only, since their link is the literal "link"; that link,
        // not the spinner, which may have moved since the search, tells them apart. Rows from the
        // other site use the stored video URL.
        listVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (m_VimeoCell.get(position).getLink().equals("link")) {
                    Intent i = new Intent(getActivity(), VimeoFindUrl.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    i.putExtra("vimeoVideoId", m_VimeoCell.get(position)
                            .GetId());
                    startActivity(i);
                } else {
                    showNotice(m_VimeoCell.get(position).getLink());
                }
            }
        });

        return view;
    }

    public void hideKeybord(View view) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Opens a dialog for a direct video URL and shows the file name guessed from it; for example,
     * a URL ending in /clip.mp4 shows clip.mp4. One button passes the URL to DownloadActivity, and
     * the other plays it.
     */
    public void showNotice(final String url) {

        View padView = LayoutInflater.from(getActivity()).inflate(R.layout.main, null);
        final Dialog fileNameDialog = new Dialog(getActivity());
        fileNameDialog.setTitle("Choose Option");
        fileNameDialog.setContentView(padView);
        final TextView mUrlInputEditText = (TextView) fileNameDialog.findViewById(R.id.url_input_edittext);
        mUrlInputEditText.setText(URLUtil.guessFileName(url, null, null));
        final Button mStartDownloadButton = (Button) fileNameDialog.findViewById(R.id.start_download_button);
        final Button mShowDownloadListButton = (Button) fileNameDialog.findViewById(R.id.show_download_list_button);
        mStartDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss the entry dialog
                fileNameDialog.dismiss();

                // Start the download

                Intent intent = new Intent(getActivity(), DownloadActivity.class);
                // The title extra is derived the same way as the name shown in the dialog, so both
                // show the same name.
                intent.putExtra("url", url);
                intent.putExtra("title", URLUtil.guessFileName(url, null, null));
                startActivity(intent);

            }
        });
        // This button dismisses the dialog and streams the URL through playVideo; it starts no
        // download.
        mShowDownloadListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileNameDialog.dismiss();

                playVideo(url);


            }
        });
        fileNameDialog.show();

    }

    private void playVideo(String playUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(playUrl), "video/*");
        startActivity(Intent.createChooser(intent, "Complete action using"));

    }


    /**
     * Spinner adapter with one row per entry of arr_images, each row a single icon. getItem
     * returns the drawable id, and every row id is 0.
     */
    public class MySpinnerAdapter extends BaseAdapter {
        private LayoutInflater m_Inflater = null;

        @Override
        public int getCount() {
            return arr_images.length;
        }

        @Override
        public Object getItem(int position) {
            return arr_images[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            m_Inflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on each call; convertView is not reused.
            View row = m_Inflater.inflate(R.layout.spinner_row_item, null);

            ImageView image = (ImageView) row.findViewById(R.id.imageView);
            image.setImageResource(arr_images[position]);

            return row;
        }
    }

    /**
     * Searches the second site for params[0] and fills the list from the JSON array it returns.
     */
    public class FODGetData extends AsyncTask<String, Void, String> {
        String responce;
        ProgressDialog pDialog;

        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate, non-cancelable progress dialog. onPostExecute dismisses it whether or
            // not a response arrived.
            pDialog = ProgressDialog.show(getActivity(), "Fetching Details..",
                    "Please wait......", true);
            pDialog.setCancelable(false);

        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // The query is URL-encoded as UTF-8, so spaces become + and reserved characters
                // become %XX; for example, "cat video" becomes "cat+video".
                String queryStringFinal = URLEncoder.encode(params[0], "UTF-8");
                String getURL = "http://www.funnyordie.com/api/v1/videos/search/" + queryStringFinal + "?device=android";
                System.out.println(getURL);
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(getURL);
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                // BasicResponseHandler returns the body for a 2xx status and otherwise throws an
                // HttpResponseException, which is a ClientProtocolException. Any exception here
                // leaves responce null.
                responce = client.execute(get, responseHandler);
                client.getConnectionManager().shutdown();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The body travels through the responce field rather than the return value, so
            // onPostExecute ignores its argument.
            return null;
        }

        @Override
        protected void onPostExecute(final String vdo) {
            super.onPostExecute(vdo);
            // A null body skips parsing and leaves the previous list on screen.
            if (responce != null) {
                try {

                    // The body must be a top-level JSON array. If it is not, the exception is
                    // thrown before m_VimeoCell is replaced, and the adapter below is rebuilt from
                    // the previous list.
                    JSONArray jsonArray = new JSONArray(responce);
                    m_VimeoCell = new ArrayList<VimeoVideo>();


                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // optString gives "" for a missing key, so an entry without a field still
                        // becomes a row. viewkey fills the id slot and video_url fills the link
                        // slot, which showNotice later receives.
                        String id = jsonObject.optString("viewkey");
                        String title = jsonObject.optString("title");
                        String number_of_plays = jsonObject.optString("views");
                        String upload_date = jsonObject.optString("published_at");
                        String videoUrl = jsonObject.optString("video_url");

                        String username = jsonObject.optString("uploader");
                        String thumbnail = jsonObject.optString("thumb_url");
                        VimeoVideo vimeoVideo = new VimeoVideo(title, id,
                                videoUrl, username, "", number_of_plays, upload_date,
                                thumbnail);
                        m_VimeoCell.add(vimeoVideo);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


                listVideo.setAdapter(new VimeoVideoAdapter(getActivity(),
                        m_VimeoCell));


            }
            if (pDialog.isShowing())
                pDialog.dismiss();
        }

    }


    /**
     * Searches Vimeo through its OAuth-signed REST API for params[0] and lists up to 100 hits from
     * the first page.
     */
    public class VimeoGetData extends AsyncTask<String, Void, String> {
        String responce;
        ProgressDialog pDialog;

        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = ProgressDialog.show(getActivity(), "Fetching Details..",
                    "Please wait......", true);
            pDialog.setCancelable(false);

        }

        @Override
        protected String doInBackground(String... params) {
            String queryStringFinal = "";
            try {
                queryStringFinal = URLEncoder.encode(params[0], "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String consumerString = "YOUR_VIMEO_CONSUMER_KEY";
            String consumerSecret = "YOUR_VIMEO_CONSUMER_SECRET";
            // Builds a Scribe OAuth 1.0a service for Vimeo from the consumer key and secret. Here
            // it only signs the request; no token exchange takes place.
            OAuthService service = new ServiceBuilder().provider(VimeoApi.class)
                    .apiKey(consumerString).apiSecret(consumerSecret).build();


            // page=1 and per_page=100 cap each search at 100 results, and format=json makes the
            // body the JSON that onPostExecute parses.
            OAuthRequest myrequest = new OAuthRequest(Verb.GET, "http://vimeo.com/api/rest/v2?format=json&method=vimeo.videos.search&page=1&per_page=100&summary_response=1&query=" + queryStringFinal);
            Token mytoken2 = new Token("YOUR_VIMEO_ACCESS_TOKEN",
                    "YOUR_VIMEO_ACCESS_TOKEN_SECRET");
            Token mytoken1 = new Token("", "");
            Token[] Tokens = new Token[2];
            Tokens[0] = mytoken1;
            Tokens[1] = mytoken2;
            // nextInt(2) yields 0 or 1, so each search is signed with one of the two tokens,
            // picked at random.
            int iTok = new Random().nextInt(2);
            service.signRequest(Tokens[iTok], myrequest);
            try {
                // send() makes the network call here, off the UI thread.
                responce = myrequest.send().getBody();
            } catch (OAuthConnectionException e) {
                // Without a connection responce stays null and the current list is left unchanged.
                e.printStackTrace();
            } catch (IllegalStateException e) {
                // The connection broke while the body was read.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(final String vdo) {
            super.onPostExecute(vdo);
            if (responce != null) {
                try {

                    JSONObject mainObject;

                    // The list is replaced before parsing, so a JSONException leaves it holding
                    // only the entries added before the error, and that partial list is shown. For
                    // example, a body without "videos" shows an empty list.
                    m_VimeoCell = new ArrayList<VimeoVideo>();


                    Log.d("tag2", responce);
                    mainObject = new JSONObject(responce);

                    // Expected shape: {"videos":{"video":[...]}}; a missing level throws before
                    // any row is added.
                    JSONObject videoObject = mainObject.getJSONObject("videos");

                    JSONArray array = videoObject.getJSONArray("video");
                    // Each entry must have an owner object and a thumbnails.thumbnail array with
                    // at least one element. The first thumbnail's _content becomes the row image.
                    // A missing one throws a JSONException, which ends the list there.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject vObject = array.optJSONObject(i);
                        String id = vObject.optString("id");
                        String title = vObject.optString("title");
                        String number_of_plays = vObject
                                .optString("number_of_plays");
                        String upload_date = vObject.optString("upload_date");
                        String username = vObject.getJSONObject("owner")
                                .optString("username");

                        JSONObject thumbnailsObject = vObject
                                .getJSONObject("thumbnails");
                        JSONArray thumbArray = thumbnailsObject
                                .getJSONArray("thumbnail");
                        JSONObject thumObject = thumbArray.getJSONObject(0);
                        String thumbnail = thumObject.optString("_content");
                        VimeoVideo vimeoVideo = new VimeoVideo(title, id,
                                "link", username, "", number_of_plays, upload_date,
                                thumbnail);
                        m_VimeoCell.add(vimeoVideo);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


                listVideo.setAdapter(new VimeoVideoAdapter(getActivity(),
                        m_VimeoCell));


            }
            // Dismissal happens whether parsing succeeded, failed or was skipped.
            if (pDialog.isShowing())
                pDialog.dismiss();
        }

    }

}
