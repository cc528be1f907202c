package com.dalravik.ringtone.makertool.audio;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * An audio file decoded to 16-bit PCM with the platform's MediaExtractor and MediaCodec. The
 * samples are cut into frames of SAMPLES_PER_FRAME samples per channel, and each frame gets one
 * gain, the root mean square of its samples, which the waveform draws.
 */
public class SoundFile {
    public static final int SAMPLES_PER_FRAME = 1024;
    private static final long TIMEOUT_US = 10000;

    private int sampleRate;
    private int channels;
    private short[] samples;
    private int[] frameGains;

    /**
     * Decodes the whole file. Throws IOException when the file has no audio track the platform can
     * read.
     */
    public static SoundFile create(String path) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(path);
        MediaFormat format = null;
        for (int i = 0; i < extractor.getTrackCount() && format == null; i++) {
            MediaFormat trackFormat = extractor.getTrackFormat(i);
            if (trackFormat.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                extractor.selectTrack(i);
                format = trackFormat;
            }
        }
        if (format == null) {
            extractor.release();
            throw new IOException("No audio track in " + path);
        }
        SoundFile soundFile = new SoundFile();
        soundFile.sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        soundFile.channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

        MediaCodec codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, null, null, 0);
        codec.start();
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        boolean outputDone = false;
        while (!outputDone) {
            if (!inputDone) {
                int inputIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                if (inputIndex >= 0) {
                    ByteBuffer buffer = codec.getInputBuffer(inputIndex);
                    buffer.clear();
                    int size = extractor.readSampleData(buffer, 0);
                    if (size < 0) {
                        codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        codec.queueInputBuffer(inputIndex, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            int outputIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (outputIndex >= 0) {
                ByteBuffer buffer = codec.getOutputBuffer(outputIndex);
                byte[] chunk = new byte[info.size];
                buffer.position(info.offset);
                buffer.get(chunk);
                pcm.write(chunk, 0, chunk.length);
                codec.releaseOutputBuffer(outputIndex, false);
                outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat outputFormat = codec.getOutputFormat();
                soundFile.sampleRate = outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                soundFile.channels = outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            }
        }
        codec.stop();
        codec.release();
        extractor.release();

        ShortBuffer shorts = ByteBuffer.wrap(pcm.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        soundFile.samples = new short[shorts.remaining()];
        shorts.get(soundFile.samples);
        soundFile.computeGains();
        return soundFile;
    }

    private void computeGains() {
        int samplesPerFrame = SAMPLES_PER_FRAME * channels;
        int numFrames = (samples.length + samplesPerFrame - 1) / samplesPerFrame;
        frameGains = new int[numFrames];
        for (int frame = 0; frame < numFrames; frame++) {
            int from = frame * samplesPerFrame;
            int to = Math.min(samples.length, from + samplesPerFrame);
            double sum = 0;
            for (int i = from; i < to; i++) {
                sum += (double) samples[i] * samples[i];
            }
            frameGains[frame] = (int) Math.sqrt(sum / (to - from));
        }
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    /** Samples per channel. */
    public int getNumSamples() {
        return samples.length / channels;
    }

    public double getDurationSeconds() {
        return (double) getNumSamples() / sampleRate;
    }

    /**
     * Writes numFrames frames from startFrame on as a 16-bit PCM WAV file. A range past the end
     * stops at the last sample.
     */
    public void writeWavFile(File file, int startFrame, int numFrames) throws IOException {
        int from = Math.min(samples.length, startFrame * SAMPLES_PER_FRAME * channels);
        int to = Math.min(samples.length, (startFrame + numFrames) * SAMPLES_PER_FRAME * channels);
        ByteBuffer data = ByteBuffer.allocate(44 + 2 * (to - from)).order(ByteOrder.LITTLE_ENDIAN);
        data.put("RIFF".getBytes("US-ASCII")).putInt(36 + 2 * (to - from));
        data.put("WAVEfmt ".getBytes("US-ASCII")).putInt(16).putShort((short) 1).putShort((short) channels);
        data.putInt(sampleRate).putInt(sampleRate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16);
        data.put("data".getBytes("US-ASCII")).putInt(2 * (to - from));
        for (int i = from; i < to; i++) {
            data.putShort(samples[i]);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data.array());
        } finally {
            out.close();
        }
    }
}
