/*
 * Lists contacts from MediaHelper.getContactsWithRingtones in an index fast-scroll RecyclerView,
 * grouped under one-letter header rows, with a header TextView that follows the scroll position.
 * populateList loads the list once per instance when contact permission is held. groupByInitial
 * inserts the header items, ContactAdapter shows them, and computeHeaderPositions records where
 * the headers sit so the scroll listener can pick the header text. A missing permission triggers a
 * request with code 14. After that, onResume stops retrying, and onRequestPermissionsResult either
 * loads the list or shows a toast.
 */
package com.dalravik.ringtone.makertool.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalravik.ringtone.makertool.R;
import com.dalravik.ringtone.makertool.adapter.ContactAdapter;
import com.dalravik.ringtone.makertool.helper.MediaHelper;
import com.dalravik.ringtone.makertool.model.ContactItem;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.util.ArrayList;

public class ContactFragment extends Fragment {
    @BindView(R.id.fast_scroller_recycler)
    IndexFastScrollRecyclerView scrollRecyclerView;
    @BindView(R.id.header_text)
    TextView txtHeader;
    private ArrayList<ContactItem> contacts;
    /**
     * Holds the indexes of the header rows in the adapter's items, plus a final sentinel.
     * populateList sets it and the scroll listener reads it.
     */
    private ArrayList<Integer> headerPositions;
    private ContactAdapter contactAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * This flag is per instance, unlike the static flags in the media fragments. Once a request
     * has been made, onResume no longer calls populateList.
     */
    private boolean permissionRequested;
    private static final String logTag = "ContactFragment";

    public IndexFastScrollRecyclerView getScrollRecyclerView() {
        return scrollRecyclerView;
    }

    public ContactAdapter getContactAdapter() {
        return contactAdapter;
    }

    public ArrayList<ContactItem> getContacts() {
        return contacts;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_screen, container, false);
        ButterKnife.bind(this, view);
        layoutManager = new LinearLayoutManager(getActivity());
        scrollRecyclerView.setLayoutManager(layoutManager);

