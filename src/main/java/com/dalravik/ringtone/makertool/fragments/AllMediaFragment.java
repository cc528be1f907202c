/*
 * Shows the device's songs from MediaHelper.getSongs in a RecyclerView, and builds the list and
 * its MediaAdapter only once per instance. populateList makes each load attempt, and it is called
 * from onResume while the shared permissionRequested flag is false, and from setUserVisibleHint
 * when the fragment becomes visible while resumed. When storage permission is missing,
 * populateList asks for it with request code 12. onRequestPermissionsResult retries the load on a
 * grant or shows a toast on a denial. refreshAdapter hands the adapter's selection back to it.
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
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalravik.ringtone.makertool.R;
import com.dalravik.ringtone.makertool.adapter.MediaAdapter;
import com.dalravik.ringtone.makertool.helper.MediaHelper;
import com.dalravik.ringtone.makertool.model.MediaItem;

import java.util.ArrayList;

public class AllMediaFragment extends Fragment {
    /**
     * Shared by every instance because it is static. Once true, set here or by FileBrowserFragment
     * after a storage grant, onResume() stops calling populateList, and loading relies on
     * setUserVisibleHint(true) or the permission result.
     */
    public static boolean permissionRequested;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    /**
     * Stays null until populateList succeeds, so the getters return null before the first load.
     */
    private ArrayList<MediaItem> mediaItems;
    private MediaAdapter mediaAdapter;
    private static final String logTag = "AllMediaFragment";

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public ArrayList<MediaItem> getMediaItems() {
        return mediaItems;
    }

    public MediaAdapter getMediaAdapter() {
        return mediaAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.media_screen, container, false);
        ButterKnife.bind(this, view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Before the fragment is resumed, onResume handles the load instead, subject to
            // permissionRequested.
            if (isResumed()) {
                populateList();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!permissionRequested) {
            populateList();
        }
    }

    private void populateList() {
        // Returns early once detached, because both the permission check and the media query need
        // the activity.
        if (getActivity() == null || !isAdded()) {
            return;
        }

        // The null-adapter test keeps the load to a single run, so later resumes or visibility
        // changes keep the existing list and its selection. checkStoragePermission runs first and
        // may start a permission request as a side effect.
        if (checkStoragePermission() && mediaAdapter == null) {
            mediaItems = MediaHelper.getSongs(getActivity());
            mediaAdapter = new MediaAdapter(getActivity(), mediaItems, true);
            recyclerView.setAdapter(mediaAdapter);
        }
    }

    /**
     * Returns true below Android M, where storage access comes with the install. From M on, a
     * missing grant starts a request with code 12, which must match the case in
     * onRequestPermissionsResult. It then sets the shared permissionRequested flag and returns
     * false.
     */
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        12);
                permissionRequested = true;
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 12:
                // An empty grantResults array falls through to the toast branch.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    populateList();
                } else {
                    Toast.makeText(getActivity(), R.string.permission_failed_storage,
                            Toast.LENGTH_LONG).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Passes the adapter's selected position back to deselectPosition, and does nothing before the
     * list is loaded.
     */
    public void refreshAdapter() {
        if (mediaAdapter != null) {
            int index = mediaAdapter.getSelectedPosition();
            mediaAdapter.deselectPosition(index);
        }
    }
}
