/*
 * Renders a SoundFile's per-frame gains as vertical bars scaled to the view height. Columns inside
 * the half-open range [startPos, endPos) get the selected colour, and a play line is drawn on top.
 * setSoundFile must be called before maxPos or any conversion, because those read gains and
 * soundFile; until then onDraw draws nothing. The owner pushes the selection and scroll through
 * setParameters and the play position through setPlayback, and it gets touches back through
 * WaveformListener in view-local x. Conversion helpers map between pixels, frames, seconds and
 * milliseconds at the current zoom.
 */
package com.dalravik.ringtone.makertool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalravik.ringtone.makertool.R;
import com.dalravik.ringtone.makertool.audio.SoundFile;

/**
 * Draws the gains of a SoundFile, one column per pixel, with the selection between the start and
 * end positions in its own colour and a line at the play position. Positions are pixels of the
 * whole waveform at the current zoom; the view shows them from offset on. Zoom level L draws
 * 2^(L-2) pixels per frame.
 */
public class WaveformView2 extends View {
    /**
     * Level 4 gives 4 pixels per frame and level 0 gives a quarter pixel.
     */
    public static final int MAX_ZOOM_LEVEL = 4;

    private final Paint selectedPaint = new Paint();
    private final Paint unselectedPaint = new Paint();
    private final Paint playbackPaint = new Paint();
    private SoundFile soundFile;
    private int[] gains;
    private int maxGain;
    /**
     * The default level 2 is one pixel per frame.
     */
    private int zoomLevel = 2;
    private int startPos;
    private int endPos;
    private int offset;
    private int playbackPos = -1;
    private WaveformListener listener;

    public WaveformView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedPaint.setColor(ContextCompat.getColor(context, R.color.waveform_selected));
        unselectedPaint.setColor(ContextCompat.getColor(context, R.color.waveform_unselected));
        playbackPaint.setColor(ContextCompat.getColor(context, R.color.playback_line));
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        gains = soundFile.getFrameGains();
        // Starting at 1 keeps the divisor in onDraw nonzero even when every gain is 0.
        maxGain = 1;
        for (int gain : gains) {
            maxGain = Math.max(maxGain, gain);
        }
        invalidate();
    }

    public boolean canZoomIn() {
        return zoomLevel < MAX_ZOOM_LEVEL;
    }

    public boolean canZoomOut() {
        return zoomLevel > 0;
    }

    /** Doubles the pixels per frame. Callers convert their positions through frames around it. */
    public void zoomIn() {
        if (canZoomIn()) {
            zoomLevel++;
            invalidate();
        }
    }

    public void zoomOut() {
        if (canZoomOut()) {
            zoomLevel--;
            invalidate();
        }
    }

    private double pixelsPerFrame() {
        // Levels 0 to 4 give 0.25, 0.5, 1, 2 and 4 pixels per frame.
        return Math.pow(2, zoomLevel - 2);
    }

    /** The whole waveform's length in pixels. */
    public int maxPos() {
        return framesToPixels(gains.length);
    }

    public int framesToPixels(int frames) {
        // The cast truncates: at level 0, 7 frames become 1.75 and then 1 pixel.
        return (int) (frames * pixelsPerFrame());
    }

    public int pixelsToFrames(int pixels) {
        // The cast truncates: at level 4, 7 pixels become 1.75 and then 1 frame.
        return (int) (pixels / pixelsPerFrame());
    }

    public double pixelsToSeconds(int pixels) {
        // Pixels divided by pixels per frame gives frames, times samples per frame gives samples,
        // and divided by the sample rate gives seconds.
        return pixels / pixelsPerFrame() * SoundFile.SAMPLES_PER_FRAME / soundFile.getSampleRate();
    }

    public int secondsToPixels(double seconds) {
        // This is the inverse of pixelsToSeconds, truncated to whole pixels, so a round trip can
        // lose up to one pixel.
        return (int) (seconds * soundFile.getSampleRate() / SoundFile.SAMPLES_PER_FRAME * pixelsPerFrame());
    }

    public int pixelsToMillisecs(int pixels) {
        // Truncates toward zero, so 1.9999 seconds becomes 1999 ms.
        return (int) (pixelsToSeconds(pixels) * 1000);
    }

    public int millisecsToPixels(int millisecs) {
        return secondsToPixels(millisecs / 1000.0);
    }

    public void setParameters(int startPos, int endPos, int offset) {
        this.startPos = startPos;
        this.endPos = endPos;
        this.offset = offset;
        invalidate();
    }

    /** A position below 0 hides the play line. */
    public void setPlayback(int pos) {
        playbackPos = pos;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (soundFile == null) {
            return;
        }
        int center = getHeight() / 2;
        // Stops at the waveform's end when the waveform is narrower than the view; if offset
        // passes maxPos, width is negative and no columns are drawn.
        int width = Math.min(getWidth(), maxPos() - offset);
        for (int x = 0; x < width; x++) {
            int pos = offset + x;
            // The clamp stops rounding from indexing past the last frame. The scaling makes the
            // loudest frame reach one pixel from each edge: with height 200, center is 100, half
            // is 99 and the line runs from y 1 to 200.
            int half = gains[Math.min(gains.length - 1, pixelsToFrames(pos))] * (center - 1) / maxGain;
            // startPos is inside the selection and endPos is outside it.
            Paint paint = pos >= startPos && pos < endPos ? selectedPaint : unselectedPaint;
            canvas.drawLine(x, center - half, x, center + half + 1, paint);
        }
        // The line is drawn only when its position falls in the visible window; it is then shifted
        // to view x.
        if (playbackPos >= offset && playbackPos < offset + getWidth()) {
            canvas.drawLine(playbackPos - offset, 0, playbackPos - offset, getHeight(), playbackPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // getX is relative to this view, unlike the raw screen x that MarkerView reports.
                listener.waveformTouchStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.waveformTouchMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                listener.waveformTouchEnd(event.getX());
                break;
        }
        // Consuming every event, including ACTION_DOWN, keeps the MOVE and UP events that follow
        // coming to this view.
        return true;
    }

    /** Touches on the waveform, in view pixels. */
    public interface WaveformListener {
        void waveformTouchStart(float x);

        void waveformTouchMove(float x);

        void waveformTouchEnd(float x);
    }
}