        // Hidden until populateList attaches the adapter and makes it visible.
        scrollRecyclerView.setVisibility(View.GONE);
        scrollRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);

                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                // Stops one entry short because each pass reads the next entry as the range's
                // upper bound. The sentinel stretches the last group's range past the final row.
                for (int i = 0; i < headerPositions.size() - 1; i++) {
                    // Shows the header of the group whose range [header, next header) holds the
                    // first visible row. For [A, Alice, Amy, B, Bob] the positions are [0, 3, 6].
                    // Rows 0 to 2 show the name at 0 and rows 3 and 4 show the name at 3.
                    if (firstVisiblePosition >= headerPositions.get(i) && firstVisiblePosition < headerPositions.get(i + 1)) {
                        txtHeader.setText(contactAdapter.getItems().get(headerPositions.get(i)).getName());
                        break;
                    }
                }

            }
        });
        scrollRecyclerView.setIndexBarColor("#229e9e9e");
        scrollRecyclerView.setIndexBarTransparentValue(0.2f);
        return view;
    }

    /**
     * Acts only while contactAdapter is null, so the contacts are queried and grouped at most once
     * per instance.
     */
    public void populateList() {
        if (getActivity() == null || !isAdded()) {
            return;
        }

        if (checkContactPermission() && contactAdapter == null) {
            contacts = groupByInitial(MediaHelper.getContactsWithRingtones(getActivity()));
            contactAdapter = new ContactAdapter(getActivity(), contacts);
            scrollRecyclerView.setAdapter(contactAdapter);
            scrollRecyclerView.setVisibility(View.VISIBLE);
            // Computed from the adapter's items so that its indexes line up with the rows the
            // adapter shows.
            headerPositions = computeHeaderPositions(contactAdapter.getItems());
            // Expects the adapter's first item to be a header. groupByInitial's result always
            // starts with one, even for no contacts, when it returns a single blank header.
            txtHeader.setText(contactAdapter.getItems().get(0).getName());
        }
    }

    public static ArrayList<Integer> computeHeaderPositions(ArrayList<ContactItem> items) {
        // For items [A, Alice, Amy, B, Bob] the header indexes are 0 and 3 and the sentinel is 5 +
        // 1 = 6, giving [0, 3, 6]. An empty input gives just [1].
        ArrayList<Integer> pos = new ArrayList<>();
        // type 1 marks a header row
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() == 1) {
                pos.add(i);
            }
        }
        // sentinel past the last item
        pos.add(items.size() + 1);
        return pos;
    }

    /**
     * Builds a new list with a header item (type 1) before each run of names that share an
     * uppercased initial, and sets each input contact's type to 2 in place. Every name must be
     * non-empty, since its first char is read. Runs split only where neighbouring initials differ,
     * so the input needs to be ordered by name: [alice, amy, bob] gives [A, alice, amy, B, bob],
     * while [Bob, Al, Ben] gives [B, Bob, A, Al, B, Ben].
     */
    public static ArrayList<ContactItem> groupByInitial(ArrayList<ContactItem> contacts) {

        ArrayList<ContactItem> contactItems = new ArrayList<>();
        ContactItem contactItem;

        // if there are no names, return a list with a single blank header
        if (contacts.isEmpty()) {
            ContactItem item = new ContactItem();
            item.setName("");
            item.setType(1);
            contactItems.add(item);
            return contactItems;
        }
        char firstLetter = contacts.get(0).getName().charAt(0);    //initially, set first letter from first contact name
        //Add 1st header
        contactItem = new ContactItem();
        contactItem.setName(String.valueOf(Character.toUpperCase(firstLetter)));
        contactItem.setType(1);
        contactItems.add(contactItem);
        int i;
        // walk the contact list, adding a header wherever the initial changes
        for (i = 0; i < contacts.size() - 1; i++) {
            // A header item is created on each pass but is only added when the initial changes.
            contactItem = new ContactItem();
            char first = Character.toUpperCase(contacts.get(i).getName().charAt(0));
            char second = Character.toUpperCase(contacts.get(i + 1).getName().charAt(0));

            if (first == second) {
                //It belongs to same group
                contacts.get(i).setType(2);
                contactItems.add(contacts.get(i));
            } else {
                // It's a new group, so add the next group first letter as header
                contacts.get(i).setType(2);
                contactItems.add(contacts.get(i));
                // second is already uppercase, so this header matches the style of the first one.
                contactItem.setName(String.valueOf(second));
                contactItem.setType(1);
                contactItems.add(contactItem);
            }
        }
        // for last item
        contacts.get(i).setType(2);
        // The loop leaves i at size - 1, so the final contact is added here. With one contact the
        // loop never runs and i is 0.
        contactItems.add(contacts.get(i));
        return contactItems;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!permissionRequested) {
            populateList();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Before the fragment is resumed, onResume handles the load instead.
            if (isResumed()) {
                populateList();
            }
        }
    }

    /**
     * Returns true below Android M. From Android O both READ_CONTACTS and WRITE_CONTACTS are
     * needed, while M through N check only WRITE_CONTACTS. A missing grant starts a request with
     * code 14, sets permissionRequested and returns false.
     */
    public boolean checkContactPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                        && getActivity().checkSelfPermission(Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                } else {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                            14);
                    permissionRequested = true;
                    return false;
                }
            } else {
                if (getActivity().checkSelfPermission(Manifest.permission.WRITE_CONTACTS)
                        == PackageManager.PERMISSION_GRANTED) {
                    return true;
                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_CONTACTS},
                            14);
                    permissionRequested = true;
                    return false;
                }
            }
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 14:
                // The pre-O request yields one result and the O request yields two. Every
                // requested permission must be granted for the list to load.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    populateList();
                } else if (grantResults.length == 2
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    populateList();
                } else {
                    Toast.makeText(getActivity(), R.string.permission_failed_contact,
                            Toast.LENGTH_LONG).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
