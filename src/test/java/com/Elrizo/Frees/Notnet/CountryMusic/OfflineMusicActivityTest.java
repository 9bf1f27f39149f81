/*
 * Tests the offline screens over the device songs installed by DeviceSongsFragmentTest.Media,
 * which the lists show as songs Alpha, Beta and Gamma, albums First and Second, and artists Ann
 * and Bob. Helpers chain screens: tab selects a TabLayout page and checks its rows, tap and open
 * follow each started intent into a newly built activity, titles makes a playlist screen reload
 * and read its rows, and pick drives the song picker. Tests share the static fields of
 * ApiConstants (songs, playQueue, playPos, isOnline) and the FavoritesStore, so the steps in each
 * test depend on the ones before them.
 */
package com.Elrizo.Frees.Notnet.CountryMusic;

import static app.library.DeviceSongsFragmentTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import app.library.DeviceSongsFragmentTest;
import app.library.model.Playlist;
import app.library.model.Song;
import app.library.util.ApiConstants;
import app.library.util.ContentHelper;
import app.library.util.FavoritesStore;

/**
 * Over the device's songs (DeviceSongsFragmentTest.Media): the offline tabs, an album's
 * and an artist's songs, and offline playlists filled and edited through the song picker.
 */
public class OfflineMusicActivityTest extends AppTest {

    @Before
    public void installMedia() {
        // Runs before every test, so each one starts from the same set of device songs.
        DeviceSongsFragmentTest.Media.install();
    }

