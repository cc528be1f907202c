/*
 * Checks the recording screen and RecordService under Robolectric: the microphone permission flow,
 * the record, pause, resume and save cycle, reset, the service's answer to a null intent, and the
 * folder dialog. The activity's service requests are read back with getNextStartedService. Where
 * the service matters, RecordService is built from the intent the activity sent and fed start
 * commands by hand. Saving ends with the editor being started on a new .amr file in the recordings
 * folder.
 */
package com.dalravik.ringtone.makertool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Chronometer;
import android.widget.TextView;

import com.dalravik.ringtone.makertool.activities.RecordActivity;
import com.dalravik.ringtone.makertool.model.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * The recordings folder on external storage; both the saved file's path and the path dialog
     * are compared with it.
     */
    private final String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RingtoneMaker/recordings";

    /**
     * Grants RECORD_AUDIO before the activity is built, so record clicks go straight to recording.
     */
    private RecordActivity granted() {
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO);
        return Robolectric.buildActivity(RecordActivity.class).setup().get();
    }

    private static String prompt(RecordActivity activity) {
        return ((TextView) activity.findViewById(R.id.recording_status_text)).getText().toString();
    }

    @Test
    public void deniedMicrophoneAsksAgainFromTheDialog() {
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
        activity.findViewById(R.id.record_fab).performClick();
        // With no grant, the record button requests the microphone.
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, first.requestedPermissions[0]);
        // The denial is fed back as -1, PERMISSION_DENIED, which must bring up the rationale
        // dialog.
        activity.onRequestPermissionsResult(12, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{-1});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.dialog_message_record_permission),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button asks again, so the latest request is a different object from the
        // first.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void recordPauseResumeThenSaveOpensTheEditorOnTheRecording() {
        RecordActivity activity = granted();
        activity.findViewById(R.id.record_fab).performClick();
        Intent start = shadowOf(context).getNextStartedService();
        // Starting a recording sends the service an intent with reset false.
        assertFalse(start.getBooleanExtra("reset", true));
        // the system runs the service as the activity asks
        ServiceController<RecordService> service = Robolectric.buildService(RecordService.class, start).create();
        // Each command delivered by hand gets the next start id: 1 here, then 2 and 3 below.
        service.startCommand(0, 1);
        assertEquals("Recording.", prompt(activity));
        // Robolectric's window stays hidden, so the host's tick is delivered by hand
        Chronometer chronometer = (Chronometer) activity.findViewById(R.id.chronometer);
        // One tick adds a dot, and three ticks bring the prompt back to a single dot.
        chronometer.getOnChronometerTickListener().onChronometerTick(chronometer);
        assertEquals("Recording..", prompt(activity));
        chronometer.getOnChronometerTickListener().onChronometerTick(chronometer);
        chronometer.getOnChronometerTickListener().onChronometerTick(chronometer);
        assertEquals("Recording.", prompt(activity));

        // A second click pauses: the prompt offers to resume, and the service gets pause true. A
        // third click resumes with pause false.
        activity.findViewById(R.id.record_fab).performClick();
        assertEquals("RESUME RECORDING", prompt(activity));
        Intent pause = shadowOf(context).getNextStartedService();
        assertTrue(pause.getBooleanExtra("pause", false));
        service.withIntent(pause).startCommand(0, 2);
        activity.findViewById(R.id.record_fab).performClick();
        assertEquals("Recording..", prompt(activity));
        Intent resume = shadowOf(context).getNextStartedService();
        assertFalse(resume.getBooleanExtra("pause", true));
        service.withIntent(resume).startCommand(0, 3);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // Save stops the service. Destroying it and idling lets posted work finish before the
        // started activity is read.
        assertEquals(RecordService.class.getName(), shadowOf(context).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaEditActivity2.class.getName(), editor.getComponent().getClassName());
        String path = ((MediaItem) editor.getParcelableExtra("media")).getPath();
        // The editor must get a MediaItem whose path is in the recordings folder, starts with
        // Recording_ and ends with .amr. The prompt returns to the idle text.
        assertTrue(path, path.startsWith(folder + "/Recording_") && path.endsWith(".amr"));
        assertEquals(context.getString(R.string.record_prompt), prompt(activity));
    }

    @Test
    public void resetDiscardsTheRecording() {
        RecordActivity activity = granted();
        activity.findViewById(R.id.record_fab).performClick();
        // The intent from starting is consumed first, so the next one read is the reset intent
        // with reset true.
        shadowOf(context).getNextStartedService();
        shadowOf(activity).clickMenuItem(R.id.action_reset);
        assertTrue(shadowOf(context).getNextStartedService().getBooleanExtra("reset", false));
        assertEquals(context.getString(R.string.record_prompt), prompt(activity));
    }

    @Test
    public void serviceRestartedWithoutAnIntentStops() {
        RecordService service = Robolectric.buildService(RecordService.class).create().get();
        // Given a null intent, as on a restart by the system, the service stops itself and returns
        // START_NOT_STICKY, so it is not recreated.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 1));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void pathShowsTheRecordingsFolder() {
        RecordActivity activity = granted();
        // The path menu item shows a dialog whose message is exactly the recordings folder path.
        shadowOf(activity).clickMenuItem(R.id.action_path);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(folder, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
