/*
 * Stand-in for the MAHAds promotion library's exit dialog (an ad service, not rebuilt): a plain
 * dialog asking Yes/No, with no promotions, that hands the answer to the listener.
 */
package com.mobapphome.mahads;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.mobapphome.mahads.tools.ExitListiner;

public class MAHAdsDlgExit extends DialogFragment {
    private ExitListiner exitListiner;

    public static MAHAdsDlgExit newInstance(Activity activity, ExitListiner exitListiner) {
        MAHAdsDlgExit dialog = new MAHAdsDlgExit();
        dialog.exitListiner = exitListiner;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setMessage("Do you want to exit?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        exitListiner.onYes();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        exitListiner.onNo();
                    }
                }).create();
    }
}
