/*
 * Reads audio and contact data through the Android content resolver and launches the intents and
 * dialogs the app uses for store, sharing, feedback and settings actions. getSongs and searchSongs
 * turn media store cursor rows into MediaItem objects. searchSongs builds a parameterised LIKE
 * filter and runs it through the two private query helpers against external storage and then
 * internal storage. getContactsWithRingtones pairs each named contact with the title of its custom
 * ringtone. The remaining static methods each build one intent, dialog or media store update, or
 * format a byte count, and none keeps state between calls.
 */
package com.dalravik.ringtone.makertool.helper;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;
import android.widget.Toast;

import com.dalravik.ringtone.makertool.R;
import com.dalravik.ringtone.makertool.audio.AudioFormats;
import com.dalravik.ringtone.makertool.model.ContactItem;
import com.dalravik.ringtone.makertool.model.MediaItem;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Media library operations helper class
 */
public class MediaHelper {
    private static final String TAG = "MediaHelper";


    /**
     * Projection for internal-storage searches: the ten audio columns plus a quoted copy of the
     * internal collection URI as the last entry; externalColumns is the same list with the
     * external URI.
     */
    private static final String[] internalColumns = new String[]{
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.IS_RINGTONE,
            MediaStore.Audio.Media.IS_ALARM,
            MediaStore.Audio.Media.IS_NOTIFICATION,
            MediaStore.Audio.Media.IS_MUSIC,
            MediaStore.Audio.Media.DURATION,
            "\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "\"",
    };

    private static final String[] externalColumns = new String[]{
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.IS_RINGTONE,
            MediaStore.Audio.Media.IS_ALARM,
            MediaStore.Audio.Media.IS_NOTIFICATION,
            MediaStore.Audio.Media.IS_MUSIC,
            MediaStore.Audio.Media.DURATION,
            "\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\"",
    };

    /**
     * Get all music songs files from external storage
     *
     * @param context - context source
     * @return list of {@link MediaItem} found on external source
     */
    public static ArrayList<MediaItem> getSongs(Context context) {
        ContentResolver cr = context.getContentResolver();
        ArrayList<MediaItem> mediaItemList = new ArrayList<>();
        long id, duration;
        String title, artist, album, data;
        boolean isMusic;

        // A null projection returns every column; only rows flagged as music are kept, sorted by
        // title ascending.
        Cursor mCursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                "is_music!= 0", null, MediaStore.MediaColumns.TITLE + " ASC");

