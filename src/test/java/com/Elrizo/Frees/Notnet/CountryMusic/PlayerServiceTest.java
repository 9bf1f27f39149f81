/*
 * Covers playing a song through PlayerService and the effects on the player panel, the lists and
 * the recent songs. A row tap or the panel's play button sends an ACTION_PLAY intent; play then
 * builds the service on that intent, after registering media info for the queued song's URL, and
 * checks the MediaPlayer reached STARTED. The lists are checked for one redraw per change, counted
 * through an adapter observer, and for having taken the sticky Album event from EventBus, whether
 * it arrived while shown, before opening or while stopped. All tests read the shared queue in
 * ApiConstants.playQueue and playPos.
 */
package com.Elrizo.Frees.Notnet.CountryMusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import app.library.DeviceSongsFragmentTest;
import app.library.model.Album;
import app.library.model.Playlist;
import app.library.model.ServerPlaylist;
import app.library.model.Song;
import app.library.util.ApiConstants;
import app.library.util.FavoritesStore;

/** Playing a song (service, player panel, the lists' redraw) and recent songs. */
public class PlayerServiceTest extends AppTest {

    /** Opens a dashboard tab and returns its song list (listId) once its songs show. */
    private static RecyclerView openTab(MainActivity activity, String tab, int listId) throws Exception {
        // The bottom bar's tabs are found by their text inside R.id.space.
        findText(activity.findViewById(R.id.space), tab).performClick();
        idle();
        final RecyclerView list = activity.findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** Lays out the window of the view, so that its lists have rows for their items. */
    private static void layout(View view) {
        // The root is measured and laid out at a fixed 1080 × 1920; without a layout pass the
        // lists have no bound rows and findViewHolderForAdapterPosition returns null.
        View decor = view.getRootView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    /** The title view of a list's row, after a layout pass. */
    private static TextView rowTitle(RecyclerView list, int position) {
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_song_title);
    }

    /**
     * Lays out again before each row, so all item positions are read from bound rows.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(rowTitle(list, i).getText().toString());
        }
        return titles;
    }

    /** Taps a song row and returns the play request it sent, checked to be one. */
    private static Intent tap(RecyclerView list, int position) {
        layout(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        // The service start is read from the application's record of started services.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlayerService.class.getName(), intent.getComponent().getClassName());
        assertEquals("action.ACTION_PLAY", intent.getAction());
        return intent;
    }

    /** Runs PlayerService on the intent as Android would; it must start playing the queued song's source. */
    private static void play(Intent intent) {
        String source = ApiConstants.playQueue.get(ApiConstants.playPos).getUrl();
        // ShadowMediaPlayer needs media info for a data source before it can prepare it; here 1000
        // ms long with 0 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // create then startCommand with flags 0 and start id 1 delivers the intent to
        // onStartCommand; the service's mediaPlayer field is read back.
        MediaPlayer player = Robolectric.buildService(PlayerService.class, intent).create().startCommand(0, 1).get().mediaPlayer;
        idle();
        assertEquals(DataSource.toDataSource(source), shadowOf(player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
    }

    /** Counts the redraws (notifyDataSetChanged) of a list. */
    private static int[] redraws(RecyclerView list) {
        // A one-element array, so the anonymous observer can increment a count the caller still
        // reads.
        final int[] count = {0};
        // Only changes after registration count, so callers register it after the tap and before
        // play.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                count[0]++;
            }
        });
        return count;
    }

    @Test
    public void tapInLatestPlaysTheSongShowsItInThePanelAndHighlightsItsRow() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.tv_now_title), artist = activity.findViewById(R.id.tv_now_artist);
        // Home seeds the queue with its first song; the panel's play button plays it
        waitFor(() -> ApiConstants.playQueue.size() > 0);
        assertEquals(ApiConstants.playQueue.get(0).getTitle(), title.getText().toString());
        activity.findViewById(R.id.btn_play).performClick();
        // Runs the service on the intent the play button started.
        play(shadowOf(activity).getNextStartedService());

