/*
 * Assigns the header row's single text view to the holder's field and nulls it on unbind. A second
 * unbind throws because the target reference has already been cleared.
 */
package com.dalravik.ringtone.makertool.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalravik.ringtone.makertool.R;

public class ContactAdapter$HeaderHolder_ViewBinding implements Unbinder {
  private ContactAdapter.HeaderHolder target;

  public ContactAdapter$HeaderHolder_ViewBinding(ContactAdapter.HeaderHolder target, View source) {
    this.target = target;

    // Throws if source has no view with this id or that view is not a TextView.
    target.header = Utils.findRequiredViewAsType(source, R.id.txt_header, "field 'header'", TextView.class);
  }

  @Override
  public void unbind() {
    ContactAdapter.HeaderHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header = null;
  }
}
