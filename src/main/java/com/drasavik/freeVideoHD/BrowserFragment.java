/*
 * Hosts an in-app web browser inside a fragment and adds download handling for video and audio
 * links and for three kinds of video pages. onCreateView configures the WebView and wires up the
 * URL bar, with searchTheWeb turning typed text into either a URL or a Google search.
 * HelloWebViewClient and myWebChromeClient report page events back into this fragment's fields:
 * loading state, the last URL, the download button's animation and the fullscreen video view.
 * Download paths lead through a legal-notice dialog to showNotice, either directly for media links
 * or after a page-specific lookup; for one site that lookup is FunnyOrDieStreamUriGetter calling
 * listLink off the UI thread.
 */
package com.drasavik.freeVideoHD;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drasavik.freeVideoHD.providers.downloads.ui.DownloadActivity;
import com.special.ResideMenu.ResideMenu;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BrowserFragment extends Fragment {

    /**
     * Static, so it is shared by every instance of this fragment and is reassigned each time
     * onCreateView runs.
     */
    static FrameLayout rl1;
    /**
     * Static so that other code can reach the browser; it is set in onCreateView and stays null
     * until then.
     */
    public static WebView webview;
    /**
     * The fullscreen view that the WebView currently shows through myWebChromeClient, or null when
     * none is shown. Being non-null is the test inCustomView uses.
     */
    static View mCustomView;
    /**
     * Static so that the static hideCustomView can reach it. It is null until onCreateView has
     * run.
     */
    private static myWebChromeClient mWebChromeClient;
    /**
     * The URL of the most recent page load that started. The refresh button reloads it, and its
     * first value comes from DataMgr.getStartup.
     */
    private String lasturl;
    private ProgressBar progress;
    ProgressBar loading;
    /**
     * The page URL captured when the download button is pressed. The dialog callbacks read it
     * later, when OK is tapped.
     */
    String url;
    ImageView refreshstop;
    boolean doubleBackToExitPressedOnce;

    ImageView imageToggle;
    ImageView btn_dwn;
    private Drawable favicon;
    /**
     * Holds the bouncing animation on the download button while one is running, or null when none
     * is. onLoadResource also uses its null-ness as a flag, so the animation is not restarted for
     * every resource a page loads.
     */
    TranslateAnimation anim;
    AutoCompleteTextView editText;

    SearchAdapter searchAdapter;
    /**
     * True between onPageStarted and onPageFinished. It decides whether the refresh/stop button
     * stops the load or reloads lasturl.
     */
    private boolean webloading = false;
    private FrameLayout customViewContainer;
    /**
     * Supplied by the WebView when it shows a fullscreen view; onHideCustomView must call it so
     * the WebView knows the view has gone.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Builds the browser UI. Everything used by the listeners below (editText, webview, loading,
     * refreshstop) is looked up before those listeners are attached, and the phone-state listener
     * registered here is unregistered in onDestroy.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout parameters of the root element are not
        // applied against the container.
        final View view = inflater.inflate(R.layout.browser_fragment, null);
        // Pan mode moves the window up so the URL bar stays visible while the keyboard is open,
        // instead of resizing the layout.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        rl1 = (FrameLayout) view.findViewById(R.id.rl1);

        // mkdir creates only the final folder, so this relies on the external storage root already
        // existing; a failed mkdir is ignored.
        File downloadDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/My_Download");

        if (!downloadDir.exists())
            downloadDir.mkdir();

        TelephonyManager mgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // Lets mPhoneStateListener pause the WebView while a call is ringing or active.
        mgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        lasturl = DataMgr.getStartup(getActivity());


        editText = (AutoCompleteTextView) view.findViewById(R.id.urlbar);
        customViewContainer = (FrameLayout) view.findViewById(R.id.customViewContainer);
        loading = (ProgressBar) view.findViewById(R.id.loading);
        refreshstop = (ImageView) view.findViewById(R.id.refreshstop);
        imageToggle = (ImageView) view.findViewById(R.id.imageToggle);

        webview = (WebView) view.findViewById(R.id.webview);

        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setSupportMultipleWindows(false);

        webview.setWebViewClient(new HelloWebViewClient());

        mWebChromeClient = new myWebChromeClient();
        webview.setWebChromeClient(mWebChromeClient);

        webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webview.getSettings().setSaveFormData(true);
        webview.requestFocus(View.FOCUS_DOWN);
        webview.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.4; sdk Build/KRT16L) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36");

        WebSettings webSettings = webview.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(false);
        webSettings.setAllowFileAccess(true);

        // The first page shown is the startup URL taken from DataMgr, and it is also what refresh
        // reloads until a new page starts.
        webview.loadUrl(lasturl);

        // A hardware Enter key submits the URL bar. The keyboard is hidden first, and the focus
        // then moves to the page.
        editText.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                Service.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(
                                editText.getWindowToken(), 0);
                        searchTheWeb(editText.getText().toString());
                        if (webview != null) {
                            webview.requestFocus();
                        }

                        return true;
                    default:
                        break;
                }
                return false;
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Soft keyboards report submission through different action IDs, so every common
                // action, plus a raw Enter key event, leads to the same search-or-navigate path.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_GO)
                        || (actionId == EditorInfo.IME_ACTION_SEND)
                        || (actionId == EditorInfo.IME_ACTION_NEXT)
                        || (actionId == EditorInfo.IME_ACTION_DONE)
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    // hide virtual keyboard
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Service.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    searchTheWeb(editText.getText().toString());
                    if (webview != null) {
                        webview.requestFocus();
                    }
                    return true;
                }
                return false;
            }
        });

        // clear button at the end of the url bar, favicon at the start
        final Drawable clearIcon = getResources().getDrawable(
                R.drawable.xedit);
        // Bounds must be set for setCompoundDrawables to draw the icon; its intrinsic size is
        // used.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(),
                clearIcon.getIntrinsicHeight());

        favicon = getResources().getDrawable(R.drawable.favicon);
        // The favicon is drawn at the size of the twofive dimension, starting one pixel above and
        // to the left of the origin.
        favicon.setBounds(-1, -1,
                (int) getResources().getDimension(R.dimen.twofive),
                (int) getResources().getDimension(R.dimen.twofive));

        editText.setCompoundDrawables(favicon, null, clearIcon, null);

        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // A tap counts as hitting the clear icon when it lands to the right of the icon's
                // left edge. For example, with a width of 600, right padding of 10 and an icon 40
                // wide, any release at x greater than 550 clears the text.
                if (event.getAction() == MotionEvent.ACTION_UP
                        && event.getX() > editText.getWidth()
                        - editText.getPaddingRight()
                        - clearIcon.getIntrinsicWidth()) {
                    editText.setText("");

                    // With the text cleared, the clear icon is removed; the TextWatcher below
                    // brings it back on the next edit.
                    editText.setCompoundDrawables(favicon, null, null, null);
                }
                return false;
            }
        });


        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Any edit, including setText from onPageStarted, shows the clear icon again.
                editText.setCompoundDrawables(favicon, null, clearIcon, null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Runs after editText has been found, because initializeSearchSuggestions attaches the
        // adapter and click listener to it.
        initialize();

        // One button serves as both stop and refresh; webloading, which the WebViewClient keeps up
        // to date, picks the action.
        refreshstop.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (webloading) {
                    webview.stopLoading();
                } else {
                    webview.loadUrl(lasturl);
                }

            }
        });


        progress = (ProgressBar) view.findViewById(R.id.progressBar);

        imageToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MenuActivity.resideMenu is static and must already exist when this button is
                // tapped.
                MenuActivity.resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
            }
        });

        btn_dwn = (ImageView) view.findViewById(R.id.btn_download_file);

        btn_dwn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the page URL at the moment of the tap. These checks match the patterns
                // that onLoadResource uses to make the button clickable, so an active button leads
                // to one of these branches.
                url = webview.getUrl();
                if (url.contains("metacafe.com/watch/")) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    // set title
                    alertDialogBuilder.setTitle("Legal Notice:");

                    // set dialog message
                    alertDialogBuilder
                            .setMessage("If you download a copy of video content, you must retain all copyrights and other proprietary notices contained in or on such content and material. Any material downloaded through this app is accessed and viewed at your own discretion and risk. You will be solaly responsible for and hereby waive any and all claims from application owner/developers.")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // if this button is clicked, open the metacafe link finder
                                    dialog.cancel();
                                    // NO_HISTORY keeps the lookup activity off the back stack once
                                    // the user leaves it.
                                    Intent i = new Intent(getActivity(), MetacafeFindUrl.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    i.putExtra("url", url);
                                    startActivity(i);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // if this button is clicked, just close
                                    // the dialog box and do nothing
                                    dialog.cancel();
                                }
                            });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    // show it
                    alertDialog.show();
                } else if (url.matches("http://vimeo.com/m/([0-9]+)")) {

                    // Applies only to URLs that match exactly: http, vimeo.com/m/, then digits,
                    // with nothing after them.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    // set title
                    alertDialogBuilder.setTitle("Legal Notice:");

                    // set dialog message
                    alertDialogBuilder
                            .setMessage("If you download a copy of video content, you must retain all copyrights and other proprietary notices contained in or on such content and material. Any material downloaded through this app is accessed and viewed at your own discretion and risk. You will be solaly responsible for and hereby waive any and all claims from application owner/developers.")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // if this button is clicked, look up the vimeo video id
                                    dialog.cancel();
                                    Pattern p = Pattern.compile("vimeo.com.*/(\\d+)");
                                    Matcher m = p.matcher(url);
                                    if (m.find()) {
                                        System.out.println("vid=" + m.group(1));
                                        Intent i = new Intent(getActivity(), VimeoFindUrl.class);
                                        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        i.putExtra("vimeoVideoId", m.group(1));
                                        startActivity(i);
                                    }
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // if this button is clicked, just close
                                    // the dialog box and do nothing
                                    dialog.cancel();
                                }
                            });
                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    // show it
                    alertDialog.show();
                } else if (url.contains("http://www.funnyordie.com/videos/")) {

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    // set title
                    alertDialogBuilder.setTitle("Legal Notice:");

                    // set dialog message
                    alertDialogBuilder
                            .setMessage("If you download a copy of video content, you must retain all copyrights and other proprietary notices contained in or on such content and material. Any material downloaded through this app is accessed and viewed at your own discretion and risk. You will be solaly responsible for and hereby waive any and all claims from application owner/developers.")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // if this button is clicked, fetch the stream url
                                    dialog.cancel();
                                    // The page is fetched in the background, and showNotice
                                    // follows only if an mp4 source is found.
                                    new FunnyOrDieStreamUriGetter(url).execute();
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // if this button is clicked, just close
                                    // the dialog box and do nothing
                                    dialog.cancel();
                                }
                            });
                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    // show it
                    alertDialog.show();
                }
            }
        });


        return view;
    }

    /**
     * Forwards the lifecycle to the WebView so that its timers and media resume with the fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        webview.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webview.onPause();
    }

    /**
     * Any fullscreen video view is taken down first, so the WebView and its container are restored
     * and the WebView is told the view has been hidden.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (inCustomView()) {
            hideCustomView();
        }
        // Ends the call-state listening that onCreateView started.
        TelephonyManager mgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        mgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Reads the shared static field, so it reflects whichever fragment instance last showed a
     * fullscreen view.
     */
    public static boolean inCustomView() {
        return (mCustomView != null);
    }

    /**
     * Requires mWebChromeClient to have been created by onCreateView.
     */
    public static void hideCustomView() {
        mWebChromeClient.onHideCustomView();
    }

    /**
     * The thread object is never started; calling run() executes the runnable directly on the
     * calling thread. Suggestions are therefore fully set up before onCreateView returns.
     */
    private synchronized void initialize() {
        Thread initialize = new Thread(new Runnable() {
            @Override
            public void run() {
                initializeSearchSuggestions(editText);
            }
        });
        initialize.run();
    }

    /**
     * Configures autocomplete on the given field. A selected suggestion is either a URL, which is
     * put in the bar and loaded, or a "Search for" row whose title text is used as the search
     * query.
     */
    public void initializeSearchSuggestions(
            final AutoCompleteTextView getUrl) {
        System.out.println("run");
        getUrl.setThreshold(1); // Will start working from first character
        getUrl.setDropDownWidth(-1); // Match parent width
        getUrl.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        try {
                            // Search suggestions
                            String url = ((TextView) view
                                    .findViewById(R.id.url)).getText()
                                    .toString();
                            // Search rows show "Search for" in their url view, and the actual
                            // query is in the title view. For such rows the bar text is left
                            // unchanged.
                            if (url.startsWith("Search for")) {
                                url = ((TextView) view
                                        .findViewById(R.id.title)).getText()
                                        .toString();
                            } else {
                                getUrl.setText(url);
                            }
                            searchTheWeb(url);

                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                    Service.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(
                                    getUrl.getWindowToken(), 0);
                            if (webview != null) {
                                webview.requestFocus();
                            }
                        } catch (NullPointerException e) {
                            // A missing view in a suggestion row, or a fragment without an
                            // activity, ends up here and is only logged.
                            Log.e("Browser Error: ",
                                    "NullPointerException on item click");
                        }
                    }
                });
        // SearchAdapter supplies the suggestion rows, whose layouts must contain the url and title
        // views read above.
        searchAdapter = new SearchAdapter(getActivity());
        getUrl.setAdapter(searchAdapter);
    }

    public void searchTheWeb(final String query) {
        System.out.println("search url = " + url);
        String urlString = query;
        if (!urlString.equals("")) {
            // Trimming happens only after the empty check, so input made of spaces alone still
            // reaches the tests below and is treated as a search.
            urlString = urlString.trim();
            if (urlString.startsWith("www.")) {
                urlString = "http://" + urlString;
            } else if (urlString.startsWith("ftp.")) {
                urlString = "ftp://" + urlString;
            }
            boolean containsPeriod = urlString.contains(".");
            boolean isIPAddress = TextUtils.isDigitsOnly(urlString
                    .replace(".", ""))
                    && urlString.replace(".", "").length() >= 4
                    && urlString.contains(".");
            boolean aboutScheme = urlString.contains("about:");
            boolean validURL = (urlString.startsWith("ftp://")
                    || urlString.startsWith("http://")
                    || urlString.startsWith("file://")
                    || urlString.startsWith("https://") || isIPAddress);
            // Text with a space, or with no period, is a search unless it contains about:, which
            // is left to be handled as a URL.
            boolean isSearch = (urlString.contains(" ") || !containsPeriod) && !aboutScheme;
            if (isIPAddress
                    && (!urlString.startsWith("http://") || !urlString
                    .startsWith("https://"))) {
                urlString = "http://" + urlString;
            }
            if (isSearch) {
                try {
                    // Encoding turns spaces into + and escapes reserved characters, so the terms
                    // fit in the q parameter.
                    urlString = URLEncoder.encode(urlString, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                webview
                        .loadUrl("https://www.google.com/search?client=ms-unknown&hl=en-US&ie=UTF-8&oe=UTF-8&q="
                                + urlString);
            } else if (!validURL) {
                urlString = "http://" + urlString;
                webview.loadUrl(urlString);
            } else {
                webview.loadUrl(urlString);
            }
        }
    }

    /**
     * Relays page events into the fragment: the URL bar, loading indicators, the download button
     * state and link handling.
     */
    private class HelloWebViewClient extends WebViewClient {
        /**
         * Called for every resource on a page, so it tests the page URL (view.getUrl()) rather
         * than the resource URL. The download button is enabled and bounces only on recognised
         * video pages; on any other page it is disabled and shows the cancel image.
         */
        @Override
        public void onLoadResource(WebView view, String url) {
            // Set cursor to last of edit text
            editText.setSelection(editText.getText().length());
            if (view.getUrl() != null) {
                if (view.getUrl().matches(".*metacafe.com/watch/.*")) {
                    if (anim == null) {
                        // Moves 0 to 15 px down over 100 ms, repeating in reverse without end, so
                        // the button bounces until cancelled.
                        anim = new TranslateAnimation(0, 0, 0, 15);
                        anim.setRepeatCount(Animation.INFINITE);
                        anim.setRepeatMode(Animation.REVERSE);
                        anim.setDuration(100);
                        anim.setFillAfter(true);
                        btn_dwn.setClickable(true);
                        btn_dwn.setImageResource(R.drawable.btn_download);
                        btn_dwn.startAnimation(anim);
                    }
                } else if (view.getUrl().matches("http://vimeo.com/m/([0-9]+)")) {
                    if (anim == null) {
                        anim = new TranslateAnimation(0, 0, 0, 15);
                        anim.setRepeatCount(Animation.INFINITE);
                        anim.setRepeatMode(Animation.REVERSE);
                        anim.setDuration(100);
                        anim.setFillAfter(true);
                        btn_dwn.setClickable(true);
                        btn_dwn.setImageResource(R.drawable.btn_download);
                        btn_dwn.startAnimation(anim);
                    }
                } else if (view.getUrl().contains("http://www.funnyordie.com/videos/")) {
                    if (anim == null) {
                        anim = new TranslateAnimation(0, 0, 0, 15);
                        anim.setRepeatCount(Animation.INFINITE);
                        anim.setRepeatMode(Animation.REVERSE);
                        anim.setDuration(100);
                        anim.setFillAfter(true);
                        btn_dwn.setClickable(true);
                        btn_dwn.setImageResource(R.drawable.btn_download);
                        btn_dwn.startAnimation(anim);
                    }
                } else {
                    // Cancelling and clearing anim lets the next recognised page start a new
                    // animation.
                    if (anim != null && anim.isInitialized()) {
                        anim.cancel();
                        anim = null;
                    }
                    btn_dwn.setClickable(false);
                    btn_dwn.setImageResource(R.drawable.btn_download_cancel);
                }
            }
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // Together with onPageStarted, this switches the indicator, the stop/refresh icon and
            // webloading between their two states.
            loading.setVisibility(View.INVISIBLE);
            refreshstop.setImageResource(R.drawable.refresh_);
            webloading = false;
        }

        /**
         * Records every navigation: it sets the loading state, updates lasturl for refresh, shows
         * the URL in the bar and passes it to DataMgr.updateLastUrl.
         */
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap icon) {
            loading.setVisibility(View.VISIBLE);
            webloading = true;
            lasturl = url;
            refreshstop.setImageResource(R.drawable.stop_);
            editText.setText(url);
            DataMgr.updateLastUrl(getActivity(), url);
        }

        /**
         * Returning true tells the WebView not to load the link itself; links that should open are
         * loaded here with loadUrl. Media links get a legal-notice dialog and then showNotice.
         * Links with an apk extension, and any URL containing "market", are not loaded.
         */
        @SuppressLint("DefaultLocale")
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // load tells whether the link is loaded. Store, media and apk links are not, so the
            // page stays where it is; every link is handled here, so true is returned.
            boolean load = !url.contains("market");
            // Returns an empty string when the URL has no recognisable extension, so the contains
            // checks below are then false.
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            // When the type is null, neither the media dialog nor the apk check runs, and only the
            // market test decides whether the link loads.
            String mimeType = getMimeType(url);
            System.out.println("MIME Type : " + mimeType);
            if (mimeType != null) {
                // The match is a substring test on the MIME type or the extension. For example,
                // video/mp4 matches through "video", and an extension of mp4 matches even when the
                // type is something else.
                if (mimeType.toLowerCase().contains("video") || mimeType.toLowerCase().contains("audio") || extension.toLowerCase().contains("mp4") || extension.toLowerCase().contains("3gp") || extension.toLowerCase().contains("avi") || extension.toLowerCase().contains("mp3") || extension.toLowerCase().contains("wav")) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    // set title
                    alertDialogBuilder.setTitle("Legal Notice:");

                    // set dialog message
                    alertDialogBuilder
                            .setMessage("If you download a copy of video content, you must retain all copyrights and other proprietary notices contained in or on such content and material. Any material downloaded through this app is accessed and viewed at your own discretion and risk. You will be solaly responsible for and hereby waive any and all claims from application owner/developers. ")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // if this button is clicked, show the download options
                                    dialog.cancel();
                                    showNotice(url);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // if this button is clicked, just close
                                    // the dialog box and do nothing
                                    dialog.cancel();
                                }
                            });
                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    // show it
                    alertDialog.show();
                    // The page stays where it is while the dialog decides what happens to the
                    // media link.
                    load = false;
                }  else if (extension.toLowerCase().contains("apk")) {
                    load = false;
                }
            }
            // Loading through the WebView here keeps navigation inside the app.
            if (load)
                webView.loadUrl(url);
            return true;
        }

    }

    /**
     * Delegates to DownloadListFragment; a null result makes shouldOverrideUrlLoading skip its
     * media checks.
     */
    public static String getMimeType(String url) {
        return DownloadListFragment.getMimeType(url);
    }

    /**
     * Offers two actions for a media URL in a dialog built from R.layout.main, with the file name
     * guessed from the URL as its text. One button opens DownloadActivity with the URL and the
     * guessed title; the other passes the URL to playVideo.
     */
    public void showNotice(final String fileUrl) {

        LayoutInflater li = LayoutInflater.from(getActivity());
        View padView = li.inflate(R.layout.main, null);
        final Dialog fileNameDialog = new Dialog(getActivity());
        fileNameDialog.setTitle("Choose Option");
        fileNameDialog.setContentView(padView);
        final TextView mUrlInputEditText = (TextView) fileNameDialog.findViewById(R.id.url_input_edittext);
        // guessFileName with no Content-Disposition or MIME type derives the name from the URL
        // path alone.
        mUrlInputEditText.setText(URLUtil.guessFileName(fileUrl, null, null));
        final Button mStartDownloadButton = (Button) fileNameDialog.findViewById(R.id.start_download_button);
        final Button mShowDownloadListButton = (Button) fileNameDialog.findViewById(R.id.show_download_list_button);
        mStartDownloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Dismissed before the activity starts, so the dialog is not left behind the new
                // screen.
                fileNameDialog.dismiss();
                Intent intent = new Intent(getActivity(), DownloadActivity.class);
                intent.putExtra("url", fileUrl);
                intent.putExtra("title", URLUtil.guessFileName(fileUrl, null, null));
                startActivity(intent);
            }
        });
        mShowDownloadListButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                fileNameDialog.dismiss();
                playVideo(fileUrl);
            }
        });
        fileNameDialog.show();
    }

    private void playVideo(String playUrl) {
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String mimeType = mime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(playUrl));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (mimeType == null) {
            // no type known from the URL: the link alone
            intent.setData(Uri.parse(playUrl));
        } else if (mimeType.contains("video")) {
            // for video
            intent.setDataAndType(Uri.parse(playUrl), "video/*");
        } else if (mimeType.contains("audio")) {
            // for audio
            intent.setDataAndType(Uri.parse(playUrl), "audio/*");
        }

        // The chooser lets the user pick a player each time, rather than using a saved default.
        startActivity(Intent.createChooser(intent, "Complete action using"));
    }

    /**
     * Pauses the WebView during a call and resumes it only if this listener paused it;
     * onCreateView registers it and onDestroy unregisters it.
     */
    PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        // Set whenever a ringing or off-hook state pauses the WebView, whether or not media was
        // actually playing.
        protected boolean mWasPlayingWhenCalled = false;

        @SuppressLint("NewApi")
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            if (state == TelephonyManager.CALL_STATE_RINGING) {
                System.out.println("Ringing");
                if (webview != null) {
                    webview.onPause();
                    mWasPlayingWhenCalled = true;
                }
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                System.out.println("IDEL");
                // Only resumes a pause that this listener caused, so a WebView paused for other
                // reasons stays paused when the call ends.
                if (mWasPlayingWhenCalled) {
                    webview.onResume();
                    mWasPlayingWhenCalled = false;
                }
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                // A call is dialing, active or on hold
                if (webview != null) {
                    webview.onPause();
                    mWasPlayingWhenCalled = true;
                }
            }

            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * Handles fullscreen HTML5 video by swapping the WebView for customViewContainer, and feeds
     * page progress to the progress bar.
     */
    class myWebChromeClient extends WebChromeClient {
        private Bitmap mDefaultVideoPoster;
        private View mVideoProgressView;

        @Override
        public void onShowCustomView(View view, int requestedOrientation,
                                     WebChromeClient.CustomViewCallback callback) {
            // The older overload, which takes an orientation, ignores that orientation and uses
            // the same handling.
            onShowCustomView(view, callback);
        }

        /**
         * Shows only one custom view at a time. If one is already showing, the new one is closed
         * at once through its callback, so mCustomView and customViewCallback keep referring to
         * the first.
         */
        @Override
        public void onShowCustomView(View view,
                                     WebChromeClient.CustomViewCallback callback) {
            // if a view already exists then immediately terminate the new one
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }

            // mCustomView is set first, which makes inCustomView true, before the view is put in
            // the container.
            mCustomView = view;
            webview.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);
            customViewCallback = callback;
        }

        @Override
        public View getVideoLoadingProgressView() {

            // Inflated on first use and then reused for later requests.
            if (mVideoProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                mVideoProgressView = inflater.inflate(R.layout.video_progress,
                        null);
            }
            return mVideoProgressView;
        }

        /**
         * Reverses onShowCustomView. It returns early when nothing is showing, so calling it twice
         * is harmless.
         */
        @Override
        public void onHideCustomView() {
            super.onHideCustomView();

            if (mCustomView == null)
                return;
            webview.setVisibility(View.VISIBLE);
            customViewContainer.setVisibility(View.GONE);
            mCustomView.setVisibility(View.GONE);

            // Hide the custom view.
            // Remove the custom view from its container.
            customViewContainer.removeView(mCustomView);
            // The callback must be called after the view is removed, so that the WebView resumes
            // drawing the video inline.
            customViewCallback.onCustomViewHidden();
            // Clearing this last makes inCustomView false and allows the next fullscreen request.
            mCustomView = null;

        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs from 0 to 100, and the bar shows it directly.
            progress.setProgress(newProgress);
        }

    }

    /**
     * Finds the mp4 source for a video page off the UI thread. The result goes through the
     * videoUrl field rather than the return value; onPostExecute reads the field on the UI thread.
     */
    public class FunnyOrDieStreamUriGetter extends AsyncTask<String, Void, String> {
        ProgressDialog pDialog;
        String videoUrl;
        String pageUrl;

        FunnyOrDieStreamUriGetter(String url) {

            pageUrl = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the background work starts, and dismissed in
            // onPostExecute.
            pDialog = ProgressDialog.show(getActivity(), "Fetching Details..", "Please wait......", true);
        }

        @Override
        protected String doInBackground(String... params) {
            if (pageUrl != null) {
                // listLink does network I/O, so it must run here and not on the UI thread.
                videoUrl = listLink(pageUrl);

            }
            return null;
        }

        @Override
        protected void onPostExecute(String vdo) {
            super.onPostExecute(vdo);
            // The dialog is closed whether or not a link was found.
            if (pDialog.isShowing())
                pDialog.dismiss();
            // Null means the fetch failed or no mp4 source was found; in either case nothing more
            // is shown.
            if (videoUrl != null && !videoUrl.equals("")) {
                showNotice(videoUrl);
            }
        }
    }

    /**
     * Downloads the page and returns the absolute src of the first source element, inside the
     * first child of the element with id htmlPlayer, whose HTML contains video/mp4. It returns
     * null if the fetch fails or no such source is found. It blocks, so it must be called off the
     * UI thread.
     */
    public String listLink(String url) {
        Document document;
        String strUrl = null;
        try {
            // The 20000 ms timeout limits how long the background task can wait on the connection
            // and the read.
            document = Jsoup.connect(url).timeout(20000).get();
        } catch (IOException e) {
            e.printStackTrace();
            return strUrl;
        }
        Element player = document.getElementById("htmlPlayer");
        if (player != null) {

            // first mp4 <source> inside the player
            Elements links = player.child(0).select("[src]");
            for (Element link : links) {
                // The type is matched against the element's whole HTML, so video/mp4 anywhere in
                // the tag, usually its type attribute, qualifies.
                if (link.tagName().equals("source") && link.toString().contains("video/mp4")) {
                    System.out.println(link.attr("abs:src"));
                    // abs:src resolves a relative src against the page URL, so the result can be
                    // passed straight to showNotice.
                    strUrl = link.attr("abs:src");
                    break;
                }
            }

        }
        return strUrl;
    }
}
