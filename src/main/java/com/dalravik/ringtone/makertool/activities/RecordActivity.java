/*
 * Drives a voice recorder screen that controls RecordService only through intents: startService
 * with a "reset" or "pause" extra, and stopService. The record button runs a cycle held in
 * startPending and resumePending: the first tap starts, and later taps alternate pause and resume,
 * while a Chronometer and a dotted status text mirror the state. The menu saves by stopping the
 * service, resets, or shows a storage path. Local broadcasts, received only while the activity is
 * resumed, either open the finished file in MediaEditActivity2 or reset the screen on failure.
 * RECORD_AUDIO is requested at runtime on Android M and later.
 */
package com.dalravik.ringtone.makertool.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalravik.ringtone.makertool.MediaEditActivity2;
import com.dalravik.ringtone.makertool.R;
import com.dalravik.ringtone.makertool.RecordService;
import com.dalravik.ringtone.makertool.model.MediaItem;

import java.io.File;

public class RecordActivity extends AppCompatActivity {

    private static final String TAG = "RecordActivity";
    @BindView(R.id.recording_status_text)
    TextView mRecordingPrompt;
    /**
     * Selects how many dots follow the in-progress text: 0, 1 and 2 give one, two and three dots,
     * and the tick listener wraps 2 back to 0.
     */
    private int promptPhase;
    @BindView(R.id.record_fab)
    FloatingActionButton recordFab;
    /**
     * True until a recording is started; toggleRecording sends the first tap to startRecording and
     * flips it to false, and resetRecording and stopRecording set it back to true.
     */
    private boolean startPending;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Read only after a start: while true the next tap pauses, while false it resumes, and each
     * tap flips it.
     */
    private boolean resumePending;
    @BindView(R.id.chronometer)
    Chronometer mChronometer;

    /**
     * Negative of the time shown at the last pause, in milliseconds; see setPausedState.
     */
    long pausedElapsed;

    private BroadcastReceiver recordPathReceiver;

