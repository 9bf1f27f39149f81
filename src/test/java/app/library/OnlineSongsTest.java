/*
 * Drives MainActivity's home, search, categories, albums and latest screens against the StubServer
 * from AppTest. Errors come from two levers: online(false) removes the active network, and
 * stopping the server, then restarting it on the same port, gives failed requests with the device
 * online. Background loads are awaited with waitFor, and rows are tapped with real touch events
 * through tap. pageToTheEnd is shared by categories and albums to check failed pages, retries and
 * the stop at the empty third page. assertPlayed checks the play-service intent and the shared
 * queue a tap leaves behind.
 */
package app.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import com.Elrizo.Frees.Notnet.CountryMusic.AppTest;
import com.Elrizo.Frees.Notnet.CountryMusic.MainActivity;
import com.Elrizo.Frees.Notnet.CountryMusic.PlayerService;
import com.Elrizo.Frees.Notnet.CountryMusic.R;
import com.Elrizo.Frees.Notnet.CountryMusic.SongByCatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.library.model.Song;
import app.library.util.ApiConstants;
import app.stub.server.StubServer;

/** The online lists (home banners, search, categories, albums, latest) from the stand-in server. */
public class OnlineSongsTest extends AppTest {

    @Test
    public void homeListsBannersShowsErrorsAndRetriesAndABannerOpensItsSongs() throws Exception {
        // With no active network, the first start shows the no-internet message.
        online(false);
        MainActivity offline = start();
        assertEquals("No internet connection", emptyMessage(offline));

        online(true);
        // The port is kept so the restarted server answers at the address the app was built to
        // call.
        int port = server.port();
        server.stop();
        // Online but with nothing listening, so the home request fails and a server-error message
        // is expected.
        MainActivity home = start();
        waitFor(() -> home.findViewById(R.id.fl_empty).getVisibility() == View.VISIBLE);
        assertEquals("Server error, try again", emptyMessage(home));

        // the retry loads once the server is back
        server = StubServer.start(port);
        // Try again is pressed only after the server is back on the same port.
        home.findViewById(R.id.btn_empty_try).performClick();
        RecyclerView banners = home.findViewById(R.id.rv_home_banner);
        // Two banner rows with the progress bar gone mark a finished load.
        waitFor(() -> banners.getChildCount() == 2 && home.findViewById(R.id.pb_home).getVisibility() == View.GONE);
        assertEquals(View.GONE, home.findViewById(R.id.fl_empty).getVisibility());
        assertNotNull(findText(banners, "Fresh from the Barn"));
        assertNotNull(findText(banners, "5 Songs"));
        // the newest songs seed the empty queue; the first shows in the player panel
        assertEquals(10, ApiConstants.playQueue.size());
        assertEquals("Last Call Ballad", ((TextView) home.findViewById(R.id.tv_now_title)).getText().toString());
        // the first start's Try again, now online, draws the banners too
        offline.findViewById(R.id.btn_empty_try).performClick();
        RecyclerView offlineBanners = offline.findViewById(R.id.rv_home_banner);
        waitFor(() -> offlineBanners.getChildCount() == 2);

        tap(banners, 1);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SongByCatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Banner", intent.getStringExtra("type"));
        // Robolectric only records the started intent, so the banner's screen is built from it by
        // hand.
        SongByCatActivity songsScreen = Robolectric.buildActivity(SongByCatActivity.class, intent).setup().get();
        idle();
        RecyclerView rows = songsScreen.findViewById(R.id.rv_song_by_cat);
        // 5 rows after one idle: the banner screen's songs are loaded by then.
        assertEquals(5, rows.getAdapter().getItemCount());
        assertNotNull(findText(rows, "Whiskey River Rain"));
        assertEquals("Bluegrass Picks", songsScreen.getSupportActionBar().getTitle());
    }

