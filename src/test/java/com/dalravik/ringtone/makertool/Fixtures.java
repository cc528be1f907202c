/*
 * Shared test setup. It synthesizes 16-bit mono 8000 Hz PCM and writes it as a WAV with a 44-byte
 * header. It also copies the bundled MP3 resource, builds an indexed Music folder, inserts
 * contacts, and polls a condition while draining the main looper. music relies on writeWav and mp3
 * creating the parent folder before DeviceMedia.index scans it.
 */
package com.dalravik.ringtone.makertool;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;

import com.dalravik.ringtone.makertool.host.DeviceMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

/** Audio files, contacts and waiting, for the tests. */
class Fixtures {

    /** Mono 8000 Hz: a loud square wave for loudSamples samples, then silence. */
    static short[] loudThenSilent(int loudSamples, int silentSamples) {
        short[] samples = new short[loudSamples + silentSamples];
        for (int i = 0; i < loudSamples; i++) {
            // The sign flips every 8 samples, a 16-sample period, so the tone is 8000 / 16 = 500
            // Hz.
            samples[i] = (short) ((i / 8) % 2 == 0 ? 10000 : -10000);
        }
        return samples;
    }

    static File writeWav(File file, short[] samples) throws IOException {
        file.getParentFile().mkdirs();
        // 44 header bytes plus two bytes per sample; WAV fields are little-endian.
        ByteBuffer wav = ByteBuffer.allocate(44 + 2 * samples.length).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes: 36 header bytes plus the data.
        wav.put("RIFF".getBytes()).putInt(36 + 2 * samples.length).put("WAVEfmt ".getBytes());
        // fmt chunk of 16 bytes: PCM format 1, one channel, 8000 Hz, and a byte rate of 8000 × 2 =
        // 16000.
        wav.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000);
        // Block align 2 and 16 bits per sample, then the length of the data chunk in bytes.
        wav.putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(2 * samples.length);
        for (short sample : samples) {
            wav.putShort(sample);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav.array());
        }
        return file;
    }

    /** Copies the test MP3 (half a second of 440 Hz, then half a second of silence). */
    static File mp3(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (InputStream in = Fixtures.class.getResourceAsStream("/tone.mp3")) {
            // REPLACE_EXISTING lets a repeated setup overwrite a file that is already there.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /** A folder of music: "Beta" (WAV), "alpha" (WAV) and "Gamma" (MP3), indexed in MediaStore. */
    static File music(Context context) throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), "Music");
        // 8000 loud samples and 8000 silent ones make two seconds of audio; alpha is half a second
        // of loud audio only.
        writeWav(new File(folder, "Beta.wav"), loudThenSilent(8000, 8000));
        writeWav(new File(folder, "alpha.wav"), loudThenSilent(4000, 0));
        mp3(new File(folder, "Gamma.mp3"));
        DeviceMedia.index(context, folder);
        return folder;
    }

    static Uri addContact(Context context, String name, String ringtone) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        // A null ringtone is stored as an explicit null value.
        values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtone);
        return context.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
    }

    /** Runs the main looper until the condition holds; work off the main thread runs meanwhile. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // The sleep lets background threads move on, and the idle then runs whatever they
            // posted to the main thread.
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