        RecyclerView list = openTab(activity, "Latest", R.id.rv_latest);
        Intent intent = tap(list, 2);
        // The tap set playPos to the tapped row's song before the service runs.
        Song song = ApiConstants.playQueue.get(ApiConstants.playPos);
        assertEquals(rowTitle(list, 2).getText().toString(), song.getTitle());
        int[] redraws = redraws(list);
        play(intent);
        assertEquals(Arrays.asList(song.getTitle(), song.getArtist()),
                Arrays.asList(title.getText().toString(), artist.getText().toString()));
        // the list redrew once and consumed the change event; the playing row is highlighted
        assertEquals(1, redraws[0]);
        assertNull(EventBus.getDefault().getStickyEvent(Album.class));
        int accent = activity.getColor(R.color.colorAccent);
        // Only the playing row, 2, is drawn in the accent colour; row 1 is not.
        assertEquals(Arrays.asList(false, true), Arrays.asList(rowTitle(list, 1).getCurrentTextColor() == accent,
                rowTitle(list, 2).getCurrentTextColor() == accent));
    }

    @Test
    public void recentTabListsPlayedSongsNewestFirstOnceAndPlaysThem() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView latest = openTab(activity, "Latest", R.id.rv_latest);
        // Rows 1 and 3 are played in that order, so row 3 is the newer one.
        String older = rowTitle(latest, 1).getText().toString(), newer = rowTitle(latest, 3).getText().toString();
        play(tap(latest, 1));
        play(tap(latest, 3));
        RecyclerView recent = openTab(activity, "Recent", R.id.rv_recent);
        // Recent lists the newest first.
        assertEquals(Arrays.asList(newer, older), titles(recent));

        // a tap in Recent plays that song; played again, it moves to the top, listed once
        Intent intent = tap(recent, 1);
        // Recent row 1 is the older song, and the tap queues it.
        assertEquals(older, ApiConstants.playQueue.get(ApiConstants.playPos).getTitle());
        play(intent);
        openTab(activity, "Latest", R.id.rv_latest);
        // Switching to Latest and back shows Recent anew, now with the older song on top and still
        // two entries.
        assertEquals(Arrays.asList(older, newer), titles(openTab(activity, "Recent", R.id.rv_recent)));
    }

    @Test
    public void deviceSongPlaysItsFileAndIsListedOnlyAsOfflineRecent() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView latest = openTab(activity, "Latest", R.id.rv_latest);
        String online = rowTitle(latest, 0).getText().toString();
        play(tap(latest, 0));

        // a device song in the queue, played from the panel's button: its file is played
        Song device = new Song("7", null, null, "Local Band", "/sdcard/Music/local.mp3", "", "",
                "Porch Tune", "2:10", "", null, null, null, null);
        ApiConstants.isOnline = false;
        ApiConstants.playQueue.clear();
        ApiConstants.playQueue.add(device);
        ApiConstants.playPos = 0;
        activity.findViewById(R.id.btn_play).performClick();
        play(shadowOf(activity).getNextStartedService());
        assertEquals("Porch Tune", ((TextView) activity.findViewById(R.id.tv_now_title)).getText().toString());

        // The online Recent tab still lists only the online song, not the device one.
        assertEquals(Arrays.asList(online), titles(openTab(activity, "Recent", R.id.rv_recent)));
        // The offline recent songs are read through the picker, opened with type recent and pid
        // "1".
        Intent select = new Intent(activity, SelectSongActivity.class).putExtra("type", activity.getString(R.string.recent)).putExtra("pid", "1");
        SelectSongActivity selecting = Robolectric.buildActivity(SelectSongActivity.class, select).setup().get();
        RecyclerView rows = selecting.findViewById(R.id.rv_select);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Porch Tune", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_select_title)).getText().toString());
    }

    /** Starts the screen while the player's change waits, then opens its list: the list takes the change before its songs load. */
    private static void takesTheChange(ActivityController<?> screen, Consumer<Activity> openList) {
        // Posted sticky before setup, so the change is waiting when the screen starts.
        EventBus.getDefault().postSticky(new Album("1", "Silver Spurs", "", "", "Willie Stone"));
        openList.accept(screen.setup().get());
        idle();
        // The opened list must have removed the sticky event.
        assertNull(EventBus.getDefault().getStickyEvent(Album.class));
        // The screen is stopped before the next one is built, so each round checks one live
        // screen.
        screen.pause().stop();
    }

    @Test
    public void aListOpenedWhileAChangeWaitsTakesItBeforeItsSongsLoad() {
        // Device songs are installed for the device songs page and the offline screens below.
        DeviceSongsFragmentTest.Media.install();
        for (String tab : new String[]{"Latest", "Recent"}) {
            takesTheChange(Robolectric.buildActivity(MainActivity.class), main -> findText(main.findViewById(R.id.space), tab).performClick());
        }
        // The device songs page is opened through the drawer menu.
        takesTheChange(Robolectric.buildActivity(MainActivity.class), main -> ((NavigationView) main.findViewById(R.id.nav_view))
                .getMenu().performIdentifierAction(R.id.nav_device_songs, 0));
        // These screens show their songs without a further step, so the consumer does nothing.
        takesTheChange(Robolectric.buildActivity(OfflineMusicActivity.class), tabs -> { });
        takesTheChange(Robolectric.buildActivity(SongByCatActivity.class, new Intent().putExtra("type", "Categories")
                .putExtra("id", "1").putExtra("name", "Classic Country")), screen -> { });
        takesTheChange(Robolectric.buildActivity(SongByServerPlaylistActivity.class, new Intent()
                .putExtra("item", new ServerPlaylist("2", "Slow Dances", ApiConstants.SERVER_URL + "img/playlist2.png"))), screen -> { });
        // An offline playlist is created first, so its screen has a playlist to open.
        Playlist road = new FavoritesStore(RuntimeEnvironment.getApplication()).addPlaylist("Road", false).get(0);
        takesTheChange(Robolectric.buildActivity(SongByOFFPlaylistActivity.class, new Intent().putExtra("item", road)), screen -> { });
    }

    @Test
    public void aListStoppedWhileASongPlaysRedrawsOnceWhenShownAgain() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView latest = openTab(controller.get(), "Latest", R.id.rv_latest);
        // Tapping row 4 queues that song before the screen is stopped.
        Intent intent = tap(latest, 4);
        int[] redraws = redraws(latest);
        controller.pause().stop();
        play(intent);
        // While stopped, the list does not redraw when the song starts.
        assertEquals(0, redraws[0]);

        controller.restart().resume();
        idle();
        // Restarting and resuming redraws once and consumes the waiting change.
        assertEquals(1, redraws[0]);
        assertNull(EventBus.getDefault().getStickyEvent(Album.class));
        // The panel shows the title of the queued song at index 4, the one tapped.
        assertEquals(ApiConstants.playQueue.get(4).getTitle(),
                ((TextView) controller.get().findViewById(R.id.tv_now_title)).getText().toString());
    }
}

