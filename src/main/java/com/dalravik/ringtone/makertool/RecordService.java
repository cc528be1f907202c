/*
 * Started service that records microphone audio to a new AMR file under external storage. Each
 * start intent picks one action from its extras: reset true cancels the take and deletes its file,
 * a pause key pauses or resumes, and anything else starts a recording. When recording stops, the
 * file path goes out by local broadcast; onDestroy stops a take that is still running. A failed
 * prepare sends a failure broadcast instead. A one-second timer counts elapsed seconds for an
 * optional tick listener.
 */
package com.dalravik.ringtone.makertool;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class RecordService extends Service {

  private String fileName = null;
  private String filePath = null;

  private MediaRecorder recorder = null;

  private long startTimeMillis = 0;
  private long elapsedMillis = 0;
  private int elapsedSeconds = 0;
  /**
   * Called from the timer's own thread, not the main thread.
   */
  private OnTickListener listener = null;

  private Timer timer = null;
  private TimerTask timerTask = null;

  private static final SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A null intent is the system restarting the service after killing it; the recording went
    // with the process, so there is nothing to carry on.
    if (intent == null) {
      stopSelf();
      return START_NOT_STICKY;
    }

    Bundle extras = intent.getExtras();
    boolean canceled = extras.getBoolean("reset",false);

    // Cancel path: reset then release frees the recorder, the timer stops, and the partial file is
    // deleted before the service is stopped.
    if (canceled) {
      if (recorder != null) {
        recorder.reset();
        recorder.release();
        recorder = null;
      }

      if (timerTask != null) {
        timerTask.cancel();
        timer.cancel();
        timerTask = null;
      }

      if (filePath != null) {
        new File(filePath).delete();
      }

      stopService(intent);
    } else if (extras.containsKey("pause")) {
      // MediaRecorder can pause and resume from API 24; older recorders keep recording.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        if (extras.getBoolean("pause")) {
          recorder.pause();
        } else {
          recorder.resume();
        }
      }
    } else {
      startRecording();
    }

    // START_STICKY lets the system recreate the service after killing it, which is what delivers
    // the null intent handled above.
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    if (recorder != null) {
      // A recorder that failed to prepare was released and set to null, so one here has started.
      // An IllegalStateException from stop is still ignored so destruction always completes.
      try { stopRecording(); } catch (IllegalStateException ex) { }
    }
    super.onDestroy();
  }

  public void startRecording() {
    // The path is fixed before the recorder is built because setOutputFile needs it.
    generateFilePath();

    recorder = new MediaRecorder();
    // MediaRecorder needs this order: source, then format, then output file and encoder, then
    // prepare and start. Calls out of order throw IllegalStateException. AMR-NB is an 8 kHz mono
    // codec, hence the sampling rate and the single channel.
    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

    recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
    recorder.setOutputFile(filePath);

    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
    recorder.setAudioChannels(1);

    recorder.setAudioSamplingRate(8000);
    recorder.setAudioEncodingBitRate(12000);

    try {
      recorder.prepare();
      recorder.start();
      // The start time is taken only once start succeeds; stopRecording subtracts it to get
      // elapsedMillis.
      startTimeMillis = System.currentTimeMillis();

      startTimer();
    } catch (IOException e) {
      Log.e("RecordService", "prepare() failed");
      // Nothing is recorded: free the recorder and tell the screen, which goes back to its prompt.
      recorder.release();
      recorder = null;
      Toast.makeText(this, R.string.toast_recording_failed, Toast.LENGTH_LONG).show();
      LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
          new Intent("com.dalravik.record.failed"));
    }
  }

  public void generateFilePath() {
    // Names carry a timestamp to the second, so a clash retries with a fresh timestamp and loops
    // until the clock moves on. mkdirs creates the recordings folder on the first pass.
    do {
      String timestamp = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());
      fileName = getString(R.string.default_file_name) + "_" + timestamp + ".amr";

      filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RingtoneMaker/recordings";
      File directory = new File(filePath);
      directory.mkdirs();

      filePath += "/" + fileName;
      File f = new File(filePath);

      if (!f.exists() || f.isDirectory()) { break; }
    }
    while (true);
  }

  /**
   * Needs a started recorder. It stops and releases before broadcasting the path, so the file is
   * complete when listeners receive it.
   */
  public void stopRecording() {
    recorder.stop();
    elapsedMillis = (System.currentTimeMillis() - startTimeMillis);
    recorder.release();

    Toast.makeText(this, getString(R.string.toast_recording_finish) + " " + filePath,Toast.LENGTH_LONG).show();
    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
        new Intent("com.dalravik.record.path").putExtra("last_record_path", filePath));

    if (timerTask != null) {
      timerTask.cancel();
      timer.cancel();
      timerTask = null;
    }

    recorder = null;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  private void startTimer() {
    timer = new Timer();
    timerTask = new TimerTask() {
      @Override
      public void run() {
        elapsedSeconds++;
        if (listener != null)
          listener.onTick(elapsedSeconds);
      }
    };

    // The first tick comes one second after start, then one each second.
    timer.scheduleAtFixedRate(timerTask, 1000, 1000);

  }

  public interface OnTickListener {
    void onTick(int elapsedSecs);
  }

}