    /** Opens the tab and waits for its list, which must show these texts. */
    private static RecyclerView tab(Activity activity, int tab, int listId, int textId, String... texts) throws Exception {
        ((TabLayout) activity.findViewById(R.id.tabs_offline)).getTabAt(tab).select();
        idle();
        final RecyclerView list = activity.findViewById(listId);
        // The list may be filled or shown only after the tab change, so this polls for both an
        // adapter and VISIBLE before reading rows.
        waitFor(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
        // Order-sensitive: the texts must match the rows exactly and in sequence.
        assertEquals(Arrays.asList(texts), rows(activity.getWindow().getDecorView(), list, textId));
        return list;
    }

    /** Taps a grid cell the way a finger does (the grids listen to touches), returns the screen it starts. */
    private static <T extends Activity> T tap(Activity activity, RecyclerView list, int position, Class<T> screen) throws Exception {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so
        // position must be a row the grid has bound.
        touch(list, list.findViewHolderForAdapterPosition(position).itemView);
        return open(activity, screen);
    }

    /** Runs the activity the given one has just started, checked to be of that class. */
    private static <T extends Activity> T open(Activity activity, Class<T> screen) {
        // getNextStartedActivity consumes the recorded intent, so each call to open must match
        // exactly one start by the given activity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The same intent is passed on, so the new screen receives the extras the caller put in
        // it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Returns to the playlist screen (it reloads) once it lists count songs: their titles and the count shown. */
    private static String titles(ActivityController<SongByOFFPlaylistActivity> playlist, int count) throws Exception {
        // Pausing and resuming the kept controller is what makes the playlist screen load its
        // songs again.
        playlist.pause().resume();
        final RecyclerView list = playlist.get().songList;
        // Waits for the exact count, e.g. 2 after adding Alpha and Gamma, so an old list with
        // another size is not read.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        // Yields text such as "[Gamma, Alpha] 2 Songs": the list's toString, a space, then the
        // count label.
        return rows(playlist.get().getWindow().getDecorView(), list, R.id.tv_song_title) + " " + playlist.get().noSongText.getText();
    }

    /** Ticks the rows of the picker, then presses its add / remove action. */
    private static void pick(SelectSongActivity select, int... positions) {
        // The returned texts are ignored; the call is made before the view holders below are
        // looked up.
        rows(select.getWindow().getDecorView(), select.recyclerView, R.id.tv_select_title);
        for (int position : positions) {
            // Positions are adapter positions in the picker's list, ticked one by one.
            select.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        }
        select.selectAddText.performClick();
        // With no positions the action is pressed with nothing ticked, which the last test uses
        // for the empty case.
        idle();
    }

    @Test
    public void tabsShowTheDeviceMusicAndAnAlbumOrArtistListsItsSongs() throws Exception {
        OfflineMusicActivity activity = Robolectric.buildActivity(OfflineMusicActivity.class).setup().get();
        // The songs tab lists all three device songs.
        tab(activity, 0, R.id.rv_song_by_cat, R.id.tv_song_title, "Alpha", "Beta", "Gamma");
        RecyclerView albums = tab(activity, 1, R.id.rv_albums, R.id.tv_album_name, "First", "Second");
        RecyclerView artists = tab(activity, 2, R.id.rv_cat, R.id.tv_artist_name, "Ann", "Bob");

        // Album First holds Beta and Gamma, so tapping row 1 below plays Gamma.
        SongByOfflineActivity album = tap(activity, albums, 0, SongByOfflineActivity.class);
        final RecyclerView songs = album.recyclerView;
        waitFor(() -> songs.getAdapter() != null);
        assertEquals("First", album.toolbar.getTitle());
        assertEquals(Arrays.asList("Beta", "Gamma"), rows(album.getWindow().getDecorView(), songs, R.id.tv_song_title));
        songs.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals(PlayerService.class.getName(), shadowOf(album).getNextStartedService().getComponent().getClassName());
        // Playing from a device list leaves isOnline false and queues just the album's two songs,
        // with playPos on Gamma.
        assertEquals(Arrays.asList(false, 2, "Gamma"), Arrays.asList(ApiConstants.isOnline, ApiConstants.playQueue.size(),
                ApiConstants.playQueue.get(ApiConstants.playPos).getTitle()));

        // Artist row 1 is Bob, whose only song is Alpha.
        SongByOfflineActivity artist = tap(activity, artists, 1, SongByOfflineActivity.class);
        waitFor(() -> artist.recyclerView.getAdapter() != null);
        assertEquals("Bob", artist.toolbar.getTitle());
        assertEquals(Collections.singletonList("Alpha"), rows(artist.getWindow().getDecorView(), artist.recyclerView, R.id.tv_song_title));
    }

    @Test
    public void withoutAccessToTheMediaStoreTheAlbumsTabSaysThereAreNone() throws Exception {
        // Set before the activity is built, so the albums tab loads with access denied.
        DeviceSongsFragmentTest.Media.denied = true;
        OfflineMusicActivity activity = Robolectric.buildActivity(OfflineMusicActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs_offline)).getTabAt(1).select();
        // The empty view is a sibling of the list, found through the list's parent.
        View empty = ((View) activity.findViewById(R.id.rv_albums).getParent()).findViewById(R.id.fl_empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertNotNull(findText(empty, "No albums found"));
    }

    @Test
    public void aPlaylistIsMadeFilledEditedQueuedAndDeleted() throws Exception {
        ActivityController<OfflineMusicActivity> tabs = Robolectric.buildActivity(OfflineMusicActivity.class).setup();
        OfflineMusicActivity activity = tabs.get();
        // The songs tab is shown first, so the device songs are loaded before the playlist steps
        // use ApiConstants.songs.
        tab(activity, 0, R.id.rv_song_by_cat, R.id.tv_song_title, "Alpha", "Beta", "Gamma");
        ((TabLayout) activity.findViewById(R.id.tabs_offline)).getTabAt(3).select();
        activity.findViewById(R.id.button_add_myplaylist).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_addplay)).setText("Road");
        // Creates the offline playlist "Road" from the dialog; it becomes the only tile in the
        // grid.
        dialog.findViewById(R.id.button_addplay_add).performClick();
        idle();
        RecyclerView grid = activity.findViewById(R.id.rv_myplaylist);
        assertEquals(Collections.singletonList("Road"), rows(activity.getWindow().getDecorView(), grid, R.id.tv_playlist_name));
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The controller is kept so titles can pause and resume this screen later.
        ActivityController<SongByOFFPlaylistActivity> controller = Robolectric.buildActivity(SongByOFFPlaylistActivity.class, intent).setup();
        SongByOFFPlaylistActivity playlist = controller.get();
        // Kept to check the store for this playlist's songs after it is deleted.
        String id = playlist.playlist.getId();

        // add → all songs → tick Alpha and Gamma → add
        playlist.addToPlaylistLayout.performClick();
        Add2OfflinePlaylistActivity sources = open(playlist, Add2OfflinePlaylistActivity.class);
        // Source row 0 is "All Songs", so the picker lists all three device songs.
        sources.sourceList.performItemClick(null, 0, 0);
        SelectSongActivity select = open(sources, SelectSongActivity.class);
        assertEquals(3, select.recyclerView.getAdapter().getItemCount());
        // Ticks rows 0 and 2, Alpha and Gamma.
        pick(select, 0, 2);
        assertEquals("2 Selected", select.getSupportActionBar().getTitle());
        // The picker closes itself after a successful add.
        assertTrue(select.isFinishing());
        // The playlist is expected to list Gamma before Alpha, the reverse of the ticking order.
        assertEquals("[Gamma, Alpha] 2 Songs", titles(controller, 2));

        // edit → tick Gamma → remove
        playlist.editLayout.performClick();
        // Edit opens the same picker in remove mode over the playlist's songs, where row 0 is
        // Gamma.
        select = open(playlist, SelectSongActivity.class);
        assertEquals("Remove", select.selectAddText.getText().toString());
        pick(select, 0);
        assertEquals("[Alpha] 1 Songs", titles(controller, 1));

        // add to queue: offline it appends; online it asks, replaces the queue and plays the first
        Song playing = ApiConstants.songs.get(1);
        // Puts one song in the queue so the offline case can show that it keeps it and appends
        // after it.
        ApiConstants.playQueue.add(playing);
        ApiConstants.isOnline = false;
        playlist.addQueueLayout.performClick();
        // Offline, the queue grows from [playing] to [playing, Alpha] and nothing is replaced.
        assertEquals(Arrays.asList(playing, "Alpha"), Arrays.asList(ApiConstants.playQueue.get(0), ApiConstants.playQueue.get(1).getTitle()));
        assertEquals(2, ApiConstants.playQueue.size());
        assertEquals("Queue updated", ShadowToast.getTextOfLatestToast());
        ApiConstants.isOnline = true;
        // Online, a confirmation dialog is shown first; its positive button replaces the queue.
        playlist.addQueueLayout.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After confirming, isOnline is false, the queue holds only Alpha and playPos is 0.
        assertEquals(Arrays.asList(false, 1, 0, "Alpha"), Arrays.asList(ApiConstants.isOnline, ApiConstants.playQueue.size(),
                ApiConstants.playPos, ApiConstants.playQueue.get(0).getTitle()));
        assertEquals(PlayerService.class.getName(), shadowOf(playlist).getNextStartedService().getComponent().getClassName());

        // delete asks, then removes the playlist and its songs
        playlist.deleteLayout.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Delete also asks first; only the positive button removes the playlist.
        idle();
        assertTrue(playlist.isFinishing());
        FavoritesStore store = new FavoritesStore(activity);
        // A new FavoritesStore reads the stored data: no offline playlists and no songs under the
        // deleted id.
        assertEquals(Arrays.asList(0, 0), Arrays.asList(store.getPlaylists(false).size(), store.getPlaylistSongs(id, false).size()));
        // back on the tabs, the playlists page says there are none
        tabs.pause().resume();
        // After the tabs resume with no playlists left, the grid is hidden.
        assertEquals(View.GONE, grid.getVisibility());
    }

