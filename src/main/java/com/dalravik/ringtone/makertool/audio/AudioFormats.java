package com.dalravik.ringtone.makertool.audio;

/**
 * The audio files the editor opens: what the platform's extractor and decoders read, the
 * recorder's amr and the editor's own wav.
 */
public class AudioFormats {

    private static final String[] SUPPORTED_EXTENSIONS = new String[]{
            "mp3", "wav", "amr", "3gp", "m4a", "aac", "ogg"
    };

    public static String[] getSupportedExtensions() {
        return SUPPORTED_EXTENSIONS.clone();
    }
}
