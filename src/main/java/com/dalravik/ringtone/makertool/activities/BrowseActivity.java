/*
 * Shows a file browser fragment and reacts to taps on its entries: a directory opens inside the
 * fragment, and any other file is wrapped in a MediaItem and sent to MediaEditActivity2. Back and
 * the toolbar Up button climb the folder tree until the fragment's static current path is the root
 * "/", and only then leave the activity. The window background follows the theme index saved in
 * the default preferences, and a banner ad is loaded on creation.
 */
package com.dalravik.ringtone.makertool.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.dalravik.ringtone.makertool.MediaEditActivity2;
import com.dalravik.ringtone.makertool.R;
import com.dalravik.ringtone.makertool.model.FileItem;
import com.dalravik.ringtone.makertool.model.MediaItem;
import com.dalravik.ringtone.makertool.adapter.FileAdapter;
import com.dalravik.ringtone.makertool.fragments.FileBrowserFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class BrowseActivity extends AppCompatActivity implements FileAdapter.FileClickListener {

    private AdView adView;
    FileBrowserFragment browseFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The saved index picks an entry of theme_array; getResourceId yields 0 when that entry
        // holds no resource.
        int prefIndex = prefs.getInt("write_theme_index", 0);
        TypedArray typedArray = getResources().obtainTypedArray(R.array.theme_array);
        getWindow().getDecorView().setBackgroundResource(typedArray.getResourceId(prefIndex, 0));
        typedArray.recycle();
        Toolbar toolbar = findViewById(R.id.file_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        browseFragment = new FileBrowserFragment();
        // The fragment is kept in browseFragment so taps and Back can call openItem and navigateUp
        // on it directly.
        getSupportFragmentManager().beginTransaction().add(R.id.file_frame, browseFragment).commit();
        this.adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        this.adView.loadAd(adRequest);

    }

    @Override
    public void onItemClick(int position, FileItem item) {
        if (item.isDirectory()) {
            browseFragment.openItem(position);
        } else {
            String path = item.getPath();
            MediaItem mediaItem = new MediaItem(item.getName(), "", path);
            Intent intent = new Intent(this, MediaEditActivity2.class);
            intent.putExtra("media", mediaItem);
            // With FLAG_ACTIVITY_FORWARD_RESULT, a result the editor returns goes to whoever
            // started this activity for a result, not to this activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        if (FileBrowserFragment.currentPath.equals("/")) {
            super.onBackPressed();
        } else {
            browseFragment.navigateUp();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // Up is handled like Back, so it also climbs one folder before leaving.
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each attached fragment receives the permission result too; a null list is skipped.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

}
