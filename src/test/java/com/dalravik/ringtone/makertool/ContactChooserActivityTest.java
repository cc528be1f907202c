/*
 * Tests ContactChooserActivity's contact list, its alphabet index bar and the assignment of a
 * ringtone, over ten seeded contacts and the shared music fixture. The activity is opened either
 * with a MediaItem extra or with a Uri extra. A tap on a row is expected to write the contact's
 * custom ringtone and finish the activity. open grants the contacts permissions before building,
 * while the denial test builds without them so it can see the request and the failure toast.
 */
package com.dalravik.ringtone.makertool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.MotionEvent;

import com.dalravik.ringtone.makertool.helper.MediaHelper;
import com.dalravik.ringtone.makertool.host.DeviceMedia;
import com.dalravik.ringtone.makertool.model.MediaItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactChooserActivityTest {
    private static final String[] NAMES = {"Ivy", "Hal", "Gus", "Fay", "Eve", "Dora", "Carl", "bob", "Anna", "amy"};
    private final Application context = RuntimeEnvironment.getApplication();
    private Uri amy;

    @Before
    public void setUp() throws Exception {
        DeviceMedia.install();
        Fixtures.music(context);
        for (String name : NAMES) {
            // amy comes last in NAMES, so the field ends up holding her Uri.
            amy = Fixtures.addContact(context, name, null);
        }
    }

    private ContactChooserActivity open(Intent intent) {
        shadowOf(context).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        return Robolectric.buildActivity(ContactChooserActivity.class, intent).setup().get();
    }

    private String ringtoneOfAmy() {
        // Reads back the contact row to get the ringtone that the activity stored.
        try (Cursor cursor = context.getContentResolver().query(amy, null, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.CUSTOM_RINGTONE));
        }
    }

    @Test
    public void indexBarScrollsToALetterAndTheHeaderFollows() {
        ContactChooserActivity activity = open(new Intent().putExtra("uri", Uri.parse("content://media/x")));
        assertEquals("A", activity.txtHeader.getText().toString());
        // 19 is ten contacts plus nine letter headers, A to I.
        assertEquals(19, activity.scrollRecyclerView.getAdapter().getItemCount());

        // nine sections, A to I: the sixth is F
        float y = activity.scrollRecyclerView.getHeight() * 5.5f / 9;
        // 5 pixels inside the right edge, where the index bar takes touches.
        float x = activity.scrollRecyclerView.getWidth() - 5;
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same time and place make a tap on the bar.
        activity.scrollRecyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.scrollRecyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // 12 is Fay's row: rows 0 to 10 hold the headers and contacts for A to E, and F's header
        // is row 11.
        assertEquals(12, activity.scrollRecyclerView.getChildAdapterPosition(activity.scrollRecyclerView.getChildAt(0)));
        assertEquals("F", activity.txtHeader.getText().toString());
    }

    @Test
    public void tapWithMediaInsertsItAsARingtoneForTheContact() {
        // The expected song order is Beta, Gamma, alpha, so index 2 is alpha.
        MediaItem alpha = MediaHelper.getSongs(context).get(2);
        ContactChooserActivity activity = open(new Intent().putExtra("media_selected", alpha));
        // Child 1 is amy, the first contact under header A.
        activity.scrollRecyclerView.getChildAt(1).performClick();

        // With a MediaItem, the contact is expected to point at a media row that is then queried
        // to check its path and flags.
        Uri ringtone = Uri.parse(ringtoneOfAmy());
        try (Cursor cursor = context.getContentResolver().query(ringtone, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(alpha.getPath(), cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
            assertEquals(1, cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE)));
            // The row is flagged as a ringtone only, not as an alarm.
            assertEquals(0, cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_ALARM)));
        }
        assertEquals("Ringtone assigned to amy", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapWithUriStoresThatUri() {
        ContactChooserActivity activity = open(new Intent().putExtra("uri", Uri.parse("content://media/internal/audio/media/7")));
        activity.scrollRecyclerView.getChildAt(1).performClick();
        // With a Uri extra, that Uri is expected to be stored exactly as given.
        assertEquals("content://media/internal/audio/media/7", ringtoneOfAmy());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedPermissionsToast() {
        // Built without granted permissions, so the activity is expected to request them.
        ContactChooserActivity activity = Robolectric.buildActivity(ContactChooserActivity.class,
                new Intent().putExtra("uri", Uri.EMPTY)).setup().get();
        assertEquals(Manifest.permission.WRITE_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[1]);
        // READ is reported granted (0) and WRITE denied (-1); this one denial is expected to
        // produce the failure toast.
        activity.onRequestPermissionsResult(14, new String[]{Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS}, new int[]{0, -1});
        assertEquals(context.getString(R.string.permission_failed_contact), ShadowToast.getTextOfLatestToast());
    }
}
