/*
 * Fills MediaEditActivity2's editor views from a source view in one pass at construction: the
 * waveform, two markers, their time labels, an info label, the playback and zoom buttons and the
 * toolbar. Each lookup goes through findRequiredViewAsType, which throws an exception naming the
 * field if an id is absent or the found view is not of the expected class. A layout change that
 * drops or retypes one of these ids therefore fails at bind time rather than later.
 */
package com.dalravik.ringtone.makertool;

import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalravik.ringtone.makertool.view.MarkerView;
import com.dalravik.ringtone.makertool.view.WaveformView2;

public class MediaEditActivity2_ViewBinding implements Unbinder {

    private MediaEditActivity2 target;

    public MediaEditActivity2_ViewBinding(MediaEditActivity2 target, View source) {
        this.target = target;
        target.mWaveformView = Utils.findRequiredViewAsType(source, R.id.waveform, "field 'mWaveformView'", WaveformView2.class);
        // Both markers are MarkerView; only the id, startmarker or endmarker, tells them apart.
        target.mStartMarker = Utils.findRequiredViewAsType(source, R.id.startmarker, "field 'mStartMarker'", MarkerView.class);
        target.mEndMarker = Utils.findRequiredViewAsType(source, R.id.endmarker, "field 'mEndMarker'", MarkerView.class);
        target.mStartText = Utils.findRequiredViewAsType(source, R.id.starttext, "field 'mStartText'", TextView.class);
        target.mEndText = Utils.findRequiredViewAsType(source, R.id.endtext, "field 'mEndText'", TextView.class);
        target.mInfo = Utils.findRequiredViewAsType(source, R.id.info, "field 'mInfo'", TextView.class);
        target.mPlayButton = Utils.findRequiredViewAsType(source, R.id.play, "field 'mPlayButton'", AppCompatImageButton.class);
        target.mRewindButton = Utils.findRequiredViewAsType(source, R.id.rew, "field 'mRewindButton'", AppCompatImageButton.class);
        target.mFfwdButton = Utils.findRequiredViewAsType(source, R.id.ffwd, "field 'mFfwdButton'", AppCompatImageButton.class);
        target.zoomInButton = Utils.findRequiredViewAsType(source, R.id.zoom_in, "field 'zoomInButton'", AppCompatImageButton.class);
        target.zoomOutButton = Utils.findRequiredViewAsType(source, R.id.zoom_out, "field 'zoomOutButton'", AppCompatImageButton.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }

    /**
     * Empty, so the fields keep their views.
     */
    @Override
    public void unbind() {

    }
}