        // A null or empty cursor leaves the list empty, so callers get an empty list rather than
        // null.
        if (mCursor != null && mCursor.getCount() > 0) {
            while (mCursor.moveToNext()) {
                id = mCursor.getLong(mCursor.getColumnIndex(MediaStore.MediaColumns._ID));
                title = mCursor.getString(mCursor.getColumnIndex(MediaStore.MediaColumns.TITLE));
                artist = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
                data = mCursor.getString(mCursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                duration = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
                album = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
                isMusic = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC)) != 0;

                mediaItemList.add(new MediaItem(title, album, artist, data, id, duration, isMusic));
            }
        }
        // The cursor is closed on both the empty and the filled path, after its rows have been
        // copied into MediaItem objects.
        if (mCursor != null)
            mCursor.close();

        return mediaItemList;
    }

    /**
     * Search all internal and external storage audio files with a given <code>query</code> string
     *
     * @param context - context source
     * @param query   - title, artist or album search criteria
     * @return list of {@link MediaItem}
     */
    public static ArrayList<MediaItem> searchSongs(Context context, String query) {
        ArrayList<String> selectParameters = new ArrayList<>();
        ArrayList<MediaItem> mediaItemList = new ArrayList<>();

        long id, duration;
        String title, artist, album, data;
        boolean isMusic;

        // Only files with a supported extension
        StringBuilder selection = new StringBuilder("(");
        // Builds one OR clause per supported extension, each with its own ? placeholder, and adds
        // the matching "%.ext" argument in the same order, because arguments bind to placeholders
        // by position. With two extensions the clause reads ((_data LIKE ?) OR (_data LIKE ?)).
        for (String fileExtension : AudioFormats.getSupportedExtensions()) {
            selectParameters.add("%." + fileExtension);
            // The opening "(" alone has length 1, so a longer builder means a clause is already
            // present and needs an OR before the next one.
            if (selection.length() > 1)
                selection.append(" OR ");
            selection.append("(").append(MediaStore.Audio.Media.DATA).append(" LIKE ").append("?").append(")");
        }
        selection.append(")");
        // Excludes paths containing the scratch folder given in the argument added next, which
        // follows the extension arguments to keep the positional order.
        selection.append(" AND (").append(MediaStore.Audio.Media.DATA).append(" NOT LIKE ").append("?").append(")");
        selectParameters.add("%espeak-data/scratch%");
        // A null or empty query skips the text filter, so every file with a supported extension is
        // returned. The query is wrapped in % wildcards, and any % or _ it contains also acts as a
        // LIKE wildcard.
        if (query != null && query.length() > 0) {
            String keyword = "%" + query + "%";
            selection.append(" AND (");
            selection.append("(").append(MediaStore.Audio.Media.TITLE).append(" LIKE ").append("?").append(")");
            selection.append(" OR ");
            selection.append("(").append(MediaStore.Audio.Media.ARTIST).append(" LIKE ").append("?").append(")");
            selection.append(" OR ");
            selection.append("(").append(MediaStore.Audio.Media.ALBUM).append(" LIKE ").append("?").append(")");
            selection.append(")");

            // add wildcard filter
            selectParameters.add(keyword);
            // The same keyword fills the title, artist and album placeholders; it is added three
            // times to match the three ? marks in that order.
            selectParameters.add(keyword);
            selectParameters.add(keyword);
        }

        // For a query of "rock" and two extensions, the arguments are "%.ext1", "%.ext2", the
        // scratch pattern, then "%rock%" three times: six values for six placeholders.
        String[] selectionParameters = selectParameters.toArray(new String[selectParameters.size()]);

        // Both collections are queried with the same filter and arguments, and both cursors are
        // opened before either is read.
        Cursor externalCursor = queryExternalAudio(context, selection.toString(), selectionParameters);
        Cursor internalCursor = queryInternalAudio(context, selection.toString(), selectionParameters);

        // External matches are added first, then internal ones. Each cursor is sorted by title
        // key, but the combined list is not re-sorted, so the title order starts again where the
        // internal part begins.
        if (externalCursor != null && externalCursor.getCount() > 0) {
            while (externalCursor.moveToNext()) {
                title = externalCursor.getString(externalCursor.getColumnIndex(MediaStore.MediaColumns.TITLE));
                artist = externalCursor.getString(externalCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
                data = externalCursor.getString(externalCursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                album = externalCursor.getString(externalCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
                id = externalCursor.getLong(externalCursor.getColumnIndex(MediaStore.MediaColumns._ID));
                duration = externalCursor.getLong(externalCursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
                isMusic = externalCursor.getInt(externalCursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC)) != 0;

                mediaItemList.add(new MediaItem(title, album, artist, data, id, duration, isMusic));
            }
        }
        if (externalCursor != null)
            externalCursor.close();


        if (internalCursor != null && internalCursor.getCount() > 0) {
            while (internalCursor.moveToNext()) {
                title = internalCursor.getString(internalCursor.getColumnIndex(MediaStore.MediaColumns.TITLE));
                artist = internalCursor.getString(internalCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
                data = internalCursor.getString(internalCursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                album = internalCursor.getString(internalCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
                id = internalCursor.getLong(internalCursor.getColumnIndex(MediaStore.MediaColumns._ID));
                duration = internalCursor.getLong(internalCursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
                isMusic = internalCursor.getInt(internalCursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC)) != 0;

                mediaItemList.add(new MediaItem(title, album, artist, data, id, duration, isMusic));
            }
        }
        // The internal cursor is closed whether or not it had rows, just like the external one
        // above.
        if (internalCursor != null)
            internalCursor.close();

        return mediaItemList;
    }

    /**
     * Search internal audio media resources with a give <code>selection</code> filter
     *
     * @param context    - context source
     * @param selection  - media storage query filter
     * @param parameters - optional query parameters for <code>selection</code>
     * @return cursor to the on-board (internal) storage items
     */
    private static Cursor queryInternalAudio(Context context, String selection, String[] parameters) {

        ContentResolver resolver = context.getContentResolver();
        // Rows are sorted by TITLE_KEY, the media store's normalised sort key for titles, rather
        // than by the raw title text.
        return resolver.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, internalColumns, selection, parameters,
                MediaStore.Audio.Media.TITLE_KEY);
    }


    /**
     * Search external audio media resources with a give <code>selection</code> filter
     *
     * @param context    - context source
     * @param selection  - media storage query filter
     * @param parameters - optional query parameters for <code>selection</code>
     * @return cursor to the external storage items
     */
    private static Cursor queryExternalAudio(Context context, String selection, String[] parameters) {

        ContentResolver resolver = context.getContentResolver();
        // Identical to the internal query except for the collection URI and its matching
        // projection.
        return resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, externalColumns, selection, parameters,
                MediaStore.Audio.Media.TITLE_KEY);
    }

    /**
     * Get a list of named contacts with their custom ringtones
     *
     * @param context - context source
     * @return list of {@link ContactItem}
     */
    public static ArrayList<ContactItem> getContactsWithRingtones(Context context) {
        ArrayList<ContactItem> items = new ArrayList<>();
        String name, ringtoneName, customRingtone;
        long id;
        ContentResolver cr = context.getContentResolver();
        // Contacts without a display name are skipped, and the rest are ordered by name, ignoring
        // case.
        String selection = ContactsContract.Contacts.DISPLAY_NAME + " IS NOT NULL";
        Cursor mCursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, selection, null,
                ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE ASC");

        if (mCursor != null && mCursor.getCount() > 0) {
            while (mCursor.moveToNext()) {

                id = mCursor.getLong(mCursor.getColumnIndex(ContactsContract.Contacts._ID));
                name = mCursor.getString(mCursor.getColumnIndex(
                        ContactsContract.Contacts.DISPLAY_NAME));

                customRingtone = mCursor.getString(mCursor.getColumnIndex(
                        ContactsContract.Contacts.CUSTOM_RINGTONE));
                Ringtone ringtone;
                ringtoneName = "";
                // A contact with no custom ringtone keeps a null URI and an empty title; one whose
                // URI RingtoneManager cannot turn into a Ringtone also keeps the empty title.
                if (customRingtone != null){
                    ringtone = RingtoneManager.getRingtone(context, Uri.parse(customRingtone));
                    if (ringtone != null)
                        ringtoneName = ringtone.getTitle(context);
                }


                items.add(new ContactItem(name, id, customRingtone, ringtoneName));

            }
        }

        if (mCursor != null)
            mCursor.close();

        return items;
    }

    /**
     * Shares a text message followed by a space and the store's web link through ACTION_SEND; the
     * amazon_console boolean resource, also used by the rating dialog, picks which store link is
     * appended.
     */
    public static void shareApp(Context context){
        Intent share = new Intent();
        share.setAction(android.content.Intent.ACTION_SEND);
        Log.d(TAG, "shareApp: bool " + context.getResources().getBoolean(R.bool.amazon_console));
        if (context.getResources().getBoolean(R.bool.amazon_console)){
            share.putExtra(android.content.Intent.EXTRA_TEXT, context.getString(R.string.share_app_msg) + " http://www.amazon.com/gp/mas/dl/android?p=com.dalravik.ringtone.makertool");

        }else {
            share.putExtra(android.content.Intent.EXTRA_TEXT, context.getString(R.string.share_app_msg) + " https://play.google.com/store/apps/details?id=com.dalravik.ringtone.makertool");
        }
        share.setType("text/plain");
        // The intent is started directly, without a chooser, so the system's own resolution picks
        // the target app.
        context.startActivity(share);
    }

    /**
     * Opens the store's listing of more apps from the publisher, choosing the store by the same
     * boolean resource. Each branch first tries the store app's URI scheme and falls back to a web
     * URL when no activity can handle it.
     */
    public static void openMoreApps(Context context){
        if (context.getResources().getBoolean(R.bool.amazon_console)) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("amzn://apps/android?p=com.dalravik.ringtone.makertool&showAll=1")));
            } catch (android.content.ActivityNotFoundException anfe) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.dalravik.ringtone.makertool&showAll=1")));
            }
        } else {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://search?q=pub:ExampleStudio")));
            } catch (android.content.ActivityNotFoundException anfe) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/search?q=pub:ExampleStudio")));
            }
        }
    }

    /**
     * Returns without doing anything when the item has no file path, since there is nothing to
     * attach.
     */
    public static void shareSound(Context context, MediaItem mediaItem){
        if (mediaItem.getPath() == null)
            return;
        // a single stream is shared, so ACTION_SEND
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("audio/*");
        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+mediaItem.getPath()));
        context.startActivity(Intent.createChooser(sendIntent, context
                .getString(R.string.share_sound_file)));
    }

    /**
     * Opens an email chooser addressed to the support address or addresses in a string resource,
     * with device details from DeviceInfo at the bottom of the body.
     */
    public static void sendFeedbackEmail(Context context){
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        String subject;
        String body = DeviceInfo.getDeviceInfo(context);

        String emailto = context.getString(R.string.mail_support);
        // Splitting on ", " lets the resource list several recipients, and EXTRA_EMAIL takes them
        // as a String array.
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailto
                .split(", "));
        subject = context.getString(R.string.mail_subject);

        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        // Two blank lines and then a "--" separator leave room for the user's own message above
        // the device details.
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\n\n--\n" + body);

        // message/rfc822 is the email MIME type, so the chooser offers apps that handle mail.
        emailIntent.setType("message/rfc822");
        context.startActivity(Intent.createChooser(emailIntent, context
                .getString(R.string.send_email_title)));
    }

    /**
     * Check whether the app may write system settings; if not, show a dialog leading to that setting
     *
     * @param context - context source
     * @return true if system settings can be written
     */
    public static boolean checkWriteSettingsPermission(final Context context) {
        // Android M Permission check
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android M on, writing system settings needs a grant from a settings screen;
            // below M the method returns true without checking. When the grant is missing, the
            // dialog is shown and false is returned at once. Callers therefore cannot wait on the
            // user's choice and must call again later to see whether access was granted.
            if (!Settings.System.canWrite(context)) {
                // The context is wrapped with the AppCompat alert dialog theme, so the dialog gets
                // that style even if the context's own theme differs.
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        new ContextThemeWrapper(context, R.style.Theme_AppCompat_Light_Dialog_Alert));
                builder.setTitle(R.string.dialog_permission_ringtone);
                builder.setMessage(R.string.dialog_permission_ringtone_msg);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package: URI opens the write-settings page for this app only.
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not
                        // an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
                // Cancel only closes the dialog; by then the method has already returned false.
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.create().show();
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Rename the audio title in the media database
     */
    public static void renameSound(Context context, MediaItem mediaItem, String title) {
        // rename the title on media database
        ContentResolver contentResolver = context.getContentResolver();
        // Only the TITLE column of the row with the item's id in the external collection is
        // changed; the DATA path is not touched.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, title);
        String where = MediaStore.Audio.Media._ID + " =? ";
        // The item's id is passed as a bound argument for the ? in the where clause.
        String[] whereArgs = new String[]{Long.toString(mediaItem.getId())};
        contentResolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, where, whereArgs);

        Toast.makeText(context, R.string.alert_title_success, Toast.LENGTH_SHORT).show();
    }

    /**
     * Format a given <code>size</code> to KB, MB or GB
     *
     * @param size - file size in bytes
     * @return file size in KB, MB or GB.
     */
    public static String formatFileSize(Long size) {
        // Sizes are scaled by powers of 1024 and printed with two decimals, using the default
        // locale's decimal separator. Example: 1,572,864 bytes is at least 1024 × 1024 but under
        // 1024³, so it gives 1,572,864 / 1,048,576 = "1.50 MB"; 512 bytes gives "0.50 KB".
        DecimalFormat df = new DecimalFormat("0.00");
        float sizeKb = 1024.0f;
        float sizeMb = sizeKb * sizeKb;
        float sizeGb = sizeMb * sizeKb;

        if (size < sizeMb)
            return df.format(size / sizeKb) + " KB";
        else if (size < sizeGb)
            return df.format(size / sizeMb) + " MB";
        else if (size < sizeGb * sizeKb)
            return df.format(size / sizeGb) + " GB";

        // Sizes of 1024⁴ bytes or more fail all three tests and return an empty string.
        return "";
    }
}
