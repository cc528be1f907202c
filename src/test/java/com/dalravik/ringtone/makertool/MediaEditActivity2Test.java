/*
 * Runs the audio editor under Robolectric against a generated WAV and an MP3 in the Music folder,
 * checking the drawn waveform, the time labels, marker dragging, playback, zoom limits and saving.
 * Tests go through open, which launches the activity with a MediaItem in the "media" extra and
 * waits for loading to end. The save tests share saveClip, which picks a fixed selection and runs
 * the save dialog. setUp must run first so the WAV exists on external storage and its folder is
 * indexed before any editor opens it. Saved clips are then checked on disk, in the media store and
 * through the dialog shown after saving.
 */
package com.dalravik.ringtone.makertool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalravik.ringtone.makertool.fragments.SavedMediaFragment;
import com.dalravik.ringtone.makertool.host.DeviceMedia;
import com.dalravik.ringtone.makertool.model.MediaItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaEditActivity2Test {
    private final Context context = RuntimeEnvironment.getApplication();
    /** 80 loud frames, then 80 silent ones, 8000 Hz mono. */
    private final short[] samples = Fixtures.loudThenSilent(80 * 1024, 80 * 1024);
    /**
     * Rewritten in setUp before every test, so each test starts from the same file.
     */
    private File wav;

    @Before
    public void setUp() throws Exception {
        DeviceMedia.install();
        Fixtures.music(context);
        // The WAV is written into the Music folder on external storage and that folder is then
        // indexed, so the editor and the media-store queries see it like any file on the device.
        wav = Fixtures.writeWav(new File(Environment.getExternalStorageDirectory(), "Music/Long.wav"), samples);
        DeviceMedia.index(context, wav.getParentFile());
    }

    /**
     * Builds the intent the way the app launches the editor, with a MediaItem carrying the file's
     * name and path. It then waits until zoom-in is enabled, which the tests take as the end of
     * loading, or until the activity is finishing, which is how a failed load ends. The second
     * exit lets the unreadable-file test return instead of waiting on zoom-in.
     */
    private MediaEditActivity2 open(File file) throws Exception {
        Intent intent = new Intent(context, MediaEditActivity2.class)
                .putExtra("media", new MediaItem(file.getName(), "", file.getPath()));
        final MediaEditActivity2 activity = Robolectric.buildActivity(MediaEditActivity2.class, intent).setup().get();
        Fixtures.waitFor(() -> activity.zoomInButton.isEnabled() || activity.isFinishing());
        return activity;
    }

    /** Pixels drawn in column x of the waveform. */
    private static int drawnHeight(View view, int x) {
        // Renders the view into a fresh ARGB bitmap of its own size and counts the pixels in
        // column x that are not 0, that is, not fully transparent. The view must already be laid
        // out, since a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int height = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            height += bitmap.getPixel(x, y) != 0 ? 1 : 0;
        }
        return height;
    }

    /**
     * Sends down, move and up events at y = 5, with x going from "from" to "to", all stamped with
     * one time. The tests read the distance to minus from as the marker's move in waveform pixels.
     * At the opening zoom, one pixel is one 1024-sample frame, which is 0.128 s at 8000 Hz.
     */
    private static void drag(View view, float from, float to) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, to, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to, 5, 0));
    }

    @Test
    public void wavIsDrawnLoudThenSilentWithTheWholeFileSelected() throws Exception {
        MediaEditActivity2 activity = open(wav);
        int height = activity.mWaveformView.getHeight();
        // Column 40 falls in the loud first 80 frames and column 120 in the silent last 80. So one
        // column must fill more than half the height and the other at most 3 pixels.
        assertTrue(drawnHeight(activity.mWaveformView, 40) > height / 2);
        assertTrue(drawnHeight(activity.mWaveformView, 120) <= 3);
        assertEquals("0.00", activity.mStartText.getText().toString());
        // The end label covers the whole file: 160 frames of 1024 samples is 163840 samples, which
        // at 8000 Hz is 20.48 s.
        assertEquals("20.48", activity.mEndText.getText().toString());
        assertTrue(activity.mInfo.getText().toString().contains("8000 Hz"));
    }

    @Test
    public void mp3IsDecodedAndDrawn() throws Exception {
        MediaEditActivity2 activity = open(new File(Environment.getExternalStorageDirectory(), "Music/Gamma.mp3"));
        assertTrue(activity.mInfo.getText().toString().contains("22050 Hz"));
        // Columns 6 and 18 are checked the same way as the WAV's columns, one expected loud and
        // one nearly empty.
        assertTrue(drawnHeight(activity.mWaveformView, 6) > activity.mWaveformView.getHeight() / 2);
        assertTrue(drawnHeight(activity.mWaveformView, 18) <= 3);
    }

    @Test
    public void unreadableFileShowsAnErrorAndCloses() throws Exception {
        // The path does not exist, so loading fails and open returns because the activity is
        // finishing.
        MediaEditActivity2 activity = open(new File("/nowhere/none.mp3"));
        assertTrue(activity.isFinishing());
        assertEquals(context.getString(R.string.read_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void markersMoveTheSelectionAndStartNeverPassesEnd() throws Exception {
        MediaEditActivity2 activity = open(wav);
        drag(activity.mStartMarker, 0, 20);
        // Start moves 20 frames: 20 × 1024 / 8000 = 2.56 s.
        assertEquals("2.56", activity.mStartText.getText().toString());
        drag(activity.mEndMarker, 0, -300);
        // Dragging end 300 pixels left would put it before start, so it stops at start's 2.56.
        assertEquals("2.56", activity.mEndText.getText().toString());
        drag(activity.mEndMarker, 0, 60);
        // From frame 20, 60 pixels right is frame 80: 80 × 1024 / 8000 = 10.24 s.
        assertEquals("10.24", activity.mEndText.getText().toString());
        drag(activity.mStartMarker, 0, 100);
        // Pushing start 100 pixels would take it to frame 120, past end, so it stops at end's
        // 10.24.
        assertEquals("10.24", activity.mStartText.getText().toString());
    }

    @Test
    public void playPlaysTheSelectionWithRewindAndFastForward() throws Exception {
        MediaEditActivity2 activity = open(wav);
        // End moves from frame 160 to 80, so the selection runs from 0 to 10.24 s.
        drag(activity.mEndMarker, 0, -80);
        activity.mPlayButton.performClick();
        assertTrue(activity.player.isPlaying());
        activity.mFfwdButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling runs whatever the click posted to the main looper before the position is read.
        // The expected 4992 ms is allowed 100 ms either way.
        assertEquals(4992, activity.player.getCurrentPosition(), 100);
        activity.mRewindButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.player.getCurrentPosition(), 100);
        // A click on play while playing pauses.
        activity.mPlayButton.performClick();
        assertFalse(activity.player.isPlaying());

        // playback stops at the selection's end, 10.24 s
        activity.mPlayButton.performClick();
        // Nine seconds of looper time keep playback inside the selection; two more, 11 s in all,
        // pass its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertTrue(activity.player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(activity.player.isPlaying());
    }

    @Test
    public void zoomStopsAtBothLimitsAndKeepsTheSelection() throws Exception {
        MediaEditActivity2 activity = open(wav);
        // Start is moved to 2.56 s first so the test can check that zooming leaves it in place.
        drag(activity.mStartMarker, 0, 20);
        activity.zoomInButton.performClick();
        activity.zoomInButton.performClick();
        // Two zoom-ins reach the closest level, where the button disables itself.
        assertFalse(activity.zoomInButton.isEnabled());
        assertEquals("2.56", activity.mStartText.getText().toString());
        // Four zoom-outs are enough to go from the closest level to the widest. There zoom-out is
        // disabled and zoom-in is enabled again.
        for (int i = 0; i < 4; i++) {
            activity.zoomOutButton.performClick();
        }
        assertFalse(activity.zoomOutButton.isEnabled());
        assertTrue(activity.zoomInButton.isEnabled());
        assertEquals("2.56", activity.mStartText.getText().toString());
    }

    /** Selects frames 20 to 100 and saves them as a ringtone named Clip. */
    private Dialog saveClip(MediaEditActivity2 activity, int typeButton) {
        // Start goes to frame 20 and end from 160 back to 100, giving 80 frames: 81920 samples, or
        // 10.24 s. The save menu item then opens the naming dialog, whose name field, type choice
        // and positive button are driven in turn. Idling lets the save finish, and whichever
        // dialog is latest afterwards is returned; for a ringtone, that is the after-save dialog.
        drag(activity.mStartMarker, 0, 20);
        drag(activity.mEndMarker, 0, -60);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.nameEditText)).setText("Clip");
        dialog.findViewById(typeButton).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void saveWritesTheSelectedSamplesAndRegistersARingtone() throws Exception {
        MediaEditActivity2 activity = open(wav);
        saveClip(activity, R.id.type_ringtone);
        File clip = new File(Environment.getExternalStorageDirectory(), "RingtoneMaker/ringtones/Clip.wav");
        byte[] bytes = Files.readAllBytes(clip.toPath());
        // The first 44 bytes are skipped as the WAV header, and the rest is read as 16-bit
        // little-endian samples. These must equal exactly the selected range of the fixture.
        short[] written = new short[(bytes.length - 44) / 2];
        ByteBuffer.wrap(bytes, 44, bytes.length - 44).order(ByteOrder.LITTLE_ENDIAN)
                .asShortBuffer().get(written);
        assertArrayEquals(Arrays.copyOfRange(samples, 20 * 1024, 100 * 1024), written);

        // The row is found by file path under the audio content URI for that path. It must be
        // marked as a ringtone and not as music. Its duration is in milliseconds: 81920 samples at
        // 8000 Hz is 10240 ms.
        try (Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.getContentUriForPath(clip.getPath()), null, "_data = ?",
                new String[]{clip.getPath()}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Ringtone Maker", cursor.getString(cursor.getColumnIndex("artist")));
            assertEquals(1, cursor.getInt(cursor.getColumnIndex("is_ringtone")));
            assertEquals(0, cursor.getInt(cursor.getColumnIndex("is_music")));
            assertEquals(10240, cursor.getLong(cursor.getColumnIndex("duration")));
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof AfterSaveDialog);

        // the saved tab lists the clip
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 2)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView saved = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SavedMediaFragment) {
                saved = (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
            }
        }
        assertEquals(1, saved.getAdapter().getItemCount());
        assertEquals("Clip", ((TextView) saved.getChildAt(0).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void otherTypesGoToTheirFolderWithTheirFlag() throws Exception {
        MediaEditActivity2 activity = open(wav);
        // Choosing alarm puts the file in the alarms folder with is_alarm set, so the query
        // matches one row. The editor closes after saving this type.
        saveClip(activity, R.id.type_alarm);
        File clip = new File(Environment.getExternalStorageDirectory(), "RingtoneMaker/alarms/Clip.wav");
        try (Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.getContentUriForPath(clip.getPath()), null, "_data = ? AND is_alarm = 1",
                new String[]{clip.getPath()}, null)) {
            assertEquals(1, cursor.getCount());
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void afterSaveMakeDefaultSetsTheDefaultRingtone() throws Exception {
        MediaEditActivity2 activity = open(wav);
        // The make-default button sets the default phone ringtone; the row behind the default URI
        // must carry the name typed in the dialog.
        saveClip(activity, R.id.type_ringtone).findViewById(R.id.button_make_default).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Clip", cursor.getString(cursor.getColumnIndex("title")));
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void afterSaveChooseContactOpensTheChooserWithTheClip() throws Exception {
        MediaEditActivity2 activity = open(wav);
        // The contact button starts ContactChooserActivity with a media-store URI in the "uri"
        // extra, and the row behind it must point at Clip.wav.
        saveClip(activity, R.id.type_ringtone).findViewById(R.id.button_choose_contact).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactChooserActivity.class.getName(), started.getComponent().getClassName());
        Uri uri = started.getParcelableExtra("uri");
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertTrue(cursor.getString(cursor.getColumnIndex("_data")).endsWith("Clip.wav"));
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void afterSaveDoNothingCloses() throws Exception {
        MediaEditActivity2 activity = open(wav);
        // Do-nothing only closes the editor, so no further activity is started.
        saveClip(activity, R.id.type_ringtone).findViewById(R.id.button_do_nothing).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
