/*
 * A settings screen with three toggles stored in the private "downloadsetting" preferences: a
 * password lock, hiding the download folder from the gallery, and a version flag that needs an app
 * restart. onCreateView inflates the layout, copies the stored state into the checkboxes and
 * routes clicks on the three rows to onClick. onClick flips the chosen setting, commits it and
 * updates the checkbox. Gallery hiding renames the My_Download folder on external storage to a
 * dot-prefixed name and back. The password checkbox follows DataMgr.isPass, not the "password" key
 * that onClick also writes.
 */
package com.drasavik.freeVideoHD;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.special.ResideMenu.ResideMenu;

import java.io.File;

public class SettingsFragment extends Fragment implements View.OnClickListener {
	
	ImageView imageToggle;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	RelativeLayout relative_password,relative_hidegallery,relative_version;
	CheckBox checkBoxGallery;
	/**
	 * True means the next click hides the folder; onCreateView sets it false when the stored
	 * "gallery" flag is already true.
	 */
	boolean isGallery=true;
	boolean isVersion;
	CheckBox checkBoxVersion;
	/**
	 * Static, so every instance shares the checkbox from the most recently created view.
	 */
	static CheckBox checkBoxPWD;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		View view = inflater.inflate(R.layout.settings_fragment, null);	
		preferences = getActivity().getSharedPreferences("downloadsetting", Context.MODE_PRIVATE);
		editor = preferences.edit();
		imageToggle =(ImageView) view.findViewById(R.id.imageToggle);
		imageToggle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				MenuActivity.resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
			}
		});
		
		relative_password =(RelativeLayout) view.findViewById(R.id.relative_password);
		relative_hidegallery=(RelativeLayout) view.findViewById(R.id.relative_hidegallery);
		relative_version=(RelativeLayout) view.findViewById(R.id.relative_version);
		checkBoxPWD=(CheckBox) view.findViewById(R.id.checkBoxPWD);
		checkBoxGallery=(CheckBox) view.findViewById(R.id.checkBoxGallery);
		checkBoxVersion=(CheckBox) view.findViewById(R.id.checkBoxVersion);
		
		relative_password.setOnClickListener(this);
		relative_hidegallery.setOnClickListener(this);
		relative_version.setOnClickListener(this);
		if(DataMgr.isPass(getActivity())){
			checkBoxPWD.setChecked(true);
		}else{
			checkBoxPWD.setChecked(false);
		}
		if(preferences.getBoolean("gallery", false)){
			checkBoxGallery.setChecked(true);
			// folder is already hidden, so the next click should show it
			isGallery=false;
		}else{
			checkBoxGallery.setChecked(false);
		}
		
		// onClick toggles from this cached copy rather than from the checkbox state.
		isVersion=preferences.getBoolean("version", false);
		System.out.println("Version=="+preferences.getBoolean("version", false));
		if(preferences.getBoolean("version", false)){
			checkBoxVersion.setChecked(true);
		}else{
			checkBoxVersion.setChecked(false);
		}
		
		
		return view;
		
	}
	
	@Override
	public void onClick(View v) {
		
		
		if(v.getId()==R.id.relative_password){
			
			// Enabling also opens Setpassword so a password can be chosen. Disabling also clears
			// the stored password through DataMgr.clearPass.
			if(!DataMgr.isPass(getActivity())){
				checkBoxPWD.setChecked(true);
				editor.putBoolean("password", true);
				editor.commit();
				DataMgr.EnablePass(getActivity(), true);
				startActivity(new Intent(getActivity(), Setpassword.class));				
			}else{
				checkBoxPWD.setChecked(false);
				editor.putBoolean("password", false);
				editor.commit();
				DataMgr.EnablePass(getActivity(), false);
				DataMgr.clearPass(getActivity());
			}
			
		}
		
		if(v.getId()==R.id.relative_hidegallery){
			
			if(isGallery){
				System.out.println("hide");
				// With external storage at /sdcard this is /sdcard/My_Download/, which hideFile
				// renames to /sdcard/.My_Download.
				String destinationPath=Environment.getExternalStorageDirectory().getAbsolutePath() +"/My_Download/";
				File mFile=new File(destinationPath);
				hideFile(mFile);
				checkBoxGallery.setChecked(true);
				editor.putBoolean("gallery", true);
				editor.commit();
				// The scan broadcast is sent only on API 18 (JELLY_BEAN_MR2) and below.
				if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2){
					getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" +  Environment.getExternalStorageDirectory() +"/My_Download")));					
				}
				isGallery=false;	
			}else{
				System.out.println("not hide");
				// showFile turns /sdcard/.My_Download back into /sdcard/My_Download.
				String destinationPath=Environment.getExternalStorageDirectory().getAbsolutePath() +"/.My_Download/";
				File mFile=new File(destinationPath);	
				showFile(mFile);
				checkBoxGallery.setChecked(false);
				editor.putBoolean("gallery", false);
				editor.commit();
				if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2){
					getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" +  Environment.getExternalStorageDirectory() +"/My_Download")));
				}
				isGallery=true;
			}
		}
		if(v.getId()==R.id.relative_version){
			// Each branch flips isVersion, so a click after the restart dialog is dismissed without
			// restarting turns the flag back. Ok restarts the app, and a fresh fragment reads it.
			if(!isVersion){					
				checkBoxVersion.setChecked(true);
				editor.putBoolean("version", true);
				editor.commit();
				isVersion=true;
				
				
				new AlertDialog.Builder(getActivity()).setTitle("Mobile version only")
				.setIcon(R.drawable.ic_launcher)
				.setMessage("The application will restart now in order to set your new settings.")				
				.setPositiveButton("Ok",	new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						restart();
					}
				}).show();
			}else{
				checkBoxVersion.setChecked(false);
				editor.putBoolean("version", false);		
				editor.commit();
				isVersion=false;


				new AlertDialog.Builder(getActivity()).setTitle("Mobile version only")
				.setIcon(R.drawable.ic_launcher)
				.setMessage("The application will restart now in order to set your new settings.")				
				.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						restart();
					}
				}).show();
				}
		}
	}
	
	
	/**
	 * Renames inside the same parent directory by putting a dot before the name.
	 */
	public void hideFile(File file) {
		File dstFile = new File(file.getParent(), "." + file.getName());
		file.renameTo(dstFile);
	}

	public void showFile(File file) {		 
		// replace removes every dot, not only the leading one: ".My_Download" becomes
		// "My_Download", and ".a.b" would become "ab".
		File dstFile = new File(file.getParent(), file.getName().replace(".", ""));
		file.renameTo(dstFile);
	}

	/**
	 * Starts the package's own launch activity with CLEAR_TASK and NEW_TASK, so the current task
	 * is cleared and a fresh fragment reads the new "version" flag.
	 */
	public void restart() {
		Intent restartIntent = getActivity().getBaseContext().getPackageManager().getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
		restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(restartIntent);		
	}
	
	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();
		// checklogin is called on each resume, and its result is not acted on here.
		if(DataMgr.checklogin(getActivity())){					
		}

	}
}
