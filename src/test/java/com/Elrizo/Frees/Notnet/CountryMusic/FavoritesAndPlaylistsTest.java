/*
 * Exercises favourites and my playlists through MainActivity's drawer screens and the songs' row
 * menus, then calls FavoritesStore directly for playlist kinds and images. rowMenu taps a row's
 * options button and clicks the popup item whose title matches, searching the newest window for
 * its ListView. Rows are read through row, which lays the list out at 1080x1920 so view holders
 * exist. The tests expect favourites and playlist songs listed newest first, and a tap on either
 * to start PlayerService with that list queued.
 */
package com.Elrizo.Frees.Notnet.CountryMusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import app.library.adapter.SongAdapter;
import app.library.model.Playlist;
import app.library.model.Song;
import app.library.util.ApiConstants;
import app.library.util.FavoritesStore;

/** Favourites, my playlists and the song row menus that fill them. */
public class FavoritesAndPlaylistsTest extends AppTest {

    @Test
    public void favouritesFromTheSongListAreListedPlayedAndRemoved() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView songs = openSongs(activity);
        // Songs are taken from the adapter now, because the Songs screen is replaced before they
        // are compared.
        Song first = song(songs, 0), second = song(songs, 1);
        rowMenu(songs, 0, "Add to favourites");
        rowMenu(songs, 1, "Add to favourites");

