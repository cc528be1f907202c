package com.dalravik.ringtone.makertool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.dalravik.ringtone.makertool.adapter.ContactAdapter;
import com.dalravik.ringtone.makertool.fragments.ContactFragment;
import com.dalravik.ringtone.makertool.helper.GridSpacingDecoration;
import com.dalravik.ringtone.makertool.helper.MediaHelper;
import com.dalravik.ringtone.makertool.host.DeviceMedia;
import com.dalravik.ringtone.makertool.model.ContactItem;
import com.dalravik.ringtone.makertool.model.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Both a Context and a ContactClickListener, so one object built from the test context can be
     * handed to ContactAdapter; clicks do nothing because no test here performs one.
     */
    static class Listener extends ContextWrapper implements ContactAdapter.ContactClickListener {
        Listener(Context base) {
            super(base);
        }

        @Override
        public void onContactClick(ContactItem item, int position) {
        }
    }

    /**
     * Builds one ContactItem per name, in order, passing the list's size before the add as the
     * second argument, so names ("a", "b") get 0 and 1; the last two arguments are always null and
     * "".
     */
    private static ArrayList<ContactItem> contacts(String... names) {
        ArrayList<ContactItem> contacts = new ArrayList<>();
        for (String name : names) {
            contacts.add(new ContactItem(name, contacts.size(), null, ""));
        }
        return contacts;
    }

    /**
     * Puts items of type 1 in brackets and shows the others by name alone, so the headers of a
     * grouped list appear as "[A]" and whole lists can be compared as strings.
     */
    private static List<String> names(List<ContactItem> items) {
        List<String> names = new ArrayList<>();
        for (ContactItem item : items) {
            names.add(item.getType() == 1 ? "[" + item.getName() + "]" : item.getName());
        }
        return names;
    }

    @Test
    public void groupByInitialAddsAnUppercaseHeaderPerInitialAndTheirPositions() {
        ArrayList<ContactItem> grouped = ContactFragment.groupByInitial(contacts("alice", "Amy", "bob"));
        assertEquals(List.of("[A]", "alice", "Amy", "[B]", "bob"), names(grouped));
        // Initials are grouped without regard to case under an uppercase header. The headers sit
        // at 0 and 3, and the last entry is one past the five items, so 6; the empty input below
        // gives one item and a last entry of 2.
        assertEquals(List.of(0, 3, 6), ContactFragment.computeHeaderPositions(grouped));

        assertEquals(List.of("[Z]", "zed"), names(ContactFragment.groupByInitial(contacts("zed"))));
        ArrayList<ContactItem> none = ContactFragment.groupByInitial(contacts());
        // With no contacts the grouping still yields a single header with an empty name.
        assertEquals(List.of("[]"), names(none));
        assertEquals(List.of(0, 2), ContactFragment.computeHeaderPositions(none));
    }

    @Test
    public void contactSectionsSkipHeadersAndUpdateItemsFollowsTheData() {
        ArrayList<ContactItem> grouped = ContactFragment.groupByInitial(contacts("adam", "Anna", "bob"));
        ContactAdapter adapter = new ContactAdapter(new Listener(context), grouped);
        assertArrayEquals(new String[]{"A", "B"}, adapter.getSections());
        // Section positions point at the first contact after each header, not at the header
        // itself: "[A]" is at 0, so section 0 gives 1, and "[B]" at 3 gives 4.
        assertEquals(1, adapter.getPositionForSection(0));
        assertEquals(4, adapter.getPositionForSection(1));

        // The new list mixes existing items (bob, then adam) with a new one and holds no header
        // rows; after updateItems, getItems must hold the same elements in the same order.
        ArrayList<ContactItem> data = new ArrayList<>(Arrays.asList(grouped.get(4), contacts("cy").get(0), grouped.get(1)));
        adapter.updateItems(data);
        assertEquals(data, adapter.getItems());

        ContactAdapter empty = new ContactAdapter(new Listener(context), new ArrayList<ContactItem>());
        assertEquals(0, empty.getSections().length);
        assertEquals(0, empty.getPositionForSection(0));
    }

    @Test
    public void gridSpacingKeepsColumnsEqualWithEdges() {
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        activity.navigation.getMenu().performIdentifierAction(R.id.drawer_themes, 0);
        // Idling the main looper lets the drawer action run, so the themes dialog exists before
        // ShadowDialog is asked for it.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView themes = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.theme_recyclerView);
        // Three columns, spacing 30, edges included, each child expected as {left, top, right,
        // bottom}. Column c gets left 30 - c*10 and right (c+1)*10, so every column gives up 40
        // and keeps the same width. Only the first row gets a top of 30: child 3 starts row two in
        // column 0 with a top of 0.
        GridSpacingDecoration decoration = new GridSpacingDecoration(3, 30, true);
        int[][] expected = {{30, 30, 10, 30}, {20, 30, 20, 30}, {10, 30, 30, 30}, {30, 0, 10, 30}};
        for (int i = 0; i < expected.length; i++) {
            Rect offsets = new Rect();
            decoration.getItemOffsets(offsets, themes.getChildAt(i), themes, null);
            assertArrayEquals(expected[i], new int[]{offsets.left, offsets.top, offsets.right, offsets.bottom});
        }
    }

    private void insert(Uri collection, String title, String artist, String album, String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.MediaColumns.DATA, path);
        context.getContentResolver().insert(collection, values);
    }

    private List<String> search(String query) {
        List<String> titles = new ArrayList<>();
        for (MediaItem item : MediaHelper.searchSongs(context, query)) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    @Test
    public void searchSongsKeepsSupportedFilesMatchingTheKeyword() {
        DeviceMedia.install();
        Uri external = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        insert(external, "Ring", "Ringtone Maker", null, "/s/ring.wav");
        insert(external, "Notes", "Ringtone Maker", null, "/s/notes.txt");
        insert(external, "Scratch", "Ringtone Maker", null, "/s/espeak-data/scratch/x.wav");
        insert(external, "Plain", "Someone", "Songs", "/s/plain.MP3");
        insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "Hits", "Someone", "Ringtone Maker hits", "/s/hits.amr");

        // Ring matches the keyword by artist, and Hits matches by album on the internal volume.
        // Notes is dropped for its .txt file and Scratch for lying under an espeak-data folder,
        // even though both carry the keyword artist.
        assertEquals(List.of("Ring", "Hits"), search("Ringtone Maker"));
        // An empty query keeps every supported row, including the uppercase .MP3. The expected
        // order lists the external rows by title, Plain before Ring, and then the internal row.
        assertEquals(List.of("Plain", "Ring", "Hits"), search(""));
    }

    @Test
    public void mediaItemComesBackWholeFromAnIntent() {
        MediaItem item = new MediaItem("Title", "Album", "Artist", "/s/a.wav", 5, 1234, true)
                .setSampleRate(8000).setMimeType("audio/wav");
        Parcel parcel = Parcel.obtain();
        new Intent().putExtra("media", item).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        // Without MediaItem's class loader, getParcelableExtra could not rebuild the MediaItem
        // from the unparcelled extras.
        intent.setExtrasClassLoader(MediaItem.class.getClassLoader());
        MediaItem back = intent.getParcelableExtra("media");
        // The lists compare boxed values with equals, so id and duration must come back as Long
        // and the sample rate as Integer; writing 5 in place of 5L would fail.
        assertEquals(Arrays.asList("Title", "Artist", "/s/a.wav", "audio/wav", 5L, 1234L, 8000, true),
                Arrays.asList(back.getTitle(), back.getArtist(), back.getPath(), back.getMimeType(),
                        back.getId(), back.getDuration(), back.getSampleRate(), back.isMusic()));
    }
}
