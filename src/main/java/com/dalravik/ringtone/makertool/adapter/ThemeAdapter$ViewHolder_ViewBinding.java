/*
 * Looks up the theme row's square and tick views and stores them in the holder, and clears both on
 * unbind. Calling unbind a second time throws because the target is already null.
 */
package com.dalravik.ringtone.makertool.adapter;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalravik.ringtone.makertool.R;

public class ThemeAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ThemeAdapter.ViewHolder target;

  public ThemeAdapter$ViewHolder_ViewBinding(ThemeAdapter.ViewHolder target, View source) {
    this.target = target;

    // The square is fetched as a plain View, so only its presence is checked; the tick must also
    // be an AppCompatImageView.
    target.themeSquare = Utils.findRequiredView(source, R.id.theme_row_square, "field 'themeSquare'");
    target.tickMark = Utils.findRequiredViewAsType(source, R.id.tick_image, "field 'tickMark'", AppCompatImageView.class);
  }

  @Override
  public void unbind() {
    ThemeAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.themeSquare = null;
    target.tickMark = null;
  }
}
