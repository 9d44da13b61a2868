/*
 * Collects a four-digit PIN in two passes. Each box takes one digit and moves focus forward as it
 * fills or back as it empties. The first pass, started without a "pass" extra, reads the digits
 * and restarts this activity with them as "pass". The second pass compares the new entry with that
 * extra: a match stores the PIN through DataMgr, enables it and restarts at SplashActivity in a
 * cleared task, while a mismatch starts over at the first pass. Pressing Back turns the
 * enablepassword preference off.
 */
package com.drasavik.freeVideoHD;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class Setpassword extends Activity {
    StringBuilder sb;
    EditText textPwd1, textPwd2, textPwd3, textPwd4;
    TextView textMessage;
    /**
     * True only in the second pass, when previouspass holds the PIN from the first pass.
     */
    boolean confirmation = false;
    String previouspass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.first_screen);

        sb = new StringBuilder();
        textPwd1 = (EditText) findViewById(R.id.textPwd1);
        textPwd2 = (EditText) findViewById(R.id.textPwd2);
        textPwd3 = (EditText) findViewById(R.id.textPwd3);
        textPwd4 = (EditText) findViewById(R.id.textPwd4);
        textMessage = (TextView) findViewById(R.id.textMessage);


// check if bundle extra is there or not ie if user is returning after enterring password and this is password confirm screen

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String strConfirm = extras.getString("pass");

//this strConfirm contains password if null then set screen title as Enter new apssword else confirm password
            if (strConfirm != null) {
                confirmation = true;

                previouspass = strConfirm;
                textMessage.setText("Confirm Password");
            }
        }

        if (!confirmation) {
            textMessage.setText("Enter New Password");
        }


// add listner for textPwd1(1st digit ) if entered then switch focus to textPwd2 (2nd digit)
        textPwd1.addTextChangedListener(new TextWatcher() {


            @Override
            public void afterTextChanged(Editable s) {

                // One digit moves focus to the next box. The first box has no box before it, so
                // emptying it does nothing.
                if (s.length() == 1) {
                    textPwd2.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });


// add listner for textPwd2(2nd digit ) if entered then switch focus to textPwd3 (3rd digit)

        textPwd2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.length() == 1) {
                    textPwd3.requestFocus();
                }

                // An emptied box, for example after a backspace, sends focus back to the previous
                // box so the user can correct it.
                if (s.length() == 0) {
                    textPwd2.clearFocus();
                    textPwd1.requestFocus();
                }
            }
        });


        textPwd3.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 1) {
                    textPwd4.requestFocus();
                }

                if (s.length() == 0) {
                    textPwd3.clearFocus();
                    textPwd2.requestFocus();
                }


            }
        });


//When user enters 4th digit pwd check if confirm screen or not
        textPwd4.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @SuppressLint("InlinedApi")
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    textPwd4.clearFocus();
                    textPwd3.requestFocus();
                }

                // The PIN is the four boxes joined in order when the last box gets a digit. An
                // empty earlier box simply drops out; for example, 1, empty, 3, 4 gives "134".
                if (s.toString().length() >= 1) {
                    String strPwd = textPwd1.getText().toString()
                            + textPwd2.getText().toString()
                            + textPwd3.getText().toString()
                            + textPwd4.getText().toString();


                    // Clearing must come after strPwd is built. Each setText("") fires that box's
                    // watcher: boxes 2 and 3 move focus back, and this watcher runs again with
                    // length 0, which moves focus to box 3 without entering this branch again.
                    textPwd1.setText("");
                    textPwd2.setText("");
                    textPwd3.setText("");
                    textPwd4.setText("");

//if its confirmation screen then check for confirm password
                    if (confirmation) {

                        // Compares against previouspass, the PIN carried over from the first pass;
                        // nothing is stored unless the two match.
                        if (strPwd.equals(previouspass)) {

                            DataMgr.setPass(Setpassword.this, previouspass);
                            DataMgr.EnablePass(Setpassword.this, true);

                            Intent intent = new Intent(Setpassword.this,
                                    SplashActivity.class);
                            // NEW_TASK together with CLEAR_TASK removes this activity and
                            // everything below it, so Back from the splash screen cannot return to
                            // PIN entry.
                            intent.addFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                            );

                            startActivity(intent);
                            finish();

                        } else {
                            Toast.makeText(getApplicationContext(), "Password Not Match", Toast.LENGTH_SHORT)
                                    .show();

                            // The relaunch intent carries no "pass", so the new instance shows
                            // "Enter New Password" and both passes start over.
                            getIntent().removeExtra("pass");
                            Intent intent = new Intent(Setpassword.this, Setpassword.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        // First pass: the PIN goes to a new instance of this activity as the
                        // "pass" extra, and this instance finishes.
                        Intent intent = new Intent(Setpassword.this, Setpassword.class);

                        intent.putExtra("pass", strPwd);
                        startActivity(intent);
                        finish();
                    }
                    // Focus is returned to the first box once the last box completes the PIN.
                    textPwd1.requestFocus();
                }
            }
        });

    }

    /**
     * Back finishes the activity, then writes enablepassword=false with a synchronous commit and
     * unchecks the settings checkbox. This happens in either pass. SettingsFragment.checkBoxPWD
     * must already be set.
     */
    public void onBackPressed() {
        super.onBackPressed();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("enablepassword", false);
        editor.commit();
        SettingsFragment.checkBoxPWD.setChecked(false);
    }
}
