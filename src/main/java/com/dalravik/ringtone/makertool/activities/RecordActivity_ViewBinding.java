/*
 * Sets RecordActivity's four view fields from a view tree, which ButterKnife.bind does by creating
 * this class, and clears them again in unbind.
 */
package com.dalravik.ringtone.makertool.activities;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalravik.ringtone.makertool.R;

public class RecordActivity_ViewBinding implements Unbinder {
  private RecordActivity target;

  public RecordActivity_ViewBinding(RecordActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type; the
    // quoted text names the field in that error.
    target.mChronometer = Utils.findRequiredViewAsType(source, R.id.chronometer, "field 'mChronometer'", Chronometer.class);
    target.mRecordingPrompt = Utils.findRequiredViewAsType(source, R.id.recording_status_text, "field 'mRecordingPrompt'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.recordFab = Utils.findRequiredViewAsType(source, R.id.record_fab, "field 'recordFab'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    RecordActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mChronometer = null;
    target.mRecordingPrompt = null;
    target.toolbar = null;
    target.recordFab = null;
  }
}
