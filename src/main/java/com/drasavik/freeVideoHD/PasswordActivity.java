/*
 * Runs a four-box passcode entry screen. One character in a box moves focus forward, and emptying
 * a box moves it back. Only a change to the fourth box runs the check: the joined text of all
 * boxes is compared with the stored passcode from DataMgr.getPass. A match opens MenuActivity and
 * closes this screen. A mismatch empties every box, turns the layout red and shows "Wrong
 * Passcode".
 */
package com.drasavik.freeVideoHD;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PasswordActivity extends Activity {
	TextView textMessage;
	EditText textPwd1;
	EditText textPwd2;
	EditText textPwd3;
	EditText textPwd4;
	RelativeLayout rl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.first_screen);

		rl = (RelativeLayout) findViewById(R.id.textLayout);
		textPwd1 = (EditText) findViewById(R.id.textPwd1);
		textPwd2 = (EditText) findViewById(R.id.textPwd2);
		textPwd3 = (EditText) findViewById(R.id.textPwd3);
		textPwd4 = (EditText) findViewById(R.id.textPwd4);
		textMessage = (TextView) findViewById(R.id.textMessage);
		textPwd1.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Typing here also replaces an earlier "Wrong Passcode" message, but the red
				// background stays.
				if (s.length() == 1) {
					textPwd2.requestFocus();
					textMessage.setText("Enter Password");
				}
			}
		});

		textPwd2.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 1) {
					textPwd3.requestFocus();
				}
				// Deleting the character in box two sends focus back to box one.
				if (s.length() == 0) {
					textPwd2.clearFocus();
					textPwd1.requestFocus();
					textMessage.setText("Enter Password");
				}
			}
		});

		textPwd3.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 1) {
					textPwd4.requestFocus();
					textMessage.setText("Enter Password");
				}
				if (s.length() == 0) {
					textMessage.setText("Enter Password");
					textPwd3.clearFocus();
					textPwd2.requestFocus();
				}
			}
		});

		textPwd4.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					textPwd4.clearFocus();
					textPwd3.requestFocus();
					textMessage.setText("Enter Password");
				}

				// Any non-empty fourth box triggers the check even if earlier boxes are empty,
				// e.g. "1", "2", "", "4" join to "124" and are compared as is.
				if (s.toString().length() >= 1) {
					String strPwd = textPwd1.getText().toString()
							+ textPwd2.getText().toString()
							+ textPwd3.getText().toString()
							+ textPwd4.getText().toString();
					String prefPassword = DataMgr.getPass(PasswordActivity.this);
					// A null stored passcode makes equals return false, which is handled like a
					// wrong entry.
					if (strPwd.equals(prefPassword)) {
						Intent intent = new Intent(PasswordActivity.this,
								MenuActivity.class);
						startActivity(intent);
						finish();
					} else {
						// Each setText("") re-runs that box's watcher with length 0, which moves
						// focus backward. The requestFocus below then returns focus to the first box.
						textPwd1.setText("");
						textPwd2.setText("");
						textPwd3.setText("");
						textPwd4.setText("");
						// The red tint is not reset anywhere on this screen, so it stays for the
						// rest of the attempts.
						rl.setBackgroundColor(Color.rgb(189, 80, 80));
						textMessage.setText("Wrong Passcode");
					}
					// Runs after both outcomes; after a match the activity is already finishing.
					textPwd1.requestFocus();
				}
			}
		});
	}
}
