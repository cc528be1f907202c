package com.dalravik.ringtone.makertool.activities;

import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dalravik.ringtone.makertool.R;
import com.dalravik.ringtone.makertool.helper.DeviceInfo;
import com.dalravik.ringtone.makertool.helper.MediaHelper;

/**
 * The app's name and version, and a button that mails feedback with the device's details.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int prefIndex = prefs.getInt("write_theme_index", 0);
        TypedArray typedArray = getResources().obtainTypedArray(R.array.theme_array);
        getWindow().getDecorView().setBackgroundResource(typedArray.getResourceId(prefIndex, 0));
        typedArray.recycle();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.drawer_about);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView version = findViewById(R.id.about_version);
        version.setText(getString(R.string.version, DeviceInfo.getVersionName(this)));
        findViewById(R.id.button_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaHelper.sendFeedbackEmail(AboutActivity.this);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
