/*
 * Browses folders one level at a time, listing only directories and files whose paths match .mp3
 * entries in the device's MediaStore audio index. loadDirectory rebuilds the list for a path: it
 * collects the indexed paths, keeps only matching entries, labels folders with a count, sorts
 * folders first and attaches a new FileAdapter. openItem and navigateUp move the static
 * currentPath, so the position carries over to new instances. A storage grant in
 * onRequestPermissionsResult builds the list and sets both media fragments' flags.
 */
package com.dalravik.ringtone.makertool.fragments;

import android.Manifest;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dalravik.ringtone.makertool.R;
import com.dalravik.ringtone.makertool.adapter.FileAdapter;
import com.dalravik.ringtone.makertool.model.FileItem;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FileBrowserFragment extends Fragment {
    /**
     * Replaced with a new FileAdapter on every directory load.
     */
    public FileAdapter adapter;
    private ArrayList<FileItem> fileItems;
    private ArrayList<String> mediaPaths;
    private RecyclerView recyclerView;
    /**
     * The name-suffix match is case-sensitive, so a file ending in .MP3 is not listed.
     */
    FileFilter fileFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return file.isDirectory() || file.getName().endsWith(".mp3");
        }
    };
    /**
     * Static, so all instances share it and it survives view recreation. It is set to "/" on the
     * first onCreateView.
     */
    public static String currentPath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.media_screen, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);

        if (currentPath == null) {
            currentPath = "/";
        }
        // Without the grant the list stays empty until onRequestPermissionsResult calls
        // setupRecyclerView.
        if (checkStoragePermission()) {
            setupRecyclerView();
        }
        return view;
    }

    /**
     * Loads currentPath into the recycler view, then fixes its size and gives it a vertical linear
     * layout manager.
     */
    private void setupRecyclerView() {
        loadDirectory(currentPath, null);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Returns true below Android M. From M on, a missing grant starts a request with code 12,
     * which onRequestPermissionsResult handles, and returns false. Unlike the media fragments, it
     * sets no flag here.
     */
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        12);
                return false;
            }
        } else {
            return true;
        }
    }

    private void loadDirectory(String path, Parcelable recyclerViewState) {

        // Both lists are replaced before loadMediaPaths runs, because it appends to mediaPaths and
        // skips paths already present.
        fileItems = new ArrayList<>();
        mediaPaths = new ArrayList<>();

        loadMediaPaths();

        File dir = new File(path);
        ArrayList<File> canonicalFiles = new ArrayList<>();

        // accept only directories and mp3 files
        final File[] files = dir.listFiles(fileFilter);

        // listFiles returns null when path is not a readable directory, which leaves the list
        // empty.
        if (files != null) {

            for (int i = 0; i < files.length; i++) {
                for (int j = 0; j < mediaPaths.size(); j++) {
                    // A file or folder is kept when its absolute path appears anywhere inside an
                    // indexed media path, so /sdcard/Music matches /sdcard/Music/a.mp3. The
                    // canonicalFiles check stops repeats when several media paths match.
                    if (mediaPaths.get(j).contains(files[i].getAbsolutePath()) &&
                            !canonicalFiles.contains(files[i])) {
                        canonicalFiles.add(files[i]);
                    }
                }
            }
        }

        if (canonicalFiles != null) {

            for (int i = 0; i < canonicalFiles.size(); i++) {

                File temp = canonicalFiles.get(i);

                if (temp.isHidden()) {
                    // Don't show hidden files/folder.
                    continue;
                }

                if (!temp.canRead()) {
                    // An OS level file access check.
                    // If can't read, don't show.
                    continue;
                }

                if (temp.isDirectory()) {
                    FileItem item = new FileItem();
                    item.setPath(temp.getAbsolutePath());
                    item.setName(temp.getName());

                    File[] fileArray = temp.listFiles();

                    int totalItemInDir = 0;

                    for (int j = 0; j < mediaPaths.size(); j++) {
                        // Counts indexed files anywhere below the folder, nested ones included.
                        // For /sdcard with /sdcard/b.mp3 and /sdcard/Music/a.mp3 the count is 2.
                        // Folders with a count of 0 are left out of the list.
                        if (mediaPaths.get(j).contains(temp.getAbsolutePath() + "/")) {
                            totalItemInDir++;
                        }
                    }

                    if (totalItemInDir != 0) {

                        // The label is the count as text, such as "2", and is set only when the
                        // folder can be listed.
                        if (fileArray != null) {
                            item.setDirectory(true);
                            if (totalItemInDir == 1) {
                                item.setLabel(totalItemInDir + "");
                            } else {
                                item.setLabel(totalItemInDir + "");
                            }
                        }

                        fileItems.add(item);
                    }
                } else {
                    FileItem item = new FileItem();

                    // A file whose canonical path can't be resolved is dropped from the list.
                    try {
                        item.setPath(temp.getCanonicalPath());
                    } catch (IOException e) {
                        continue;
                    }

                    item.setName(temp.getName());

                    String path1 = "";

                    try {
                        path1 = temp.getCanonicalPath();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Every branch below marks the item as a file with an empty label, whatever
                    // its extension.
                    if (getFileExtension(path1).equalsIgnoreCase("mp3") ||
                            getFileExtension(path1).equalsIgnoreCase("3gp") ||
                            getFileExtension(path1).equalsIgnoreCase("mp4") ||
                            getFileExtension(path1).equalsIgnoreCase("m4a") ||
                            getFileExtension(path1).equalsIgnoreCase("aac") ||
                            getFileExtension(path1).equalsIgnoreCase("ts") ||
                            getFileExtension(path1).equalsIgnoreCase("flac") ||
                            getFileExtension(path1).equalsIgnoreCase("mid") ||
                            getFileExtension(path1).equalsIgnoreCase("xmf") ||
                            getFileExtension(path1).equalsIgnoreCase("mxmf") ||
                            getFileExtension(path1).equalsIgnoreCase("midi") ||
                            getFileExtension(path1).equalsIgnoreCase("rtttl") ||
                            getFileExtension(path1).equalsIgnoreCase("rtx") ||
                            getFileExtension(path1).equalsIgnoreCase("ota") ||
                            getFileExtension(path1).equalsIgnoreCase("imy") ||
                            getFileExtension(path1).equalsIgnoreCase("ogg") ||
                            getFileExtension(path1).equalsIgnoreCase("mkv") ||
                            getFileExtension(path1).equalsIgnoreCase("wav")) {
                        item.setDirectory(false);
                        item.setLabel("");
                    } else if (getFileExtension(path1).equalsIgnoreCase("jpg") ||
                            getFileExtension(path1).equalsIgnoreCase("gif") ||
                            getFileExtension(path1).equalsIgnoreCase("png") ||
                            getFileExtension(path1).equalsIgnoreCase("bmp") ||
                            getFileExtension(path1).equalsIgnoreCase("webp")) {
                        item.setDirectory(false);
                        item.setLabel("");
                    } else if (getFileExtension(path1).equalsIgnoreCase("3gp") ||
                            getFileExtension(path1).equalsIgnoreCase("mp4") ||
                            getFileExtension(path1).equalsIgnoreCase("3gp") ||
                            getFileExtension(path1).equalsIgnoreCase("ts") ||
                            getFileExtension(path1).equalsIgnoreCase("webm") ||
                            getFileExtension(path1).equalsIgnoreCase("mkv")) {
                        item.setDirectory(false);
                        item.setLabel("");
                    } else {
                        item.setDirectory(false);
                        item.setLabel("");
                    }
                    fileItems.add(item);
                }
            }
        }

        // sort by name
        Collections.sort(fileItems, new Comparator<FileItem>() {
            @Override
            public int compare(FileItem o1, FileItem o2) {

                return compareByName(o1, o2);
            }

            public int compareByName(FileItem a, FileItem b) {
                // String.compareTo orders by char code, so upper-case names come before lower-case
                // ones.
                return a.getName().compareTo(b.getName());
            }
        });

        // sort by directory
        Collections.sort(fileItems, new Comparator<FileItem>() {
            // Collections.sort is stable, so this second pass moves folders ahead of files while
            // keeping the name order from the first pass within each group. For example, [b.mp3,
            // Alpha, a.mp3, Zed] with Alpha and Zed as folders becomes [Alpha, Zed, a.mp3, b.mp3].
            @Override
            public int compare(FileItem o1, FileItem o2) {

                return compareByKind(o1, o2);
            }

            public int compareByKind(FileItem a, FileItem b) {

                if (a.isDirectory() == b.isDirectory()) {
                    // a and b either both are directories or not. Keep in previous sort order
                    return 0;
                }

                if (a.isDirectory() && !b.isDirectory()) {
                    // a is directory but b is not. a before b
                    return -1;
                }

                // a is not directory but b is. b before a
                return 1;
            }
        });


        adapter = new FileAdapter(getActivity(), fileItems);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns true only when already at "/", leaving the back action to the caller. Otherwise it
     * moves currentPath to the canonical parent, reloads it and returns false.
     */
    public boolean navigateUp() {
        if (currentPath.equals("/")) {
            return true;
        } else {
            File f = new File(currentPath);
            // go up
            String path = "";
            // On any exception path stays the empty string, and that value is both stored and
            // loaded.
            try {
                path = f.getParentFile().getCanonicalPath();
            } catch (Exception e) {
                e.printStackTrace();
            }
            currentPath = path;
            loadDirectory(path, null);
            return false;
        }
    }

    /**
     * Opening a folder makes it currentPath and reloads the list, while a file changes nothing
     * here. position indexes fileItems, which is the list the current adapter was built from.
     */
    public void openItem(int position) {

        // Get the path of clicked item.
        final String path = fileItems.get(position).getPath();

        // If it's a directory, go inside.
        if (fileItems.get(position).isDirectory()) {
            currentPath = path;
            loadDirectory(path, null);
        }
    }

    /**
     * Queries the external MediaStore files table for audio entries ordered by title, and appends
     * each distinct path ending in .mp3 to mediaPaths. mediaPaths must already be non-null, as
     * loadDirectory ensures. The cursor is closed after reading.
     */
    public void loadMediaPaths() {

        ContentResolver contentResolver = getActivity().getContentResolver();
        Uri songUri = MediaStore.Files.getContentUri("external");
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
        Cursor cursor = contentResolver.query(songUri, null, selection, null, "title");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    if (path != null && path.endsWith(".mp3")) {
                        if (!mediaPaths.contains(path)) {
                            mediaPaths.add(path);
                        }
                    }
                }
            }
            cursor.close();
        }
    }

    /**
     * Returns the text after the last dot: "/music/a.b.mp3" gives "mp3", and a path with no dot
     * comes back whole.
     */
    public String getFileExtension(String path) {

        String[] splits = path.split("\\.");
        return splits[splits.length - 1];
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Matches the code 12 that checkStoragePermission sends. An empty result array counts
            // as a denial.
            case 12:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setupRecyclerView();
                    // Marks the storage request as done for both media fragments, so their onResume() no
                    // longer calls populateList.
                    AllMediaFragment.permissionRequested = true;
                    SavedMediaFragment.permissionRequested = true;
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
