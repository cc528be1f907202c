/*
 * Finds the six child views of a media row and assigns them to the holder's fields. unbind sets
 * the same six fields back to null. Only one unbind is allowed per binding: the first clears the
 * target reference, so a second throws IllegalStateException.
 */
package com.dalravik.ringtone.makertool.adapter;

import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalravik.ringtone.makertool.R;

public class MediaAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MediaAdapter.ViewHolder target;

  public MediaAdapter$ViewHolder_ViewBinding(MediaAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if source lacks the id or the view found is not of the given class.
    target.icon = Utils.findRequiredViewAsType(source, R.id.image, "field 'icon'", AppCompatImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.artist = Utils.findRequiredViewAsType(source, R.id.artist, "field 'artist'", TextView.class);
    target.duration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'duration'", TextView.class);
    target.overflow = Utils.findRequiredViewAsType(source, R.id.imOverflow, "field 'overflow'", AppCompatImageButton.class);
    target.playIcon = Utils.findRequiredViewAsType(source, R.id.playIcon, "field 'playIcon'", AppCompatImageView.class);
  }

  @Override
  public void unbind() {
    MediaAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.name = null;
    target.artist = null;
    target.duration = null;
    target.overflow = null;
    target.playIcon = null;
  }
}
