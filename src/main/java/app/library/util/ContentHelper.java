/*
 * Helpers the screens share for network checks, tap forwarding, duration text, reading device
 * music through MediaStore, and window and banner setup. querySongs turns each MediaStore row into
 * a Song the same way server songs are shaped, so device and server songs can share lists and the
 * player.
 */
package app.library.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.Elrizo.Frees.Notnet.CountryMusic.R;

import java.util.ArrayList;
import java.util.Locale;

import app.library.listener.AlbumClickListener;
import app.library.model.Song;

/**
 * What the screens share: the network check, taps handed to the screen's listener, the device's
 * songs, and the window and banner set-up.
 */
public class ContentHelper {

    /**
     * This is the base content URI for album art, and getAlbumArtUri appends an album id to it.
     */
    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

    private final Context context;
    private final AlbumClickListener listener;

    public ContentHelper(Context context) {
        // Without a listener, handleClick does nothing.
        this(context, null);
    }

    public ContentHelper(Context context, AlbumClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network, info is null and the result is false.
        return info != null && info.isConnected();
    }

    public void handleClick(int position, String type) {
        if (listener != null) {
            listener.onClick(position, type);
        }
    }

    /** Milliseconds as m:ss, e.g. 185000 gives "3:05". */
    public String formatDuration(long millis) {
        // Minutes are not wrapped into hours, so 3725000 gives "62:05".
        long seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public Uri getAlbumArtUri(long albumId) {
        return ContentUris.withAppendedId(ALBUM_ART, albumId);
    }

    /** Fills ApiConstants.songs with every song on the device, by title. */
    public void loadSongs() {
        // This appends to what ApiConstants.songs already holds and does not replace it.
        ApiConstants.songs.addAll(querySongs(null, null));
    }

    /** The device's music matching selection (values as args), by title. */
    public ArrayList<Song> querySongs(String selection, String[] args) {
        ArrayList<Song> list = new ArrayList<>();
        // The IS_MUSIC filter is always applied, and a caller's selection is joined to it with
        // AND, e.g. "album_id=?" becomes "album_id=? AND is_music != 0".
        String music = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                selection == null ? music : selection + " AND " + music, args, MediaStore.Audio.Media.TITLE + " ASC");
        // When the resolver returns no cursor, the result is an empty list, not null.
        if (cursor == null) {
            return list;
        }
        while (cursor.moveToNext()) {
            // The MediaStore row id, as a string, becomes the song id that FavoritesStore keys on.
            String id = String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)));
            String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
            String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            long albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
            long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
            // Android 10 and later load the art URI itself, older versions resolve the album id
            String image = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? getAlbumArtUri(albumId).toString() : String.valueOf(albumId);
            // The description is built from localized labels joined with a "</br>" tag.
            String info = context.getString(R.string.title) + " - " + title + "</br>"
                    + context.getString(R.string.artist) + " - " + artist;
            // Category id and name are empty strings, both image slots get the same value, and the
            // last four counts are "0", matching server songs.
            list.add(new Song(id, "", "", artist, path, image, image, title,
                    formatDuration(duration), info, "0", "0", "0", "0"));
        }
        cursor.close();
        return list;
    }

    public void styleWindow(Window window) {
        // This flag has to be set for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
    }

    public void adjustWindow(Window window) {
        // When the soft keyboard opens, the window pans instead of resizing.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /** Ads are not served here: the banner slot shows a plain stand-in. */
    public void showBannerAd(LinearLayout container) {
        TextView banner = new TextView(context);
        banner.setText(R.string.ad_stand_in);
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(ContextCompat.getColor(context, R.color.white));
        banner.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        // Clearing the container first means repeated calls leave only one banner view in it.
        container.removeAllViews();
        // The height is 50dp in pixels, so a density of 2.0 gives 100 px.
        container.addView(banner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (50 * context.getResources().getDisplayMetrics().density)));
    }
}