    @Test
    public void searchFromHomeListsHitsPlaysATapShowsNoSongsWithoutHitsAndPagesAgainAfter() throws Exception {
        MainActivity activity = start();
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.rv_home_banner)).getChildCount() == 2);
        // true submits the query rather than only typing it.
        searchBox(activity).setQuery("road hank", true);
        idle();
        SearchResultsFragment results = (SearchResultsFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("Search");
        waitFor(() -> results.songsView.getChildCount() == 2);
        // The title holds the query with its space encoded as %20.
        assertEquals("road%20hank", activity.getSupportActionBar().getTitle());
        assertNotNull(findText(results.songsView, "Long Road Home"));
        assertNotNull(findText(results.songsView, "Gravel Road Gospel"));

        tap(results.songsView, 1);
        // Position 1 of the results must be what plays, with the results list as the queue.
        assertPlayed(results.songs, 1);

        // the whole query reaches the server, "&" too: no song has all of its words
        searchBox(activity).setQuery("hank & road", true);
        // The second query finds nothing, so the empty view replaces the list.
        waitFor(() -> results.emptyContainer.getVisibility() == View.VISIBLE);
        assertEquals("No songs found", ((TextView) results.emptyContainer.findViewById(R.id.tv_empty_msg)).getText().toString());
        assertEquals(View.GONE, results.songsView.getVisibility());

        // the results cover the dashboard: a tap where its Recent tab lies stays with them
        touch(activity.getWindow().getDecorView(), findText(activity.findViewById(R.id.space), "Recent"));
        // An unchanged title means the tap did not switch to the Recent tab.
        assertEquals("road%20hank", activity.getSupportActionBar().getTitle());
        // A background on the results view keeps the dashboard behind it hidden.
        assertNotNull(results.getView().getBackground());

        // a query after the empty one pages to its end again; one sent while the last one loads
        // replaces it, and a page not had offline is asked for again
        SearchView box = searchBox(activity);
        box.setQuery("road hank", true);
        box.setQuery("on", true);
        // 10 songs with loading done is the first page of "on", so the earlier "road hank"
        // submission was replaced.
        waitFor(() -> results.songs.size() == 10 && !results.loading);
        online(false);
        scrollToEnd(results.songsView);
        // Offline, a scroll to the end starts no load.
        assertFalse(results.loading);
        online(true);
        scrollToEnd(results.songsView);
        // 13 is the first page of 10 plus 3 from page 2, asked again now that the device is
        // online.
        waitFor(() -> results.songs.size() == 13);
    }

    @Test
    public void categoriesPageToTheEmptyPageAndATapOpensTheCategory() throws Exception {
        MainActivity activity = start();
        // Categories is a tab in the dashboard's space view, found by its label.
        findText(activity.findViewById(R.id.space), "Categories").performClick();
        idle();
        CategoriesFragment categories = (CategoriesFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_dash);
        RecyclerView grid = categories.categoryList;
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 10);
        // Categories show a load-more row while a page loads, and end with 12 items.
        pageToTheEnd(grid, () -> categories.loading, true, 12);
        // After the empty page the fragment's page number stays at 3, the last page asked.
        assertEquals(3, categories.pageNumber);

        // Position 10 is the eleventh category, so its intent carries id "11".
        tap(grid, 10);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SongByCatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Categories", intent.getStringExtra("type"));
        assertEquals("11", intent.getStringExtra("id"));
    }

    @Test
    public void albumsPageToTheEmptyPageFilterAndATapOpensTheAlbum() throws Exception {
        MainActivity activity = start();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_albums, 0);
        idle();
        AlbumsFragment albums = (AlbumsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        RecyclerView grid = albums.albumList;
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 10);
        // Albums page the same way but never show a load-more row.
        pageToTheEnd(grid, () -> albums.loading, false, 12);
        assertEquals(3, albums.pageNumber);

        // false applies the filter as typed without submitting, and one idle is enough for the
        // grid to narrow to one album.
        searchBox(activity).setQuery("copper", false);
        idle();
        assertEquals(1, grid.getAdapter().getItemCount());
        assertNotNull(findText(grid, "Copper Creek"));
        tap(grid, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("Albums", intent.getStringExtra("type"));
        // The filtered grid's only row still carries its own album's id and name.
        assertEquals("8", intent.getStringExtra("id"));
        assertEquals("Copper Creek", intent.getStringExtra("name"));
    }

    @Test
    public void latestRetriesAfterAServerErrorPagesNewestFirstAndATapPlaysTheList() throws Exception {
        int port = server.port();
        server.stop();
        MainActivity activity = start();
        findText(activity.findViewById(R.id.space), "Latest").performClick();
        idle();
        LatestFragment latest = (LatestFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_dash);
        // With the server down, Latest shows its own empty view with the server-error text.
        waitFor(() -> latest.emptyView.getVisibility() == View.VISIBLE);
        assertNotNull(findText(latest.emptyView, "Server error, try again"));

        server = StubServer.start(port);
        latest.emptyView.findViewById(R.id.btn_empty_try).performClick();
        // Rows on screen and 10 songs mark the first page loaded after the retry.
        waitFor(() -> latest.songList.getChildCount() > 0 && latest.songs.size() == 10);
        assertEquals(View.GONE, latest.emptyView.getVisibility());
        // The newest song comes first.
        assertEquals("Last Call Ballad", latest.songs.get(0).getTitle());
        online(false);
        scrollToEnd(latest.songList);
        // Offline, the scroll to the end starts no request.
        assertFalse(latest.loading);
        online(true);
        scrollToEnd(latest.songList);
        // Waiting out pending adapter updates keeps row positions current before the tap.
        waitFor(() -> latest.songs.size() == 20 && !latest.songList.hasPendingAdapterUpdates());
        // Index 10 is the first song of page 2, so page 2 was appended after page 1.
        assertEquals("Heartland Highway", latest.songs.get(10).getTitle());
        // The last visible row after paging is tapped, so a position in the second page is
        // checked.
        int last = ((LinearLayoutManager) latest.songList.getLayoutManager()).findLastVisibleItemPosition();
        tap(latest.songList, last);
        assertPlayed(latest.songs, last);
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets MainActivity's posted work run before the test looks at its views.
        idle();
        return activity;
    }

    private static String emptyMessage(MainActivity activity) {
        // The empty view must be showing before its message is read.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_empty).getVisibility());
        return ((TextView) activity.findViewById(R.id.fl_empty).findViewById(R.id.tv_empty_msg)).getText().toString();
    }

    /**
     * Scrolls to the end until the server's empty page (page 3), showing the load-more row while a page
     * loads if the screen has one; scrolling to the end again asks for nothing. Offline, or with the
     * server down, page 2 is not had and no load-more row stays; the next scroll asks for it again.
     */
    private void pageToTheEnd(RecyclerView grid, BooleanSupplier loading, boolean loadMoreRow, int total)
            throws Exception {
        // Offline first: a scroll to the end must leave neither a load running nor a load-more
        // row.
        online(false);
        scrollToEnd(grid);
        assertFalse(loading.getAsBoolean() || hasLoadMoreRow(grid));
        online(true);
        // The server is stopped while online, so the page-2 request fails instead of being
        // skipped.
        int port = server.port();
        server.stop();
        scrollToEnd(grid);
        waitFor(() -> !loading.getAsBoolean());
        assertFalse(hasLoadMoreRow(grid));
        // The failed page adds nothing, and the first 10 items stay.
        assertEquals(10, grid.getAdapter().getItemCount());
        // Restarted on the same port, so the next scroll's retry reaches it.
        server = StubServer.start(port);
        // Round 0 loads page 2 and round 1 loads page 3, which is empty. Round 2 finds the end
        // reached and asks for nothing, which is why loading is expected only for i < 2.
        for (int i = 0; i < 3; i++) {
            // Scrolling back before scrolling down gives a fresh movement to the end, which the
            // list needs to ask for a page.
            grid.scrollBy(0, -300);
            grid.scrollBy(0, 100000);
            assertEquals(i < 2, loading.getAsBoolean());
            // The load-more row appears only on screens that have one, and only while a page is
            // loading.
            assertEquals(i < 2 && loadMoreRow, hasLoadMoreRow(grid));
            waitFor(() -> !loading.getAsBoolean());
            idle();
        }
        // total is the item count after page 2, with nothing added by the empty page 3.
        assertEquals(total, grid.getAdapter().getItemCount());
        assertFalse(hasLoadMoreRow(grid));
        assertEquals(View.VISIBLE, grid.getVisibility());
    }

    private static boolean hasLoadMoreRow(RecyclerView grid) {
        RecyclerView.Adapter<?> adapter = grid.getAdapter();
        // Type 0 is the ordinary row, so any other type on the last item is the load-more row. The
        // list must not be empty, or the position would be -1.
        return adapter.getItemViewType(adapter.getItemCount() - 1) != 0;
    }

    /** A finger's tap on the row at this adapter position. */
    private static void tap(RecyclerView list, int position) {
        // Idling first lets pending layout finish, so the row at that position exists.
        idle();
        // The touch goes through the list itself, so it passes through RecyclerView's own touch
        // handling as a finger's would.
        touch(list, list.getLayoutManager().findViewByPosition(position));
    }

    private static void assertPlayed(ArrayList<Song> list, int position) {
        // Started services are read from the application's shadow, so a start from any screen is
        // seen.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlayerService.class.getName(), service.getComponent().getClassName());
        assertEquals("action.ACTION_PLAY", service.getAction());
        // List equality: the queue must hold the same songs in the same order as the tapped list.
        assertEquals(list, ApiConstants.playQueue);
        assertEquals(position, ApiConstants.playPos);
        // Songs from the server must mark playback as online.
        assertTrue(ApiConstants.isOnline);
    }
}