        RecyclerView favourites = open(activity, R.id.nav_favorites);
        assertEquals(2, favourites.getAdapter().getItemCount());
        // Newest first: the song added second is listed first.
        assertEquals(Arrays.asList(second.getTitle(), first.getTitle()), Arrays.asList(title(favourites, 0), title(favourites, 1)));
        row(favourites, 1).performClick();
        idle();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlayerService.class.getName(), play.getComponent().getClassName());
        assertEquals("action.ACTION_PLAY", play.getAction());
        // Tapping row 1 plays position 1, and the queue's entry there is the first song, so the
        // favourites list was queued.
        assertEquals(1, ApiConstants.playPos);
        assertEquals(first.getId(), ApiConstants.playQueue.get(1).getId());

        // A favourite's menu offers removal, which drops the row from the Favourites screen.
        rowMenu(favourites, 0, "Remove from favourites");
        // The row goes at once, with no reload of the screen.
        assertEquals(1, favourites.getAdapter().getItemCount());
        assertEquals(first.getTitle(), title(favourites, 0));
        // The removal reached the store, not just the list.
        assertFalse(new FavoritesStore(activity).isFavorite(second.getId()));
    }

    @Test
    public void playlistIsAddedFilledFromRowMenusAndEmptiedAgain() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = open(activity, R.id.nav_playlists);
        activity.findViewById(R.id.button_add_myplaylist).performClick();
        idle();
        // The add-playlist dialog, kept to check it closes only on a valid name.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A name of only spaces is refused: the dialog stays open and no playlist is made.
        addPlaylist(dialog, "   ");
        assertTrue(dialog.isShowing());
        assertEquals(0, grid.getAdapter().getItemCount());
        addPlaylist(dialog, "Road");
        assertFalse(dialog.isShowing());
        assertEquals("Playlist added", ShadowToast.getTextOfLatestToast());
        // The grid updates while its screen is still showing.
        assertEquals(1, grid.getAdapter().getItemCount());

        RecyclerView songs = openSongs(activity);
        // Titles are read now, because the row menus below change what is shown.
        String[] titles = {title(songs, 0), title(songs, 1)};
        // Row 0 is added twice, yet the playlist ends with 2 songs listed titles[1] first. The
        // repeat neither adds a row nor moves the song, though each add still toasts.
        for (int i : new int[]{0, 1, 0}) {
            rowMenu(songs, i, "Add to playlist");
            // The chooser's first item is Road, the only playlist.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            idle();
            assertEquals("Added to Road", ShadowToast.getTextOfLatestToast());
        }

        // Reopened, so the grid shows the playlist with its songs.
        grid = open(activity, R.id.nav_playlists);
        assertEquals("Road", ((TextView) row(grid, 0).findViewById(R.id.tv_playlist_name)).getText().toString());
        row(grid, 0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SongByMyPlaylistActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started intent, so the playlist screen is built from it.
        SongByMyPlaylistActivity screen = Robolectric.buildActivity(SongByMyPlaylistActivity.class, intent).setup().get();
        idle();
        TextView count = screen.findViewById(R.id.tv_playlist_no_song);
        RecyclerView list = screen.findViewById(R.id.rv_song_by_playlist);
        assertEquals("2 Songs", count.getText().toString());
        assertEquals(Arrays.asList(titles[1], titles[0]), Arrays.asList(title(list, 0), title(list, 1)));

        rowMenu(list, 0, "Remove");
        // The count text is updated on each removal; the literal "1 Songs" is what the screen
        // shows.
        assertEquals("1 Songs", count.getText().toString());
        assertEquals(titles[0], title(list, 0));
        rowMenu(list, 0, "Remove");
        assertEquals("0 Songs", count.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fl_empty).getVisibility());
        // At zero songs the empty view shows and the list is hidden.
        assertEquals(View.GONE, list.getVisibility());
        // The removals reached the store, for the playlist passed in the intent's "item" extra.
        assertEquals(0, new FavoritesStore(screen).getPlaylistSongs(((Playlist) intent.getSerializableExtra("item")).getId(), true).size());
    }

    @Test
    public void playlistsKeepTheirKindAndImagesOfTheirNewestSongs() {
        FavoritesStore store = new FavoritesStore(RuntimeEnvironment.getApplication());
        String online = store.addPlaylist("Road", true).get(0).getId();
        String offline = store.addPlaylist("Device", false).get(0).getId();
        Song a = new Song("1", null, null, "A", "u1", "i1", null, "One", null, null, null, null, null, null);
        Song b = new Song("2", null, null, "B", "u2", "i2", null, "Two", null, null, null, null, null, null);
        store.addToPlaylist(a, online, true);
        store.addToPlaylist(b, online, true);
        store.addToPlaylist(a, offline, false);
        // Images are four slots with the newest song first: b's image, then a's, padded with null.
        assertEquals(Arrays.asList("i2", "i1", null, null), store.getPlaylists(true).get(0).getImages());
        assertEquals(Arrays.asList("i1", null, null, null), store.getPlaylists(false).get(0).getImages());
        // getPlaylists(true) lists only the online kind, so the device playlist is not counted
        // here.
        assertEquals(1, store.getPlaylists(true).size());

        // Removing a song from my (online) playlists leaves the device playlist alone.
        store.removeSong("1", true);
        // Song 1 left the online playlist, and only song 2 remains.
        assertEquals(1, store.getPlaylistSongs(online, true).size());
        assertEquals("Two", store.getPlaylistSongs(online, true).get(0).getTitle());
        assertEquals(1, store.getPlaylistSongs(offline, false).size());
        store.removePlaylist(online, true);
        assertEquals(0, store.getPlaylists(true).size());
        // Removing the online playlist leaves the device one.
        assertEquals(1, store.getPlaylists(false).size());
    }

    /** Opens the drawer's Songs screen and waits for its first page. */
    private static RecyclerView openSongs(MainActivity activity) throws InterruptedException {
        final RecyclerView songs = open(activity, R.id.nav_songs);
        // Helpers use rows 0 and 1, so the wait also needs a view holder for row 1.
        waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getItemCount() > 1 && row(songs, 1) != null);
        return songs;
    }

    /** Opens a drawer screen and returns its list. */
    private static RecyclerView open(MainActivity activity, int item) {
        activity.navigationView.getMenu().performIdentifierAction(item, 0);
        idle();
        View screen = activity.getSupportFragmentManager().findFragmentById(R.id.fragment).getView();
        RecyclerView list = screen.findViewById(R.id.rv_song_by_cat);
        // Song screens hold rv_song_by_cat and the playlists screen rv_myplaylist, so the second
        // id is used when the first is absent.
        return list != null ? list : (RecyclerView) screen.findViewById(R.id.rv_myplaylist);
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // Layout makes holders for the rows that fit. A row off screen still gives null.
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Null when the row has no holder yet, which the wait in openSongs relies on.
        return holder == null ? null : holder.itemView;
    }

    private static Song song(RecyclerView list, int position) {
        return ((SongAdapter) list.getAdapter()).getItem(position);
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_song_title)).getText().toString();
    }

    /** Taps the row's options button and the popup menu item with this title. */
    static void rowMenu(RecyclerView list, int position, String item) {
        row(list, position).findViewById(R.id.iv_song_more).performClick();
        idle();
        // The popup opens as a new window, so the last window view is taken as the menu.
        ArrayList<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView menu = findList(windows.get(windows.size() - 1));
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (item.equals(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString())) {
                menu.performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        // No item with that title fails the test at once, instead of letting a later assertion
        // fail.
        throw new AssertionError("no menu item " + item);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void addPlaylist(Dialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.et_dialog_addplay)).setText(name);
        dialog.findViewById(R.id.button_addplay_add).performClick();
        // The add button's work, toast and grid update run on the main looper.
        idle();
    }
}
