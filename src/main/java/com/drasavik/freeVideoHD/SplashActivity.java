/*
 * Shows a full-screen splash layout for about two seconds and then opens PasswordActivity when
 * DataMgr reports a password, otherwise MenuActivity, finishing itself either way. The wait runs
 * on a background thread that sleeps in 100 ms steps.
 */
package com.drasavik.freeVideoHD;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class SplashActivity extends Activity {
	protected int _splashTime = 2000;
	protected boolean _active = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);

		Thread splashTread = new Thread() {
			@Override
			public void run() {
				try {
					int waited = 0;
					// waited grows only while _active is true, and clearing _active ends the loop.
					// The finally block navigates even after an interruption.
					while (_active && (waited < _splashTime)) {
						sleep(100);
						if (_active) {
							waited += 100;
						}
					}
				} catch (InterruptedException e) {
					e.toString();
				} finally {
					if(DataMgr.isPass(SplashActivity.this)){
						Intent intent = new Intent(SplashActivity.this, PasswordActivity.class);
						startActivity(intent);
						finish();	
					}else{
						Intent intent = new Intent(SplashActivity.this, MenuActivity.class);
						startActivity(intent);
						finish();	
					}
				}
			}
		};
		splashTread.start();
	}
	@Override
	protected void onPause(){
		super.onPause();
	}



	/**
	 * Empty, so Back cannot close the splash before it navigates.
	 */
	@Override
	public void onBackPressed() {
	}
}