    /**
     * Returns true when recording may start now: always below Android M, where the permission is
     * granted at install, or when it is already granted. Otherwise it asks with request code 12
     * and returns false, and the answer arrives in onRequestPermissionsResult, which starts the
     * toggle itself.
     */
    public boolean checkRecordPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 12);
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only code 12 is this activity's own request; any other code goes to the default
        // handling.
        if (requestCode != 12) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // An empty grantResults means the request was cancelled.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            toggleRecording();
        } else {
            // On denial a dialog explains the need; its positive button calls
            // checkRecordPermission again, which asks anew, and its negative button just closes
            // the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light_Dialog_Alert));
            builder.setMessage(R.string.dialog_message_record_permission);
            builder.setPositiveButton(17039370, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    checkRecordPermission();
                }
            });
            builder.setNegativeButton(17039360, null);
            builder.create().show();
        }
    }


    /**
     * Building the receiver once keeps a single instance, so the unregister in onPause matches the
     * register in onResume.
     */
    public RecordActivity() {
        promptPhase = 0;
        startPending = true;
        resumePending = true;
        pausedElapsed = 0;
        // On "com.dalravik.record.path" it asks the media scanner to index the file, then opens it in
        // the editor; on "com.dalravik.record.failed" it resets. It is registered only between
        // onResume and onPause.
        recordPathReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.dalravik.record.path")) {
                    String path = intent.getExtras().getString("last_record_path", null);
                    File file = new File(path);
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    MediaItem mediaItem = new MediaItem(file.getName(), "", "", path,0 ,0 ,false);
                    Intent editIntent = new Intent(RecordActivity.this, MediaEditActivity2.class);
                    editIntent.putExtra("media", mediaItem);
                    startActivity(editIntent);
                } else if (intent.getAction().equals("com.dalravik.record.failed")) {
                    resetRecording();
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_record);
        // Fills the @BindView fields through RecordActivity_ViewBinding; it must follow
        // setContentView, since the views are looked up in the inflated layout, and precede every
        // use of those fields below.
        ButterKnife.bind(this);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int prefIndex = prefs.getInt("write_theme_index", 0);
        TypedArray typedArray = getResources().obtainTypedArray(R.array.theme_array);
        getWindow().getDecorView().setBackgroundResource(typedArray.getResourceId(prefIndex, 0));
        typedArray.recycle();
        // The same theme index picks the button tint from theme_accent, so the button matches the
        // background chosen above.
        TypedArray accents = getResources().obtainTypedArray(R.array.theme_accent);
        recordFab.setBackgroundTintList(ContextCompat.getColorStateList(this, accents.getResourceId(prefIndex, 0)));
        accents.recycle();
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.recorder_activity_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recordFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkRecordPermission()) {
                    toggleRecording();
                }
            }
        });
    }

    /**
     * Trace from a fresh state: tap 1 calls startRecording(true) and sets startPending false; tap
     * 2 calls setPausedState(true) to pause; tap 3 calls setPausedState(false) to resume; later
     * taps keep alternating.
     */
    private void toggleRecording() {
        if (!startPending) {
            setPausedState(resumePending);
            resumePending = !resumePending;
        } else {
            startRecording(startPending);
            startPending = !startPending;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dalravik.record.path");
        intentFilter.addAction("com.dalravik.record.failed");
        // While the activity is paused the receiver is unregistered, so a broadcast sent in that
        // time does not reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.recordPathReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.recordPathReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the screen also sends the service a reset request.
        resetRecording();
    }

    /**
     * Does its work only when start is true; toggleRecording passes startPending, which is true on
     * that path.
     */
    private void startRecording(boolean start) {
        Intent intent = new Intent(this, RecordService.class);
        intent.putExtra("reset", false);
        if (start) {
            recordFab.setImageResource(R.drawable.ic_pause_white);
            Toast.makeText(this, R.string.toast_recording_start, Toast.LENGTH_SHORT).show();
            File file = new File(Environment.getExternalStorageDirectory() + "/SSoundRecorder");
            if (!file.exists()) {
                file.mkdir();
            }
            // A base of now makes the display start from zero.
            mChronometer.setBase(SystemClock.elapsedRealtime());
            mChronometer.start();
            mChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    if (promptPhase == 0) {
                        mRecordingPrompt.setText(getString(R.string.record_in_progress) + ".");
                    } else if (promptPhase == 1) {
                        mRecordingPrompt.setText(getString(R.string.record_in_progress) + "..");
                    } else if (promptPhase == 2) {
                        mRecordingPrompt.setText(getString(R.string.record_in_progress) + "...");
                        // Set to -1 so the increment below brings the phase back to 0 and the dots
                        // restart at one.
                        promptPhase = -1;
                    }
                    promptPhase += 1;
                }
            });
            startService(intent);
            // keep the screen on while recording
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // One dot is shown at once and the phase moved to 1, so the first tick shows two dots.
            mRecordingPrompt.setText(getString(R.string.record_in_progress) + ".");
            promptPhase += 1;
        }
    }

    /**
     * Returns the screen to its start state and sends the service an intent with reset true;
     * stopRecording restores the same screen state but calls stopService instead.
     */
    private void resetRecording() {
        startPending = true;
        resumePending = true;
        recordFab.setImageResource(R.drawable.ic_mic_white_24dp);
        mChronometer.stop();
        mChronometer.setBase(SystemClock.elapsedRealtime());
        pausedElapsed = 0;
        mRecordingPrompt.setText(getString(R.string.record_prompt));
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent intent = new Intent(this, RecordService.class);
        intent.putExtra("reset", true);
        startService(intent);
    }

    private void stopRecording() {
        startPending = true;
        resumePending = true;
        Intent intent = new Intent(this, RecordService.class);
        recordFab.setImageResource(R.drawable.ic_mic_white_24dp);
        mChronometer.stop();
        mChronometer.setBase(SystemClock.elapsedRealtime());
        pausedElapsed = 0;
        mRecordingPrompt.setText(getString(R.string.record_prompt));
        stopService(intent);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * pausedElapsed is base minus now, which is the negative of the time shown. Example: base
     * 10000, paused at 15000 gives -5000. Resuming at 20000 sets base 15000, so the display
     * continues from 5 s. The service is told to pause or resume the recording as well.
     */
    private void setPausedState(boolean pause) {
        startService(new Intent(this, RecordService.class).putExtra("pause", pause));
        if (pause) {
            recordFab.setImageResource(R.drawable.ic_mic_white_24dp);
            // While paused the prompt shows the resume text in upper case; on resume the next
            // chronometer tick rewrites it.
            mRecordingPrompt.setText(getString(R.string.resume_recording_button).toUpperCase());
            pausedElapsed = mChronometer.getBase() - SystemClock.elapsedRealtime();
            mChronometer.stop();
            return;
        }
        recordFab.setImageResource(R.drawable.ic_pause_white);
        mChronometer.setBase(SystemClock.elapsedRealtime() + pausedElapsed);
        mChronometer.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.record_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // Up finishes the activity, and onDestroy then resets the recording.
            finish();
        } else if (menuItem.getItemId() == R.id.action_save) {
            // Save stops the service instead of resetting it.
            stopRecording();
        } else if (menuItem.getItemId() == R.id.action_reset) {
            resetRecording();
        } else if (menuItem.getItemId() == R.id.action_path) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light_Dialog_Alert));
            builder.setTitle(R.string.dialog_title_path);
            // The dialog only shows this path as text.
            builder.setMessage(Environment.getExternalStorageDirectory().getAbsolutePath() + "/RingtoneMaker/recordings");
            builder.setPositiveButton(17039370, null);
            builder.create().show();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
