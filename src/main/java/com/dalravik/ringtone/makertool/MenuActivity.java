/*
 * Home screen with three parts: a two-column grid of four entries built from parallel icon and
 * title arrays, a navigation drawer (about, rate, more apps, themes) and a banner ad, plus a share
 * action. The theme is an index into the theme_array resource, read from default preferences at
 * start and applied as the background of both the window and the drawer. The theme dialog's
 * adapter reports a new pick back through onThemeSelected. The drawer toggle is created in
 * onCreate and must exist before onPostCreate, onConfigurationChanged and onOptionsItemSelected,
 * which all forward to it.
 */
package com.dalravik.ringtone.makertool;

import io.fabric.sdk.android.Fabric;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalravik.ringtone.makertool.activities.AboutActivity;
import com.dalravik.ringtone.makertool.adapter.MenuAdapter;
import com.dalravik.ringtone.makertool.adapter.ThemeAdapter;
import com.dalravik.ringtone.makertool.helper.AppRater;
import com.dalravik.ringtone.makertool.helper.GridSpacingDecoration;
import com.dalravik.ringtone.makertool.helper.MediaHelper;
import com.dalravik.ringtone.makertool.helper.SpaceItemDecoration;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MenuActivity extends AppCompatActivity implements ThemeAdapter.ThemeSelectListener {

    static {
        // Runs once when the class loads, before any layout of this activity is inflated, so
        // compat widgets can load vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * These four fields are filled by ButterKnife.bind in onCreate from the matching ids and are
     * null before that call.
     */
    @BindView(R.id.tool_bar) Toolbar toolbar;
    @BindView(R.id.recyclerView) RecyclerView recyclerView;
    @BindView(R.id.drawerLayout) DrawerLayout drawerLayout;
    @BindView(R.id.navigation_view) NavigationView navigation;


    private ActionBarDrawerToggle drawerToggle;
    /**
     * Same length and order as the titles array built in onCreate, which is passed to the adapter
     * beside it.
     */
    private static int[] icons = new int[] {
            R.drawable.ic_ringtone, R.drawable.ic_contact, R.drawable.ic_cropped, R.drawable.ic_mic_white_24dp
    };

    private AdView adView;

    @Override
    protected void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        // Crash reporting is started before the setup below, so failures there are captured.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_menu);
        // Must follow setContentView, because binding looks the annotated fields up in the layout
        // just set.
        ButterKnife.bind(this);
        AppRater.onAppLaunched(this);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Saved theme position, 0 when none is stored. It indexes theme_array here and again for
        // the drawer below.
        int themeIndex = preferences.getInt("write_theme_index", 0);
        TypedArray themeImages = getResources().obtainTypedArray(R.array.theme_array);
        // getResourceId falls back to 0 if the entry holds no resource. recycle returns the array
        // to the shared pool, so it must not be read afterwards.
        getWindow().getDecorView().setBackgroundResource(themeImages.getResourceId(themeIndex, 0));
        themeImages.recycle();
        // The toolbar must become the action bar before getSupportActionBar is used. Home-as-up
        // shows the indicator that the drawer toggle below drives.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // Adapter changes do not alter the list's own size, so the RecyclerView can skip relayout
        // of itself.
        recyclerView.setHasFixedSize(true);
        SpaceItemDecoration decoration = new SpaceItemDecoration(this, R.dimen.item_offset);
        recyclerView.addItemDecoration(decoration);
        String[] titles = new String[] {
                getString(R.string.menu_one), getString(R.string.menu_two), getString(R.string.menu_three), getString(R.string.recorder_activity_title)
        };
        MenuAdapter adapter = new MenuAdapter(this, icons, titles);
        recyclerView.setAdapter(adapter);

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open, R.string.close_drawer);
        drawerToggle.setDrawerIndicatorEnabled(true);
        // As a drawer listener the toggle animates its icon while the drawer opens and closes.
        drawerLayout.addDrawerListener(drawerToggle);

        // A second TypedArray over the same resource, recycled right away like the first.
        TypedArray themes = getResources().obtainTypedArray(R.array.theme_array);
        navigation.setBackgroundResource(themes.getResourceId(themeIndex, 0));
        themes.recycle();
        navigation.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {

                    case R.id.drawer_about:
                        startActivity(new Intent(MenuActivity.this, AboutActivity.class));
                        break;
                    case R.id.drawer_rate_app:
                        rateApp();
                        break;
                    case R.id.drawer_more_app:
                        MediaHelper.openMoreApps(MenuActivity.this);
                        break;
                    case R.id.drawer_themes:
                        // Theme picker: a three-column grid inside an alert dialog. The dialog is
                        // created before the adapter so the adapter can be given it. The list is
                        // then scrolled to the adapter's selected index so the current theme is
                        // visible on open.
                        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(MenuActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert));
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View view = inflater.inflate(R.layout.theme_dialog, null);
                        RecyclerView recyclerView = view.findViewById(R.id.theme_recyclerView);
                        recyclerView.setLayoutManager(new GridLayoutManager(MenuActivity.this, 3));
                        recyclerView.addItemDecoration(new GridSpacingDecoration(3, 50, true));
                        builder.setView(view);
                        builder.setTitle(getString(R.string.choose_theme));
                        final Dialog themeDialog = builder.create();
                        recyclerView.setAdapter(new ThemeAdapter(MenuActivity.this, themeDialog));
                        recyclerView.scrollToPosition(((ThemeAdapter) recyclerView.getAdapter()).getSelectedIndex());
                        themeDialog.show();
                        break;
                }

                // Returning false leaves the tapped item unhighlighted in the drawer.
                return false;
            }
        });

        adView = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The helper object is not kept. Its interstitial lives in a static field and is built
        // from the application context rather than this activity.
        new InterstitialAdHelper(getApplicationContext());
    }

    /**
     * The amazon_console boolean resource picks which store to open. Each branch first tries the
     * store app's own URI scheme. When no activity handles that (ActivityNotFoundException), it
     * opens the same listing as a web page instead.
     */
    private void rateApp() {
        boolean isAmazon = getResources().getBoolean(R.bool.amazon_console);
        if (isAmazon) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                      Uri.parse("amzn://apps/android?p=com.dalravik.ringtone.makertool")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                      Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.dalravik.ringtone.makertool")));
            }
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                      Uri.parse("market://details?id=com.dalravik.ringtone.makertool")));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                      Uri.parse("http://play.google.com/store/apps/details?id=com.dalravik.ringtone.makertool")));
            }
        }


    }

    @Override
    public void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Matches the toggle's indicator to the drawer's restored open or closed state, which is
        // settled only after onCreate.
        drawerToggle.syncState();
    }

    @Override public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can update its indicator for the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onDestroy() {
        // Frees the banner's web content so it does not keep this activity in memory.
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_options, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button tap to open or close the drawer; other items fall
        // through.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {

            case R.id.action_share:
                MediaHelper.shareApp(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onThemeSelected(TypedArray themes, int index) {
        // Repaints the window and the drawer, the same two places themed from preferences in
        // onCreate. Nothing is saved to preferences here.
        getWindow().getDecorView().setBackgroundResource(themes.getResourceId(index, 0));
        navigation.setBackgroundResource(themes.getResourceId(index, 0));
    }
}
