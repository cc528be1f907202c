/*
 * Decides, on each app launch, whether to ask the user to rate the app. It keeps a launch counter,
 * the first-launch time and a never-ask flag in a private preferences file. onAppLaunched updates
 * these values and calls showRateDialog once the counter reaches 14 and at least a day has passed
 * since the first counted launch. The dialog's buttons then write to the same editor: accepting
 * sets the never-ask flag and opens the store page, while declining zeroes both counters so the
 * 14-launch, one-day wait starts over.
 */
package com.dalravik.ringtone.makertool.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.dalravik.ringtone.makertool.R;

/**
 * Asks the user to rate the app after enough launches
 */

public class AppRater {

    public static void onAppLaunched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);

        // Once the user has accepted, launches are no longer counted and the dialog is never shown
        // again.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        // Increment launch counter
        SharedPreferences.Editor editor = prefs.edit();

        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means no first-launch time is stored, either on the first run or after the negative
        // button reset it, so the current time becomes the start of the one-day wait.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }
        // One day is 86,400,000 ms, small enough for int arithmetic. Example: on the 14th launch,
        // with the first launch stored 25 hours earlier, both tests pass and the dialog opens; on
        // the 14th launch only 2 hours in, it stays closed and the next launch tests again with a
        // count of 15.
        if (launch_count >= 14 && System.currentTimeMillis() >= date_firstLaunch + (1 * 24 * 60 * 60 * 1000)) {
            showRateDialog(context, editor);
        }
        // This saves the counter and first-launch time; show() returns before any button is
        // pressed, so this apply runs first and the button handlers' later writes land on top of
        // it.
        editor.apply();
    }

    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {

        new AlertDialog.Builder(context)
                .setMessage(R.string.dialog_rate_message)
                .setIcon(R.mipmap.ic_launcher_nice)
                .setTitle(R.string.dialog_rate_title)
                .setPositiveButton(R.string.dialog_rate_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (editor != null) {
                            editor.putBoolean("dontshowagain", true);
                            editor.commit();
                        }

                        // A boolean resource picks which store to open; if no app handles the
                        // store's URI scheme, the ActivityNotFoundException branch opens the
                        // store's web page instead.
                        if (context.getResources().getBoolean(R.bool.amazon_console)) {
                            try {
                                context.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("amzn://apps/android?p=com.dalravik.ringtone.makertool")));
                            } catch (ActivityNotFoundException anfe) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.dalravik.ringtone.makertool")));
                            }
                        } else {
                            try {
                                context.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=com.dalravik.ringtone.makertool")));
                            } catch (ActivityNotFoundException anfe) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=com.dalravik.ringtone.makertool")));
                            }
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.dialog_rate_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (editor != null) {
                            // Zeroing both values restarts the wait: the next launch counts 1 and
                            // stores a new first-launch time.
                            editor.putLong("date_firstlaunch", 0);
                            editor.putLong("launch_count", 0);
                            editor.apply();
                        }
                    }
                })
                .setCancelable(false)
                .create().show();
    }

}
