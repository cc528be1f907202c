/*
 * Shows the songs that MediaHelper.searchSongs finds for the R.string.artist_name text, in a
 * RecyclerView whose MediaAdapter gets false where AllMediaFragment passes true. populateList runs
 * from onResume while the shared static flag is false, and from setUserVisibleHint once the
 * fragment is visible and resumed. It builds the list once and asks for storage permission with
 * code 12 when it is missing. The result handler then loads the list or shows a toast.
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

public class SavedMediaFragment extends Fragment {
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    /**
     * Static and shared, like AllMediaFragment.permissionRequested. FileBrowserFragment also sets
     * it after a storage grant, after which onResume() stops calling populateList.
     */
    public static boolean permissionRequested;
    private ArrayList<MediaItem> mediaItems;
    /**
     * Stays null until populateList succeeds, and that null test is what keeps the load to a
     * single run.
     */
    private MediaAdapter mediaAdapter;
    private static final String logTag = "SavedMediaFragment";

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

    private void populateList() {
        // Returns early once detached, since both the query and the permission check need the
        // activity.
        if (getActivity() == null || !isAdded()) {
            return;
        }

        if (checkStoragePermission() && mediaAdapter == null) {
            // The search text comes from resources, so it follows the app's current locale.
            mediaItems = MediaHelper.searchSongs(getActivity(), getString(R.string.artist_name));
            mediaAdapter = new MediaAdapter(getActivity(), mediaItems, false);
            recyclerView.setAdapter(mediaAdapter);
        }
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
     * Returns true below Android M. From M on, a missing grant starts a request with code 12, sets
     * the static permissionRequested flag and returns false.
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
                // An empty grantResults array takes the toast branch.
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
}