    @Test
    public void aRowsRemoveTakesTheSongOutOfTheOfflinePlaylist() throws Exception {
        FavoritesStore store = new FavoritesStore(RuntimeEnvironment.getApplication());
        // loadSongs fills ApiConstants.songs from the device songs; the playlist is built in the
        // store without the UI.
        new ContentHelper(RuntimeEnvironment.getApplication()).loadSongs();
        // addPlaylist returns the playlist list, whose first entry is the new "Road".
        Playlist road = store.addPlaylist("Road", false).get(0);
        for (Song song : ApiConstants.songs) {
            store.addToPlaylist(song, road.getId(), false);
        }
        // The playlist is passed as the "item" extra, the way the screen reads it.
        ActivityController<SongByOFFPlaylistActivity> controller = Robolectric.buildActivity(SongByOFFPlaylistActivity.class,
                new Intent().putExtra("item", road)).setup();
        RecyclerView list = controller.get().songList;
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // The title is taken from the screen's own list, so the check does not rely on the store's
        // order.
        String removed = controller.get().songs.get(1).getTitle();

        // Opens row 1's menu and chooses Remove through the helper in FavoritesAndPlaylistsTest.
        FavoritesAndPlaylistsTest.rowMenu(list, 1, "Remove");
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("2 Songs", controller.get().noSongText.getText().toString());
        assertFalse(store.getPlaylistSongs(road.getId(), false).stream().map(Song::getTitle).collect(Collectors.toList()).contains(removed));
        // Both the screen and the store go from 3 songs to 2.
        assertEquals(2, store.getPlaylistSongs(road.getId(), false).size());
    }

