// Host stand-in for the device's media framework (Robolectric decodes no audio): it decodes WAV
// (by its header) and MP3 (with JLayer) files to 16-bit PCM and tells Robolectric about them, so
// that MediaExtractor hands the app that PCM through the pass-through codec and MediaPlayer knows
// each file's duration. install() registers the MediaStore and Contacts stand-ins; index() fills
// MediaStore from a folder of audio files.
package com.dalravik.ringtone.makertool.host;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaFormat;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

public class DeviceMedia {

    /** Decoded audio: 16-bit little-endian PCM, interleaved. */
    public static class Pcm {
        public int sampleRate;
        public int channels;
        public byte[] data;

        public long durationMs() {
            return data.length / (2L * channels) * 1000 / sampleRate;
        }
    }

    public static void install() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    /**
     * Inserts one MediaStore music row for each WAV and MP3 file of the folder. A file it cannot
     * read is left out, as a device's media scanner leaves it out.
     */
    public static void index(Context context, File folder) throws IOException {
        File[] files = folder.listFiles();
        if (files == null) {
            throw new IOException("No folder " + folder);
        }
        for (File file : files) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String extension = dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
            if (!extension.equals("wav") && !extension.equals("mp3")) {
                continue;
            }
            Pcm pcm;
            try {
                pcm = decode(file);
            } catch (IOException | RuntimeException e) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, name.substring(0, dot));
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            values.put(MediaStore.MediaColumns.MIME_TYPE, extension.equals("wav") ? "audio/wav" : "audio/mpeg");
            values.put(MediaStore.Audio.Media.DURATION, pcm.durationMs());
            values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
            context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    /**
     * Tells Robolectric's MediaExtractor and MediaPlayer about the file at path, and MediaPlayer
     * about its MediaStore URI. A file that is missing or not WAV or MP3 is left unknown, as a
     * device would fail to read it.
     */
    public static void register(Context context, String path, Uri uri) {
        Pcm pcm;
        try {
            pcm = decode(new File(path));
        } catch (IOException | RuntimeException e) {
            return;
        }
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo((int) pcm.durationMs(), 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), info);
        DataSource source = DataSource.toDataSource(path);
        if (ShadowMediaPlayer.getMediaInfo(source) != null) {
            return;
        }
        ShadowMediaPlayer.addMediaInfo(source, info);
        MediaFormat format = MediaFormat.createAudioFormat(
                path.toLowerCase().endsWith(".mp3") ? MediaFormat.MIMETYPE_AUDIO_MPEG : MediaFormat.MIMETYPE_AUDIO_RAW,
                pcm.sampleRate, pcm.channels);
        format.setLong(MediaFormat.KEY_DURATION, pcm.durationMs() * 1000);
        ShadowMediaExtractor.addTrack(source, format, pcm.data);
    }

    public static Pcm decode(File file) throws IOException {
        return file.getName().toLowerCase().endsWith(".mp3") ? decodeMp3(file) : decodeWav(file);
    }

    /** Reads a 16-bit PCM WAV file chunk by chunk. */
    static Pcm decodeWav(File file) throws IOException {
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        if (wav.remaining() < 12 || wav.getInt(0) != 0x46464952 || wav.getInt(8) != 0x45564157) {
            throw new IOException("Not a WAV file: " + file);
        }
        Pcm pcm = new Pcm();
        int position = 12;
        while (position + 8 <= wav.limit() && pcm.data == null) {
            int id = wav.getInt(position);
            int size = wav.getInt(position + 4);
            if (id == 0x20746d66) {
                pcm.channels = wav.getShort(position + 10);
                pcm.sampleRate = wav.getInt(position + 12);
                if (wav.getShort(position + 8) != 1 || wav.getShort(position + 22) != 16) {
                    throw new IOException("Not 16-bit PCM: " + file);
                }
            } else if (id == 0x61746164) {
                pcm.data = new byte[Math.min(size, wav.limit() - position - 8)];
                wav.position(position + 8);
                wav.get(pcm.data);
            }
            position += 8 + size + (size & 1);
        }
        if (pcm.data == null || pcm.channels == 0) {
            throw new IOException("No PCM data in " + file);
        }
        return pcm;
    }

    static Pcm decodeMp3(File file) throws IOException {
        Pcm pcm = new Pcm();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            Bitstream bitstream = new Bitstream(in);
            Decoder decoder = new Decoder();
            Header header;
            while ((header = bitstream.readFrame()) != null) {
                SampleBuffer buffer = (SampleBuffer) decoder.decodeFrame(header, bitstream);
                pcm.sampleRate = decoder.getOutputFrequency();
                pcm.channels = decoder.getOutputChannels();
                for (int i = 0; i < buffer.getBufferLength(); i++) {
                    short sample = buffer.getBuffer()[i];
                    out.write(sample & 0xff);
                    out.write((sample >> 8) & 0xff);
                }
                bitstream.closeFrame();
            }
        } catch (javazoom.jl.decoder.JavaLayerException e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
        if (pcm.channels == 0) {
            throw new IOException("No MP3 frames in " + file);
        }
        pcm.data = out.toByteArray();
        return pcm;
    }
}
