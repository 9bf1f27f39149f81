/*
 * Checks the Device Songs screen against a MediaStore replaced by an in-memory SQLite provider
 * holding four audio rows. Each test installs a fresh provider first, then opens the screen from
 * MainActivity's drawer. It expects only music files below the Music folder, sorted by file name,
 * and a closed query cursor. A tap must start PlayerService with an offline queue built from those
 * files. rows lays the whole window out at a fixed size, so each row has a view holder whose text
 * can be read.
 */
package app.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Elrizo.Frees.Notnet.CountryMusic.AppTest;
import com.Elrizo.Frees.Notnet.CountryMusic.MainActivity;
import com.Elrizo.Frees.Notnet.CountryMusic.PlayerService;
import com.Elrizo.Frees.Notnet.CountryMusic.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.library.util.ApiConstants;

/** The drawer's Device Songs lists the music under the Music folder; a tap plays the file. */
public class DeviceSongsFragmentTest extends AppTest {

    /**
     * MediaStore's audio, albums and artists tables in an in-memory database, queried with the
     * selection, arguments and order the app passes. Four files: b.mp3 and sub/a.mp3 under the
     * Music folder, c.mp3 in a sibling folder "Music2", r.ogg a ringtone (not music).
     */
    public static class Media extends ContentProvider {
        /**
         * Static, so the test can build the expected file paths without holding the provider
         * instance.
         */
        static String music;
        /** The last cursor handed out; with denied set, a query gets none, as without storage access. */
        static Cursor last;
        /**
         * install resets this to false, so a query denied in one test cannot carry into the next.
         */
        public static boolean denied;
        SQLiteDatabase db;

        public static void install() {
            denied = false;
            Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        }

        @Override
        public boolean onCreate() {
            // Every row's _data path is built from this directory.
            music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath();
            // A null path gives an in-memory database, so each installed provider starts from
            // these rows alone.
            db = SQLiteDatabase.create(null);
            // The table name matches the last path segment of the audio media URI, which query
            // uses as the table.
            db.execSQL("CREATE TABLE media (_id INTEGER, title, _display_name, artist, _data,"
                    + " album_id INTEGER, artist_id INTEGER, duration INTEGER, is_music INTEGER)");
            db.execSQL("CREATE TABLE albums (_id, album, artist, album_art, numsongs)");
            db.execSQL("CREATE TABLE artists (_id, artist)");
            // The c.mp3 path begins with the Music path as a string, so only a match on the folder
            // plus "/" leaves it out. r.ogg has is_music 0. Duration 185000 ms is 185 s, or 3 min
            // 5 s, which the test expects shown as "3:05".
            db.execSQL("INSERT INTO media VALUES (1, 'Beta', 'b.mp3', 'Ann', ?, 10, 100, 185000, 1),"
                    + " (2, 'Alpha', 'a.mp3', 'Bob', ?, 11, 101, 60000, 1),"
                    + " (3, 'Gamma', 'c.mp3', 'Ann', ?, 10, 100, 1000, 1),"
                    + " (4, 'Ring', 'r.ogg', 'Sys', ?, 12, 102, 1000, 0)",
                    new String[]{music + "/b.mp3", music + "/sub/a.mp3", music + "2/c.mp3", music + "/r.ogg"});
            db.execSQL("INSERT INTO albums VALUES (10, 'First', 'Ann', NULL, 2), (11, 'Second', 'Bob', NULL, 1)");
            db.execSQL("INSERT INTO artists VALUES (100, 'Ann'), (101, 'Bob')");
            return true;
        }

        /** content://media/external/audio/{media,albums,artists} */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return last = denied ? null : db.query(uri.getPathSegments().get(2), projection, selection, args, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The text of view textId in each row of the list, laid out at 1080x1920. */
    public static List<String> rows(View root, RecyclerView list, int textId) {
        // Measuring and laying out at a fixed size makes the RecyclerView create holders.
        // findViewHolderForAdapterPosition gives null for any row not laid out, so every row must
        // fit in 1920 pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    @Before
    public void installMedia() {
        // Runs before each test, giving it fresh rows and denied false.
        Media.install();
    }

    @Test
    public void listsTheMusicFolderAndATapPlaysTheFile() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_device_songs, 0);
        // Runs the fragment transaction the menu action posted.
        idle();
        final RecyclerView list = activity.findViewById(R.id.rv_song_by_cat);
        // The adapter appears only once the media query has come back.
        waitFor(() -> list.getAdapter() != null);
        // The screen must close the cursor it was given.
        assertTrue(Media.last.isClosed());
        // only music under <Music>/ (subfolders too), by file name
        assertEquals(Arrays.asList("a.mp3", "b.mp3"), rows(activity.getWindow().getDecorView(), list, R.id.tv_song_title));

        // a.mp3 sorts first, so position 1 is b.mp3.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        Intent play = shadowOf(activity).getNextStartedService();
        assertEquals(Arrays.asList(PlayerService.class.getName(), "action.ACTION_PLAY"),
                Arrays.asList(play.getComponent().getClassName(), play.getAction()));
        // false marks the queue as device files rather than online songs.
        assertFalse(ApiConstants.isOnline);
        // Queue size 2 means both listed files were queued, and the playing entry's URL is the
        // file path itself.
        assertEquals(Arrays.asList(2, Media.music + "/b.mp3", "3:05"), Arrays.asList(ApiConstants.playQueue.size(),
                ApiConstants.playQueue.get(ApiConstants.playPos).getUrl(), ApiConstants.playQueue.get(ApiConstants.playPos).getDuration()));
    }
}