    @Test
    public void songsComeFromRecentOrAnotherPlaylistSelectAllCountsAndNoneSelectedWritesNothing() throws Exception {
        FavoritesStore store = new FavoritesStore(RuntimeEnvironment.getApplication());
        new ContentHelper(RuntimeEnvironment.getApplication()).loadSongs();
        Playlist other = store.addPlaylist("Other", false).get(0);
        // After the second add the returned list holds Other at 0 and Target at 1.
        String target = store.addPlaylist("Target", false).get(1).getId();
        store.addToPlaylist(ApiConstants.songs.get(1), other.getId(), false);
        store.addRecent(ApiConstants.songs.get(0), false);
        // Alpha is recent offline and Gamma recent online, so the offline recent picker lists only
        // Alpha.
        store.addRecent(ApiConstants.songs.get(2), true);

        // pid names the playlist that picked songs are written to.
        Intent intent = new Intent().putExtra("pid", target);
        Add2OfflinePlaylistActivity sources = Robolectric.buildActivity(Add2OfflinePlaylistActivity.class, intent).setup().get();
        ListView list = sources.sourceList;
        assertEquals(Arrays.asList("All Songs", "Recent Songs", "Other"), Arrays.asList(list.getAdapter().getItem(0),
                list.getAdapter().getItem(1), list.getAdapter().getItem(2)));
        // Two fixed sources plus each other offline playlist; the count of 3 shows Target itself
        // is not offered.
        assertEquals(3, list.getAdapter().getCount());

        // Row 1 is "Recent Songs".
        list.performItemClick(null, 1, 1);
        SelectSongActivity recent = open(sources, SelectSongActivity.class);
        assertEquals(Collections.singletonList("Alpha"), rows(recent.getWindow().getDecorView(), recent.recyclerView, R.id.tv_select_title));

        // Row 2 is the playlist Other, which holds only Beta.
        list.performItemClick(null, 2, 2);
        SelectSongActivity select = open(sources, SelectSongActivity.class);
        assertEquals(Collections.singletonList("Beta"), rows(select.getWindow().getDecorView(), select.recyclerView, R.id.tv_select_title));
        // Pressing with nothing ticked shows a toast, keeps the picker open and writes nothing.
        pick(select);
        assertEquals("Select at least one song", ShadowToast.getTextOfLatestToast());
        assertFalse(select.isFinishing());
        assertEquals(0, store.getPlaylistSongs(target, false).size());
        // Select-all ticks every row, here the single one, and the title counts it.
        select.selectAllCheckBox.setChecked(true);
        assertEquals("1 Selected", select.getSupportActionBar().getTitle());
        // Pressing again with Beta ticked adds it to Target and closes the picker.
        pick(select);
        assertTrue(select.isFinishing());
        assertEquals(Collections.singletonList("Beta"), store.getPlaylistSongs(target, false).stream().map(Song::getTitle).collect(Collectors.toList()));
    }
}
