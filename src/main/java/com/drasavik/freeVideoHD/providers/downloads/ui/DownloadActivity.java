/*
 * Reads a url and a title from the launching intent, starts the download service and queues that
 * url with the app's download manager once write-storage permission is held. If permission is
 * already granted, onCreate queues at once. Otherwise it asks, and onRequestPermissionsResult
 * queues on a grant or shows a refusal toast. A receiver registered in onCreate closes the
 * activity when a notification-click broadcast arrives, and onDestroy unregisters it.
 */
package com.drasavik.freeVideoHD.providers.downloads.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.drasavik.freeVideoHD.MenuActivity;
import com.drasavik.freeVideoHD.providers.DownloadManager;
import com.drasavik.freeVideoHD.providers.downloads.Constants;
import com.drasavik.freeVideoHD.providers.downloads.DownloadService;

import java.io.File;

public class DownloadActivity extends Activity {
	/**
	 * Request code passed to requestPermissions; onRequestPermissionsResult matches on it to pick
	 * out this storage request.
	 */
	public static final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 2290 ;
	DownloadManager mDownloadManager;
	String url;
	String strTitle;
	private BroadcastReceiver mReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDownloadManager = new DownloadManager(getContentResolver(),
				getPackageName()); 
		
		Intent i=  getIntent();
		url =i.getStringExtra("url");
		strTitle = i.getStringExtra("title");
		// The service is started before the permission check, so it starts even when permission is
		// later refused.
		startDownloadService(); 
		
		// Register broadcast receiver
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		// Registered on every onCreate and unregistered in onDestroy, so the two calls stay paired
		// over the activity's life.
		registerReceiver(mReceiver, 
				new IntentFilter(android.app.DownloadManager.ACTION_NOTIFICATION_CLICKED));
		final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		if (ContextCompat.checkSelfPermission(this,
				permission)
				!= PackageManager.PERMISSION_GRANTED) {

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					permission )) {

				// After an earlier refusal the message explains why, then permission is asked again.
				Toast.makeText(this,"Please accept to start Downloading !",Toast.LENGTH_SHORT).show();
				ActivityCompat.requestPermissions(this,
						new String[]{permission},
						MY_PERMISSIONS_REQUEST_WRITE_STORAGE);

			} else {

				// No explanation needed, we can request the permission.

				ActivityCompat.requestPermissions(this,
						new String[]{permission},
						MY_PERMISSIONS_REQUEST_WRITE_STORAGE);

				// The result arrives in onRequestPermissionsResult.
			}
		}else{
			startDownloading();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	private void startDownloadService() {
		Intent intent = new Intent();
		intent.setClass(this, DownloadService.class);
		startService(intent);
	}
 
	private void startDownload() {
 

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_WRITE_STORAGE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					Toast.makeText(this,"Permissions granted",Toast.LENGTH_SHORT).show();
					startDownloading();

				} else {
					Toast.makeText(this,"The downloading cann't start! you should allow storage of videos in SD card", Toast.LENGTH_SHORT).show();
				}
				return;
			}

		}
	}
	private void startDownloading( ) {
		Uri srcUri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(srcUri);
		// Set destination directory
		
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/My_Download");
		// The directory is created first so the public destination folder exists before the
		// request is queued.
		if(!dir.exists()){
			dir.mkdirs();
		}
		request.setDestinationInExternalPublicDir("/My_Download", "/");
		request.setTitle(strTitle);
		// Stores the title in a static field shared with other code; each new download overwrites
		// the previous value.
		Constants.DEFAULT_DL_FILENAME = strTitle;
		mDownloadManager.enqueue(request);
		MenuActivity.showInterstitialsDefault(null);
		// No layout is set in onCreate, so the activity closes as soon as the request is queued.
		finish();
	
	}

}
