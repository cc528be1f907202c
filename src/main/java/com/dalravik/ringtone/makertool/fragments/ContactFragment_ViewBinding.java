/*
 * Binds a ContactFragment's header TextView and fast-scroll recycler view by their layout ids for
 * ButterKnife, and clears both on unbind.
 */
package com.dalravik.ringtone.makertool.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalravik.ringtone.makertool.R;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

public class ContactFragment_ViewBinding implements Unbinder {
  private ContactFragment target;

  public ContactFragment_ViewBinding(ContactFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails the bind if a view is missing or of another type, naming the
    // field in its message.
    target.txtHeader = Utils.findRequiredViewAsType(source, R.id.header_text, "field 'txtHeader'", TextView.class);
    target.scrollRecyclerView = Utils.findRequiredViewAsType(source, R.id.fast_scroller_recycler, "field 'scrollRecyclerView'", IndexFastScrollRecyclerView.class);
  }

  @Override
  public void unbind() {
    // A second unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.txtHeader = null;
    target.scrollRecyclerView = null;
    target = null;
  }
}
