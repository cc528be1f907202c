/*
 * Connects the three annotated views of ContactChooserActivity by resource ID when it is
 * constructed, and clears them again in unbind.
 */
package com.dalravik.ringtone.makertool;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

public class ContactChooserActivity_ViewBinding implements Unbinder {
    private ContactChooserActivity target;

    public ContactChooserActivity_ViewBinding(ContactChooserActivity target, View source) {
        this.target = target;

        // Throws if the ID is missing or has another view type; the quoted field name appears in
        // that error.
        target.txtHeader = Utils.findRequiredViewAsType(source, R.id.header_text, "field 'txtHeader'", TextView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.scrollRecyclerView = Utils.findRequiredViewAsType(source, R.id.fast_scroller_recycler, "field 'scrollRecyclerView'",
                IndexFastScrollRecyclerView.class);
    }

    @Override
    public void unbind() {
        // Target is nulled at the end, so a second unbind returns here without doing anything.
        if (target == null) {
            return;
        }
        target.txtHeader = null;
        target.toolbar = null;
        target.scrollRecyclerView = null;
        target = null;
    }
}
