/*
 * Exercises MainActivity's three tabs and the menu entries that lead to them. It uses the music
 * fixture and four contacts, of which bob already has Beta as his ringtone. openTab goes in
 * through MenuActivity so the tab index travels in the launching Intent, and list finds the
 * RecyclerView of the tab fragment being shown. The tests cover preview playback on the all-media
 * tab, every overflow action, contact grouping with the ringtone picker round trip, the
 * permission-result path, the saved-clips filter and the browse action.
 */
package com.dalravik.ringtone.makertool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dalravik.ringtone.makertool.activities.BrowseActivity;
import com.dalravik.ringtone.makertool.fragments.AllMediaFragment;
import com.dalravik.ringtone.makertool.fragments.ContactFragment;
import com.dalravik.ringtone.makertool.fragments.SavedMediaFragment;
import com.dalravik.ringtone.makertool.host.DeviceMedia;
import com.dalravik.ringtone.makertool.model.MediaItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private Uri bob;

    @Before
    public void setUp() throws Exception {
        DeviceMedia.install();
        Fixtures.music(context);
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Fixtures.addContact(context, "Carl", null);
        // bob's ringtone is Beta's media Uri, so the contacts tab can show a title for it.
        bob = Fixtures.addContact(context, "bob", mediaUri("Beta").toString());
        Fixtures.addContact(context, "Anna", null);
        Fixtures.addContact(context, "amy", null);
    }

    private Uri mediaUri(String title) {
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, "title = ?", new String[]{title}, null)) {
            cursor.moveToFirst();
            return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
        }
    }

    /** Taps the menu grid's entry and starts what it opens. */
    private MainActivity openTab(int index) {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // The menu grid's child at index is expected to open the tab with the same index.
        menu.recyclerView.getChildAt(index).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The Intent must select that same tab in the pager.
        assertEquals(index, activity.viewPager.getCurrentItem());
        return activity;
    }

    private static RecyclerView list(MainActivity activity, Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                // The contacts tab keeps its list under a different view id from the other tabs.
                return (RecyclerView) fragment.getView().findViewById(
                        type == ContactFragment.class ? R.id.fast_scroller_recycler : R.id.recycler_view);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(id);
            // A row without the view gives "", so header rows and contact rows line up by index.
            texts.add(text == null ? "" : text.getText().toString());
        }
        return texts;
    }

    @Test
    public void allMediaTabListsMusicByTitleAndPlaysAPreview() {
        MainActivity activity = openTab(0);
        RecyclerView list = list(activity, AllMediaFragment.class);
        // alpha sorts last, after the capitalised titles, in the expected order.
        assertEquals(List.of("Beta", "Gamma", "alpha"), texts(list, R.id.name));

        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A first tap starts a preview and shows the play icon on that row.
        assertTrue(activity.player.isPlaying());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.playIcon).getVisibility());

        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A second tap on the playing row stops it, and the activity is expected to clear player.
        assertNull(activity.player);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.playIcon).getVisibility());

        // the end of the two seconds of Beta stops the preview too
        list.getChildAt(0).performClick();
        // Beta lasts two seconds, so three seconds of looper time take playback past its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(activity.player);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.playIcon).getVisibility());
    }

    private static void choose(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    @Test
    public void overflowActionsEditSetShareAssignAndRename() {
        MainActivity activity = openTab(0);
        RecyclerView list = list(activity, AllMediaFragment.class);
        // Row 2 is alpha in that order.
        View overflow = list.getChildAt(2).findViewById(R.id.imOverflow);

        overflow.performClick();
        // choose calls the popup's click listener directly with the chosen item.
        choose(R.id.action_edit);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaEditActivity2.class.getName(), edit.getComponent().getClassName());
        assertTrue(((MediaItem) edit.getParcelableExtra("media")).getPath().endsWith("Music/alpha.wav"));

        overflow.performClick();
        choose(R.id.action_set_ringtone);
        // Set as ringtone is expected to make alpha's media Uri the system default ringtone.
        assertEquals(mediaUri("alpha"), RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE));

        overflow.performClick();
        choose(R.id.action_assign_contact);
        Intent assign = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactChooserActivity.class.getName(), assign.getComponent().getClassName());
        assertEquals("alpha", ((MediaItem) assign.getParcelableExtra("media_selected")).getTitle());

        overflow.performClick();
        choose(R.id.action_share_sound);
        // Share goes through a chooser, so the real send Intent is the one wrapped in
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("Music/alpha.wav"));

        overflow.performClick();
        choose(R.id.action_rename);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's first child in the custom frame is the title field.
        EditText title = (EditText) ((android.view.ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
        title.setText("Zeta");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the rename, Zeta sorts last, and the list is expected to refresh without being
        // reopened.
        assertEquals(List.of("Beta", "Gamma", "Zeta"), texts(list, R.id.name));
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, "title = 'Zeta'", null, null)) {
            // Exactly one MediaStore row now carries the new title.
            assertEquals(1, cursor.getCount());
        }
    }

    @Test
    public void contactsTabGroupsContactsAndPicksARingtone() {
        shadowOf(context).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        MainActivity activity = openTab(1);
        RecyclerView list = list(activity, ContactFragment.class);
        // Header rows carry a letter, and contact rows leave the header empty.
        assertEquals(List.of("A", "", "", "B", ""), texts(list, R.id.txt_header));
        assertEquals(List.of("", "amy", "Anna", "", "bob"), texts(list, R.id.name_contact));
        // 7 is four contacts plus the headers A, B and C; only the first five rows are laid out.
        assertEquals(7, list.getAdapter().getItemCount());
        // Row 4 is bob, whose ringtone is shown by its title.
        assertEquals("Beta", texts(list, R.id.text_rintone).get(4));

        list.getChildAt(4).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // The picker is expected to preselect the contact's current ringtone.
        assertEquals(mediaUri("Beta"), picker.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
        // Sends the picker a result that chooses Gamma.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, mediaUri("Gamma")));
        shadowOf(Looper.getMainLooper()).idle();
        try (Cursor cursor = context.getContentResolver().query(bob, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals(mediaUri("Gamma").toString(),
                    cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.CUSTOM_RINGTONE)));
        }
        // The row is expected to show the new title after the update.
        assertEquals("Gamma", texts(list, R.id.text_rintone).get(4));
    }

    @Test
    public void permissionResultsReachTheContactsTab() {
        MainActivity activity = openTab(1);
        RecyclerView list = list(activity, ContactFragment.class);
        // Without contact permissions the list is expected to have no adapter.
        assertEquals(null, list.getAdapter());
        shadowOf(context).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Permissions are granted before the result arrives, because the tab is expected to check
        // them again when it loads.
        activity.onRequestPermissionsResult(14, new String[]{Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS}, new int[]{0, 0});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, list.getAdapter().getItemCount());
    }

    @Test
    public void savedTabListsOnlyTheAppsClipsOfSupportedTypes() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, "Mine");
        // An internal-storage row under the app's folder, tagged with the app's artist name and a
        // .wav path.
        values.put(MediaStore.MediaColumns.DATA, "/sdcard/RingtoneMaker/ringtones/Mine.wav");
        values.put(MediaStore.Audio.Media.ARTIST, context.getString(R.string.artist_name));
        context.getContentResolver().insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, values);
        values.put(MediaStore.MediaColumns.TITLE, "Notes");
        // A .txt entry under the app's folder on external storage; the test expects it to be left
        // out.
        values.put(MediaStore.MediaColumns.DATA, "/sdcard/RingtoneMaker/notes.txt");
        context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        MainActivity activity = openTab(2);
        RecyclerView list = list(activity, SavedMediaFragment.class);
        assertEquals(List.of("Mine"), texts(list, R.id.name));
    }

    @Test
    public void browseActionOpensTheFileBrowser() {
        MainActivity activity = openTab(0);
        // The browse menu action is expected to start BrowseActivity.
        shadowOf(activity).clickMenuItem(R.id.action_browse);
        assertEquals(BrowseActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
