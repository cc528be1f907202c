/*
 * Binds an AllMediaFragment's RecyclerView field for ButterKnife by looking up R.id.recycler_view
 * in the inflated layout, and releases it on unbind.
 */
package com.dalravik.ringtone.makertool.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalravik.ringtone.makertool.R;

public class AllMediaFragment_ViewBinding implements Unbinder {
  private AllMediaFragment target;

  public AllMediaFragment_ViewBinding(AllMediaFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    // A second unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.recyclerView = null;
    target = null;
  }
}
