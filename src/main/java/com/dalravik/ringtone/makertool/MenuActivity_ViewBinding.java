/*
 * Assigns MenuActivity's toolbar, grid list, drawer layout and navigation view from the source
 * view, using the same ids its @BindView fields name. A missing id, or a view of another class,
 * makes findRequiredViewAsType throw with the field's name in the message.
 */
package com.dalravik.ringtone.makertool;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MenuActivity_ViewBinding implements Unbinder {

    private MenuActivity target;

    public MenuActivity_ViewBinding(MenuActivity target, View source) {
        this.target = target;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolbar'", Toolbar.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawerLayout, "field 'drawerLayout'", DrawerLayout.class);
        target.navigation = Utils.findRequiredViewAsType(source, R.id.navigation_view, "field 'navigation'", NavigationView.class);
    }

    /**
     * Does nothing, so the bound views stay referenced.
     */
    @Override
    public void unbind() {

    }
}
