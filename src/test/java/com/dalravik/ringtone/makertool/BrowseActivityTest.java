/*
 * Drives BrowseActivity over external storage that holds three audio files indexed in MediaStore
 * and one empty folder. rows reads each visible row as its title plus its count when that is
 * shown. The test expects the root to list only folders that contain MP3s, counted with subfolders
 * included, and a folder to list its subfolders before its files. Back should return one level up,
 * and tapping a file should start MediaEditActivity2 with a MediaItem whose path is that file.
 */
package com.dalravik.ringtone.makertool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dalravik.ringtone.makertool.activities.BrowseActivity;
import com.dalravik.ringtone.makertool.fragments.FileBrowserFragment;
import com.dalravik.ringtone.makertool.host.DeviceMedia;
import com.dalravik.ringtone.makertool.model.MediaItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowseActivityTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final File storage = Environment.getExternalStorageDirectory();

    @Before
    public void setUp() throws Exception {
        DeviceMedia.install();
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Music holds two MP3s, one of them in a subfolder; Other holds only a WAV, so the root is
        // expected to omit it.
        for (String path : new String[]{"Music/a.mp3", "Music/sub/b.mp3", "Other/c.wav"}) {
            File file = new File(storage, path);
            file.getParentFile().mkdirs();
            // The files stay empty because the test checks only the listings, never the audio.
            file.createNewFile();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getPath());
            values.put(MediaStore.MediaColumns.TITLE, file.getName());
            // Each file also gets a MediaStore row carrying its path and name.
            context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        }
        // A folder with no files, expected to stay hidden.
        new File(storage, "Empty").mkdirs();
        // currentPath is static, so each test resets it to the storage root instead of starting in
        // the last folder visited.
        FileBrowserFragment.currentPath = storage.getPath();
    }

    private static List<String> rows(BrowseActivity activity) {
        // Idles first so pending list updates are laid out before the children are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView count = (TextView) list.getChildAt(i).findViewById(R.id.txt_count);
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_title)).getText()
                    + (count.getVisibility() == android.view.View.VISIBLE ? " " + count.getText() : ""));
        }
        return rows;
    }

    @Test
    public void foldersWithMp3sAreBrowsedAndAFileOpensTheEditor() {
        BrowseActivity activity = Robolectric.buildActivity(BrowseActivity.class).setup().get();
        // 2 counts a.mp3 and sub/b.mp3.
        assertEquals(List.of("Music 2"), rows(activity));

        ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        assertEquals(List.of("sub 1", "a.mp3"), rows(activity));

        activity.onBackPressed();
        assertEquals(List.of("Music 2"), rows(activity));

        ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        // Reading the rows idles the looper, so the folder's children exist before child 1 is
        // tapped.
        rows(activity);
        ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaEditActivity2.class.getName(), intent.getComponent().getClassName());
        // Child 1 is a.mp3, after the subfolder row.
        assertEquals(new File(storage, "Music/a.mp3").getPath(), ((MediaItem) intent.getParcelableExtra("media")).getPath());
    }
}
