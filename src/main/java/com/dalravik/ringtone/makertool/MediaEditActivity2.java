package com.dalravik.ringtone.makertool;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalravik.ringtone.makertool.audio.SoundFile;
import com.dalravik.ringtone.makertool.helper.MediaHelper;
import com.dalravik.ringtone.makertool.model.MediaItem;
import com.dalravik.ringtone.makertool.view.MarkerView;
import com.dalravik.ringtone.makertool.view.WaveformView2;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Edits the "media" file: its waveform with a selection between two markers, playback of the
 * selection, and saving the selection as a new ringtone, notification, alarm or music file.
 * Positions are pixels of the waveform at its current zoom.
 */
public class MediaEditActivity2 extends AppCompatActivity
        implements MarkerView.MarkerListener, WaveformView2.WaveformListener {

    private static final int SKIP_MILLISECS = 5000;
    /** Folders under RingtoneMaker/, one per save type, in the order of the dialog's buttons. */
    private static final String[] TYPE_FOLDERS = {"ringtones", "notifications", "alarms", "music"};

    @BindView(R.id.waveform) WaveformView2 mWaveformView;
    @BindView(R.id.startmarker) MarkerView mStartMarker;
    @BindView(R.id.endmarker) MarkerView mEndMarker;
    @BindView(R.id.starttext) TextView mStartText;
    @BindView(R.id.endtext) TextView mEndText;
    @BindView(R.id.info) TextView mInfo;
    @BindView(R.id.play) AppCompatImageButton mPlayButton;
    @BindView(R.id.rew) AppCompatImageButton mRewindButton;
    @BindView(R.id.ffwd) AppCompatImageButton mFfwdButton;
    @BindView(R.id.zoom_in) AppCompatImageButton zoomInButton;
    @BindView(R.id.zoom_out) AppCompatImageButton zoomOutButton;
    @BindView(R.id.toolbar) Toolbar toolbar;

    private MediaItem mediaItem;
    private SoundFile soundFile;
    MediaPlayer player;
    private int startPos;
    private int endPos;
    private int offset;
    private int playPos;
    private float touchStartX;
    private int touchStartPos;
    private Uri savedUri;
    private final Handler handler = new Handler();

    private final Runnable playbackUpdater = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                playPos = mWaveformView.millisecsToPixels(player.getCurrentPosition());
                if (playPos >= endPos) {
                    pause();
                } else {
                    mWaveformView.setPlayback(playPos);
                    handler.postDelayed(this, 30);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_edit);
        ButterKnife.bind(this);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int index = prefs.getInt("write_theme_index", 0);
        TypedArray themes = getResources().obtainTypedArray(R.array.theme_array);
        getWindow().getDecorView().setBackgroundResource(themes.getResourceId(index, 0));
        themes.recycle();
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mediaItem = getIntent().getParcelableExtra("media");
        mStartMarker.setListener(this);
        mEndMarker.setListener(this);
        mWaveformView.setListener(this);
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player != null && player.isPlaying()) {
                    pause();
                } else {
                    play();
                }
            }
        });
        mRewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                movePlayPosition(-SKIP_MILLISECS);
            }
        });
        mFfwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                movePlayPosition(SKIP_MILLISECS);
            }
        });
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zoom(true);
            }
        });
        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zoom(false);
            }
        });
        setControlsEnabled(false);
        mInfo.setText(R.string.loading);
        loadFile();
    }

    /** Decodes off the main thread; the result or the error comes back on it. */
    private void loadFile() {
        new Thread() {
            @Override
            public void run() {
                try {
                    final SoundFile file = SoundFile.create(mediaItem.getPath());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onFileLoaded(file);
                        }
                    });
                } catch (IOException | RuntimeException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MediaEditActivity2.this, R.string.read_error, Toast.LENGTH_LONG).show();
                            finish();
                        }
                    });
                }
            }
        }.start();
    }

    private void onFileLoaded(SoundFile file) {
        soundFile = file;
        mWaveformView.setSoundFile(file);
        startPos = 0;
        endPos = Math.min(mWaveformView.maxPos(), mWaveformView.secondsToPixels(30));
        playPos = startPos;
        mInfo.setText(getString(R.string.file_info, mediaItem.getTitle(), file.getSampleRate(),
                file.getChannels(), file.getDurationSeconds()));
        player = new MediaPlayer();
        try {
            player.setDataSource(mediaItem.getPath());
            player.prepare();
        } catch (IOException | RuntimeException e) {
            player = null;
        }
        setControlsEnabled(true);
        updateDisplay();
    }

    private void setControlsEnabled(boolean enabled) {
        mPlayButton.setEnabled(enabled && player != null);
        mRewindButton.setEnabled(enabled);
        mFfwdButton.setEnabled(enabled);
        zoomInButton.setEnabled(enabled && mWaveformView.canZoomIn());
        zoomOutButton.setEnabled(enabled && mWaveformView.canZoomOut());
    }

    private void updateDisplay() {
        mWaveformView.setParameters(startPos, endPos, offset);
        mWaveformView.setPlayback(playPos);
        mStartMarker.setTranslationX(startPos - offset - mStartMarker.getWidth() / 2f);
        mEndMarker.setTranslationX(endPos - offset - mEndMarker.getWidth() / 2f);
        mStartText.setText(formatTime(startPos));
        mEndText.setText(formatTime(endPos));
    }

    private String formatTime(int pos) {
        return String.format(Locale.US, "%.2f", mWaveformView.pixelsToSeconds(pos));
    }

    private void play() {
        if (playPos < startPos || playPos >= endPos) {
            playPos = startPos;
        }
        player.seekTo(mWaveformView.pixelsToMillisecs(playPos));
        player.start();
        mPlayButton.setImageResource(R.drawable.ic_pause_white);
        handler.post(playbackUpdater);
    }

    private void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        handler.removeCallbacks(playbackUpdater);
        mPlayButton.setImageResource(R.drawable.ic_play);
        updateDisplay();
    }

    /** Moves the play position within the selection, and playback with it. */
    private void movePlayPosition(int millisecs) {
        int pos = playPos + mWaveformView.millisecsToPixels(millisecs);
        playPos = Math.max(startPos, Math.min(endPos, pos));
        if (player != null && player.isPlaying()) {
            player.seekTo(mWaveformView.pixelsToMillisecs(playPos));
        }
        updateDisplay();
    }

    private void zoom(boolean in) {
        int startFrame = mWaveformView.pixelsToFrames(startPos);
        int endFrame = mWaveformView.pixelsToFrames(endPos);
        int playFrame = mWaveformView.pixelsToFrames(playPos);
        int offsetFrame = mWaveformView.pixelsToFrames(offset);
        if (in) {
            mWaveformView.zoomIn();
        } else {
            mWaveformView.zoomOut();
        }
        startPos = mWaveformView.framesToPixels(startFrame);
        endPos = mWaveformView.framesToPixels(endFrame);
        playPos = mWaveformView.framesToPixels(playFrame);
        offset = mWaveformView.framesToPixels(offsetFrame);
        setControlsEnabled(true);
        updateDisplay();
    }

    @Override
    public void markerTouchStart(MarkerView marker, float x) {
        touchStartX = x;
        touchStartPos = marker == mStartMarker ? startPos : endPos;
    }

    /** Start stays within 0 and end, and end within start and the waveform's end. */
    @Override
    public void markerTouchMove(MarkerView marker, float x) {
        int pos = touchStartPos + (int) (x - touchStartX);
        if (marker == mStartMarker) {
            startPos = Math.max(0, Math.min(endPos, pos));
        } else {
            endPos = Math.max(startPos, Math.min(mWaveformView.maxPos(), pos));
        }
        updateDisplay();
    }

    @Override
    public void markerTouchEnd(MarkerView marker) {
        if (player != null && player.isPlaying()) {
            pause();
        }
    }

    @Override
    public void waveformTouchStart(float x) {
        touchStartX = x;
        touchStartPos = offset;
    }

    /** A drag scrolls the waveform. */
    @Override
    public void waveformTouchMove(float x) {
        int maxOffset = Math.max(0, mWaveformView.maxPos() - mWaveformView.getWidth());
        offset = Math.max(0, Math.min(maxOffset, touchStartPos - (int) (x - touchStartX)));
        updateDisplay();
    }

    /** A tap without a drag moves the play position there. */
    @Override
    public void waveformTouchEnd(float x) {
        if (Math.abs(x - touchStartX) < 10) {
            movePlayPosition(mWaveformView.pixelsToMillisecs(offset + (int) x - playPos));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_save && soundFile != null) {
            pause();
            Message message = Message.obtain(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    saveSelection(msg.obj.toString(), msg.arg1);
                }
            });
            new FileSaveDialogBuilder(this, getResources(), mediaItem.getTitle(), message).show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the selection to RingtoneMaker/<type folder>/<name>.wav and registers it in
     * MediaStore with the type's flags. A ringtone then offers the after-save actions.
     */
    private void saveSelection(String name, int type) {
        File folder = new File(Environment.getExternalStorageDirectory(), "RingtoneMaker/" + TYPE_FOLDERS[type]);
        folder.mkdirs();
        File file = new File(folder, name + ".wav");
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, name + "_" + i + ".wav");
        }
        int startFrame = mWaveformView.pixelsToFrames(startPos);
        int numFrames = mWaveformView.pixelsToFrames(endPos) - startFrame;
        try {
            soundFile.writeWavFile(file, startFrame, numFrames);
        } catch (IOException e) {
            Toast.makeText(this, R.string.write_error, Toast.LENGTH_LONG).show();
            return;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, name);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/wav");
        values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.artist_name));
        values.put(MediaStore.Audio.Media.DURATION,
                (long) numFrames * SoundFile.SAMPLES_PER_FRAME * 1000 / soundFile.getSampleRate());
        values.put(MediaStore.Audio.Media.IS_RINGTONE, type == 0);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == 1);
        values.put(MediaStore.Audio.Media.IS_ALARM, type == 2);
        values.put(MediaStore.Audio.Media.IS_MUSIC, type == 3);
        savedUri = getContentResolver().insert(
                MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);

        if (type != 0) {
            Toast.makeText(this, getString(R.string.saved_as, file.getName()), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        new AfterSaveDialog(this, Message.obtain(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                afterSave(msg.arg1);
            }
        })).show();
    }

    private void afterSave(int action) {
        if (action == R.id.button_make_default) {
            if (!MediaHelper.checkWriteSettingsPermission(this)) {
                return;
            }
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, savedUri);
            Toast.makeText(this, R.string.ringtone_set, Toast.LENGTH_SHORT).show();
        } else if (action == R.id.button_choose_contact) {
            Intent intent = new Intent(this, ContactChooserActivity.class);
            intent.putExtra("uri", savedUri);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(playbackUpdater);
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
