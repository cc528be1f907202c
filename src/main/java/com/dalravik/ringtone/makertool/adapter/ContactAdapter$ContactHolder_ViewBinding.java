/*
 * Looks up the three child views of a contact row and stores them in the holder's fields, then
 * sets them back to null on unbind. The constructor fills the fields and unbind clears them. Only
 * one unbind is allowed per binding: the first clears the target, so a second one throws
 * IllegalStateException.
 */
package com.dalravik.ringtone.makertool.adapter;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalravik.ringtone.makertool.R;

public class ContactAdapter$ContactHolder_ViewBinding implements Unbinder {
  private ContactAdapter.ContactHolder target;

  public ContactAdapter$ContactHolder_ViewBinding(ContactAdapter.ContactHolder target, View source) {
    this.target = target;

    // Each lookup throws if source has no view with this id; the quoted string names the field in
    // that error.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_contact, "field 'imageView'", AppCompatImageView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.name_contact, "field 'textView'", TextView.class);
    target.textRingtone = Utils.findRequiredViewAsType(source, R.id.text_rintone, "field 'textRingtone'", TextView.class);
  }

  @Override
  public void unbind() {
    ContactAdapter.ContactHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.textView = null;
    target.textRingtone = null;
  }
}
