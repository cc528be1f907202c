/*
 * Lets the user pick a contact and sets that contact's custom ringtone. The sound is either an
 * audio file passed in the intent, which is first registered in the media store, or a ringtone URI
 * passed in the intent. onCreate applies the saved theme background and reads both extras.
 * loadContacts then fills the fast-scroll list once contact permissions are held; if they are not,
 * the permission result re-enters loadContacts. A tap reaches onContactClick, which writes the
 * ringtone and closes the activity.
 */
package com.dalravik.ringtone.makertool;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalravik.ringtone.makertool.model.ContactItem;
import com.dalravik.ringtone.makertool.model.MediaItem;
import com.dalravik.ringtone.makertool.adapter.ContactAdapter;
import com.dalravik.ringtone.makertool.fragments.ContactFragment;
import com.dalravik.ringtone.makertool.helper.MediaHelper;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.io.File;
import java.util.ArrayList;

public class ContactChooserActivity extends AppCompatActivity implements ContactAdapter.ContactClickListener {

    private static final String TAG = "ContactChooserActivity";

    @BindView(R.id.header_text)
    TextView txtHeader;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.fast_scroller_recycler)
    IndexFastScrollRecyclerView scrollRecyclerView;

    private LinearLayoutManager layoutManager;
    private ArrayList<ContactItem> contacts;
    private ContactAdapter adapter;
    /**
     * Indexes into the adapter's item list where each initial's header sits, as built by
     * ContactFragment.computeHeaderPositions; the scroll listener reads it in consecutive pairs.
     */
    private ArrayList<Integer> headerPositions;

    /**
     * Used only when mediaFile is null; onContactClick prefers the media file.
     */
    private Uri ringtoneUri;
    private MediaItem mediaFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chooser);
        ButterKnife.bind(this);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to index 0 when no theme has been saved; getResourceId yields 0 for a missing
        // entry, and a background resource of 0 clears the background.
        int index = prefs.getInt("write_theme_index", 0);
        TypedArray themes = getResources().obtainTypedArray(R.array.theme_array);
        getWindow().getDecorView().setBackgroundResource(themes.getResourceId(index, 0));
        // Must come after getResourceId, since a recycled TypedArray can no longer be read.
        themes.recycle();

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The starting intent must carry extras; either key may be absent, leaving that field
        // null.
        mediaFile = (MediaItem) getIntent().getExtras().get("media_selected");
        ringtoneUri = (Uri) getIntent().getExtras().get("uri");

        layoutManager = new LinearLayoutManager(this);
        scrollRecyclerView.setLayoutManager(layoutManager);
        // Stays hidden until loadContacts builds the adapter, which is delayed if permissions
        // still have to be requested.
        scrollRecyclerView.setVisibility(View.GONE);
        loadContacts();

        // Keep the header text in sync with the section of the first visible item
        scrollRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Returns NO_POSITION (-1) for an empty list; then no range matches and the header
                // keeps its text.
                int position = layoutManager.findFirstVisibleItemPosition();
                // Shows the header of the section holding the first visible item. Headers at 0, 5
                // and 12 give: positions 0–4 show item 0, 5–11 show item 5. The last entry is the
                // sentinel past the end, so the last section has a range too.
                for (int i = 0; i < headerPositions.size() - 1; i++) {
                    if (position >= headerPositions.get(i)
                            && position < headerPositions.get(i + 1)) {
                        txtHeader.setText(adapter.getItems().get(headerPositions.get(i)).getName());
                        break;
                    }
                }
            }
        });

        // Colour string in #AARRGGBB form, so the index bar is a mostly transparent grey.
        scrollRecyclerView.setIndexBarColor("#229e9e9e");
        scrollRecyclerView.setIndexBarTransparentValue(0.2f);
    }

    /**
     * Builds the list at most once: the adapter null check stops a later call, such as the one
     * after a permission grant, from rebuilding it.
     */
    private void loadContacts() {
        if (hasContactPermissions()) {
            if (adapter == null) {
                contacts = ContactFragment.groupByInitial(MediaHelper.getContactsWithRingtones(this));
                adapter = new ContactAdapter(this, contacts);
                scrollRecyclerView.setAdapter(adapter);
                // Computed from the adapter's items rather than the raw contacts, so the positions
                // match what the list actually shows.
                headerPositions = ContactFragment.computeHeaderPositions(adapter.getItems());
                // Expects at least one item; the first item's name becomes the initial header text
                // before any scroll event.
                txtHeader.setText(adapter.getItems().get(0).getName());
                scrollRecyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns true only when contacts can be read and written now; otherwise it starts a
     * permission request and returns false, so callers continue from onRequestPermissionsResult.
     * Below Android M, permissions are granted at install, so it returns true.
     */
    public boolean hasContactPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android O and later request both read and write; M to N_MR1 request write alone,
            // which decides how many results come back.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (checkSelfPermission(android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                        || checkSelfPermission(android.Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    String[] permissions = {android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS};
                    // Request code 14 is matched in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(
                            this,
                            permissions,
                            14);
                    return false;
                } else {
                    return true;
                }
            } else {
                if (checkSelfPermission(android.Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    String[] permissions = {android.Manifest.permission.WRITE_CONTACTS};
                    ActivityCompat.requestPermissions(
                            this,
                            permissions,
                            14);
                    return false;
                } else {
                    return true;
                }
            }
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 14) {
            // One result comes from the write-only request on M to N_MR1; two come from the
            // read-and-write request on O and later. Any denial shows the toast and leaves the
            // list hidden.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadContacts();
            } else if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                loadContacts();
            } else {
                Toast.makeText(this, R.string.permission_failed_contact, Toast.LENGTH_LONG).show();
            }
        } else {
            // Other request codes go to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onContactClick(ContactItem contact, int position) {
        // A passed media file takes precedence; otherwise the URI extra is used, even if it is
        // null.
        if (mediaFile != null) {
            assignMediaToContact(mediaFile, contact);
        } else {
            assignRingtoneToContact(contact);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the activity; the item is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Registers the file as a ringtone row in the media store, then points the contact's custom
     * ringtone at that new row.
     */
    private void assignMediaToContact(MediaItem mediaFile, ContactItem contact) {
        ContentValues content = new ContentValues();
        content.put(MediaStore.MediaColumns.DATA, mediaFile.getPath());
        content.put(MediaStore.MediaColumns.TITLE, mediaFile.getTitle());
        // Size is read from disk; File.length gives 0 for a path that does not exist.
        content.put(MediaStore.MediaColumns.SIZE, new File(mediaFile.getPath()).length());
        content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        content.put(MediaStore.Audio.Media.ARTIST, mediaFile.getArtist());
        content.put(MediaStore.Audio.Media.DURATION, mediaFile.getDuration());
        content.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        content.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        content.put(MediaStore.Audio.Media.IS_ALARM, false);
        content.put(MediaStore.Audio.Media.IS_MUSIC, mediaFile.isMusic());

        // Chooses the internal or external audio table based on where the path lies.
        Uri newUri = MediaStore.Audio.Media.getContentUriForPath(mediaFile.getPath());

        // Removes any existing row for the same path first, so repeated assignments do not leave
        // duplicate media entries.
        getContentResolver().delete(newUri,
                MediaStore.MediaColumns.DATA + "=?", new String[]{mediaFile.getPath()});
        Uri insertedUri = getContentResolver().insert(newUri, content);

        Uri specificContactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contact.getId()));
        ContentValues contentValues = new ContentValues();
        // Concatenating with an empty string stores the URI's text form, which is what
        // CUSTOM_RINGTONE holds.
        contentValues.put(ContactsContract.Contacts.CUSTOM_RINGTONE, insertedUri + "");
        // The contact ID is appended to the URI, so a null selection updates only that one
        // contact.
        getContentResolver().update(specificContactUri, contentValues, null, null);

        Toast.makeText(this, getString(R.string.assigned_to_contact) + contact.getName(), Toast.LENGTH_SHORT).show();
        // Closes the chooser after a single assignment, returning to the caller.
        finish();
    }

    /**
     * Same contact update as above but skips the media store, using the URI passed in the intent.
     */
    private void assignRingtoneToContact(ContactItem contact) {
        Uri specificContactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contact.getId()));
        ContentValues contentValues = new ContentValues();
        contentValues.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtoneUri + "");
        getContentResolver().update(specificContactUri, contentValues, null, null);

        Toast.makeText(this, getString(R.string.assigned_to_contact) + contact.getName(), Toast.LENGTH_SHORT).show();
        finish();
    }
}
