/*
 * Hosts the main screen: a left side menu that swaps one fragment at a time into the main
 * container, plus interstitial and stickee ads. onCreate registers the ad event listener,
 * initialises and preloads both ad units, and builds the menu. On a fresh start it shows the
 * search fragment with the menu open. currentFrag records the last screen chosen from the menu and
 * decides what onBackPressed does. resideMenu and mContext are static and are overwritten by each
 * onCreate, so they always point at the most recently created instance.
 */
package com.drasavik.freeVideoHD;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;

import com.ironsource.mobilcore.AdUnitEventListener;
import com.ironsource.mobilcore.MobileCore;
import com.ironsource.mobilcore.MobileCore.AD_UNITS;
import com.ironsource.mobilcore.MobileCore.AD_UNIT_TRIGGER;
import com.mobapphome.mahads.MAHAdsDlgExit;
import com.mobapphome.mahads.tools.ExitListiner;
import com.mobapphome.mahads.tools.MAHAdsController;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;
import com.drasavik.freeVideoHD.providers.downloads.ui.DownloadList;

public class MenuActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Screen code set by onClick: 0 second search list, 1 downloads, 2 files, 3 browser, 4 search.
	 * Settings leaves the previous value in place.
	 */
	private int                                currentFrag   = 0;
	public static ResideMenu                resideMenu;
	private ResideMenuItem itemDownload, itemBrowser, itemFile, itemSearch, itemFunnyOrDie, itemSettings;
	/**
	 * Both callbacks are empty, so opening or closing the menu triggers no extra work here.
	 */
	private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
		@Override
		public void openMenu() {

		}

		@Override
		public void closeMenu() {

		}
	};
	public static Activity mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu_main);

		mContext = this;
		// Registered before init and the first loads below. After an interstitial is dismissed,
		// both units reload and the downloads list is shown. A failed interstitial load retries, a
		// dismissed stickee reloads, and a ready stickee is shown at once.
		MobileCore.setAdUnitEventListener(new AdUnitEventListener() {

			@Override
			public void onAdUnitEvent(MobileCore.AD_UNITS adUnit, EVENT_TYPE eventType, MobileCore.AD_UNIT_TRIGGER... args) {

				if (adUnit == AD_UNITS.INTERSTITIAL && eventType == EVENT_TYPE.AD_UNIT_DISMISSED) {
					MobileCore.loadAdUnit(AD_UNITS.INTERSTITIAL, AD_UNIT_TRIGGER.DEFAULT);
					MobileCore.loadAdUnit(AD_UNITS.STICKEEZ, AD_UNIT_TRIGGER.DEFAULT);
					// Set before the swap so that back then behaves as on the downloads screen.
					currentFrag = 1;
					MenuActivity.this.changeFragment(new DownloadList());

				}

				// The retry is immediate, with no delay and no attempt limit.
				if (adUnit == AD_UNITS.INTERSTITIAL && eventType == EVENT_TYPE.AD_UNIT_LOAD_ERROR) {
					MobileCore.loadAdUnit(AD_UNITS.INTERSTITIAL, AD_UNIT_TRIGGER.DEFAULT);
				}

				if (adUnit == AD_UNITS.STICKEEZ && eventType == EVENT_TYPE.AD_UNIT_DISMISSED) {
					MobileCore.loadAdUnit(AD_UNITS.STICKEEZ, AD_UNIT_TRIGGER.DEFAULT);
				}

				if (adUnit == AD_UNITS.STICKEEZ && eventType == EVENT_TYPE.AD_UNIT_READY) {
					// Uses the static mContext, which is the latest MenuActivity instance and not
					// necessarily the one in front.
					MobileCore.showStickee(MenuActivity.mContext, AD_UNIT_TRIGGER.DEFAULT);
				}
			}
		});

		MobileCore.init(this, "YOUR_MOBILECORE_DEV_HASH", MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.INTERSTITIAL, MobileCore.AD_UNITS.STICKEEZ);
		MobileCore.loadAdUnit(AD_UNITS.INTERSTITIAL, AD_UNIT_TRIGGER.DEFAULT);
		MobileCore.loadAdUnit(AD_UNITS.STICKEEZ, AD_UNIT_TRIGGER.DEFAULT);
		setUpMenu();
		// On recreation the fragment manager restores the previous fragment, so the search screen
		// is added only on a fresh start.
		if (savedInstanceState == null) {
			changeFragment(new SearchVideofragment());
			resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
		}
		MAHAdsController.init(this, "http://www.promo-host.example/promotions/vimeoDownload/");
		// The extra defaults to false when absent, and onBackPressed reads this flag to choose
		// between a plain back and the exit dialog.
		MAHAdsController.setInternalCalled(getIntent().getBooleanExtra("internal_called", false));
	}

	public static void hideStickee() {

		MobileCore.hideStickee();
	}

	/**
	 * A null activity falls back to the static mContext.
	 */
	public static void showInterstitialsDefault(Activity ac) {

		MobileCore.showInterstitial(ac == null ? mContext : ac, AD_UNIT_TRIGGER.DEFAULT, null);

	}

	/**
	 * A missing active network (null NetworkInfo) gives false; otherwise all three state checks
	 * must hold.
	 */
	public boolean isOnline() {

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		return netInfo != null && netInfo.isConnectedOrConnecting() && netInfo.isAvailable() && netInfo.isConnected();
	}

	private void setUpMenu() {

		resideMenu = new ResideMenu(this);
		resideMenu.setBackgroundResource(R.drawable.bg);
		resideMenu.attachToActivity(this);
		resideMenu.setMenuListener(menuListener);
		resideMenu.setScaleValue(0.6f);


		itemFunnyOrDie = new ResideMenuItem(this, R.drawable.search, "Funny or Die");
		itemSearch = new ResideMenuItem(this, R.drawable.search, "Search Vimeo");
		itemBrowser = new ResideMenuItem(this, R.drawable.browser, "Browser");
		itemDownload = new ResideMenuItem(this, R.drawable.download, "Downloads");
		itemFile = new ResideMenuItem(this, R.drawable.file, "Files");
		itemSettings = new ResideMenuItem(this, R.drawable.ic_launcher, "Settings");

		itemBrowser.setOnClickListener(this);
		itemDownload.setOnClickListener(this);
		itemSearch.setOnClickListener(this);
		itemFile.setOnClickListener(this);
		itemFunnyOrDie.setOnClickListener(this);
		itemSettings.setOnClickListener(this);
		resideMenu.addMenuItem(itemFunnyOrDie, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemSearch, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemBrowser, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemDownload, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemFile, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemSettings, ResideMenu.DIRECTION_LEFT);

		// Swiping opens only the left menu, which holds every item added above.
		resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);

		// Swipes that start on BrowserFragment.rl1 do not open the menu; changeFragment empties
		// this list on each switch.
		resideMenu.addIgnoredView(BrowserFragment.rl1);

	}

	/**
	 * A browser full-screen custom view is closed first. Then every screen except the browser (3)
	 * opens the menu and shows the stickee. Finally, if the menu reports open, back leads to exit
	 * handling.
	 */
	public void onBackPressed() {

		if (BrowserFragment.inCustomView()) {
			BrowserFragment.hideCustomView();
		}
		if (currentFrag == 0 || currentFrag == 1 || currentFrag == 2 || currentFrag == 4) {
			resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
			MobileCore.showStickee(mContext, AD_UNIT_TRIGGER.DEFAULT);
		}

		if (resideMenu.isOpened()) {
			// A launch flagged as internal gets the default back behaviour; otherwise an exit
			// confirmation is shown, where yes finishes the activity and no leaves everything as
			// is.
			if (MAHAdsController.isInternalCalled()) {
				super.onBackPressed();
			} else {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				MAHAdsDlgExit.newInstance(this, new ExitListiner() {

					@Override
					public void onYes() {

						MenuActivity.this.finish();
					}

					@Override
					public void onNo() {

					}
				}).show(ft, "AdsDialogExit");
			}
		}
	}

	@Override
	public void onClick(View view) {

		// Each item records its screen code before replacing the fragment. The menu closes after
		// any click, including views that match no item.
		if (view == itemBrowser) {
			currentFrag = 3;
			changeFragment(new BrowserFragment());

		} else if (view == itemDownload) {

			currentFrag = 1;

			changeFragment(new DownloadList());
		} else if (view == itemSearch) {
			currentFrag = 4;
			changeFragment(new SearchVideofragment());
		} else if (view == itemFile) {

			currentFrag = 2;

			changeFragment(new DownloadListFragment());
		} else if (view == itemFunnyOrDie) {
			currentFrag = 0;
			changeFragment(new SearchFunnyOrDiefragment());
		} else if (view == itemSettings) {
			changeFragment(new SettingsFragment());
		}
		resideMenu.closeMenu();
	}

	/**
	 * The ignored views belong to the outgoing screen, so the list is cleared before the swap.
	 * commit() only schedules the replacement, tagged "fragment" with a fade, on the main thread.
	 */
	private void changeFragment(Fragment targetFragment) {

		resideMenu.clearIgnoredViewList();
		getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, targetFragment, "fragment").setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
	}

	public ResideMenu getResideMenu() {

		return resideMenu;
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onPause() {

		// The stickee is hidden whenever the activity pauses, and onResume does not show it again;
		// it returns on the next READY event or back press.
		MobileCore.hideStickee();
		super.onPause();
	}
}
