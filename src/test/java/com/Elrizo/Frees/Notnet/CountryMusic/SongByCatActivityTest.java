/*
 * Opens SongByCatActivity with type, id and name extras and checks its list against titles
 * computed straight from stubs/catalogue.json, so the expectations follow the catalogue file
 * rather than fixed strings. The activity loads in the background, so every check after an action
 * goes through the inherited waitFor, with a condition on isLoading, the adapter or a view's
 * visibility. The second test switches connectivity with online() and stops and restarts the
 * inherited server field to drive the empty-view messages and the retry of a page that failed.
 */
package com.Elrizo.Frees.Notnet.CountryMusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import app.library.util.ApiConstants;
import app.stub.server.StubServer;

/** SongByCatActivity pages the songs of a category, album or artist from the server, filters them, retries on errors. */
public class SongByCatActivityTest extends AppTest {

    @Test
    public void listsTheSongsOfACategoryAlbumAndArtistAndFiltersThem() throws Exception {
        // Each type selects by its own catalogue key, Categories by cat_id and Albums by album_id,
        // and the expected list keeps the file's order, so the screen must keep it too.
        assertEquals(catalogue("cat_id", "1"), titles(open("Categories", "1", "Classic Country")));
        assertEquals(catalogue("album_id", "2"), titles(open("Albums", "2", "Porch Light")));

        // Hank Miller's songs take more than a page: the rest comes on scrolling to the end.
        List<String> hank = catalogue("artist", "Hank Miller");
        SongByCatActivity artist = open("Artist", "1", "Hank Miller");
        assertEquals("Hank Miller", artist.getSupportActionBar().getTitle());
        // Only the first ten titles are expected before scrolling, one page; the large scrollBy
        // reaches the end of the list, which should fetch the rest.
        assertEquals(hank.subList(0, 10), titles(artist));
        artist.recyclerView.scrollBy(0, 100000);
        waitFor(() -> !artist.isLoading && titles(artist).size() > 10);
        assertEquals(hank, titles(artist));

        List<String> road = new ArrayList<>();
        for (String title : hank) {
            if (title.toLowerCase().contains("road")) {
                road.add(title);
            }
        }
        // The search item is expanded before searchView is used, and the query is upper case to
        // check that the filter ignores case, like the lower-cased list built above.
        shadowOf(artist).getOptionsMenu().findItem(R.id.menu_search).expandActionView();
        artist.searchView.setQuery("ROAD", false);
        waitFor(() -> titles(artist).size() < hank.size());
        assertEquals(road, titles(artist));
        // An empty query must bring back the whole unfiltered list in its first order.
        artist.searchView.setQuery("", false);
        waitFor(() -> titles(artist).equals(hank));
    }

    @Test
    public void errorViewsRetryAndAFailedPageIsAskedForAgain() throws Exception {
        online(false);
        SongByCatActivity screen = open("Artist", "1", "Hank Miller");
        // With no connection the first load fails and the empty container shows the offline
        // message.
        assertEquals("No internet connection", errorText(screen));

        online(true);
        server.stop();
        // The retry button sits inside emptyContainer; with the server stopped, the retry must now
        // report a server error.
        screen.emptyContainer.findViewById(R.id.btn_empty_try).performClick();
        waitFor(() -> !screen.isLoading && "Server error, try again".equals(errorText(screen)));

        // The server is restarted on the port in ApiConstants.SERVER_URL, since the app's requests
        // go there.
        server = StubServer.start(URI.create(ApiConstants.SERVER_URL).getPort());
        screen.emptyContainer.findViewById(R.id.btn_empty_try).performClick();
        waitFor(() -> !screen.isLoading && titles(screen).size() == 10);
        assertEquals(View.GONE, screen.emptyContainer.getVisibility());
        assertEquals(View.VISIBLE, screen.recyclerView.getVisibility());

        // Page 2 is not had offline, or while the server is down; the next scroll to the end asks for it again.
        online(false);
        scrollToEnd(screen.recyclerView);
        // isLoading is false straight after the offline scroll, so no request is left pending to
        // block the next one.
        assertFalse(screen.isLoading);
        online(true);
        server.stop();
        scrollToEnd(screen.recyclerView);
        waitFor(() -> !screen.isLoading);
        // A failed second page must neither add nor drop rows: the first ten stay.
        assertEquals(10, titles(screen).size());
        server = StubServer.start(URI.create(ApiConstants.SERVER_URL).getPort());
        scrollToEnd(screen.recyclerView);
        waitFor(() -> !screen.isLoading && titles(screen).size() > 10);
    }

    private static SongByCatActivity open(String type, String id, String name) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SongByCatActivity.class)
                .putExtra("type", type).putExtra("id", id).putExtra("name", name);
        SongByCatActivity screen = Robolectric.buildActivity(SongByCatActivity.class, intent).setup().get();
        // Returns once the progress bar is hidden, which the tests take as the end of the first
        // load, whether it worked or failed.
        waitFor(() -> screen.progressBar.getVisibility() == View.GONE);
        return screen;
    }

    /** The titles the list shows. */
    private static List<String> titles(SongByCatActivity screen) {
        List<String> titles = new ArrayList<>();
        // The null check covers an adapter not yet made, as after a failed first load, and gives
        // an empty list.
        for (int i = 0; screen.songListAdapter != null && i < screen.songListAdapter.getItemCount(); i++) {
            titles.add(screen.songListAdapter.getItem(i).getTitle());
        }
        return titles;
    }

    private static String errorText(SongByCatActivity screen) {
        TextView message = screen.emptyContainer.findViewById(R.id.tv_empty_msg);
        // Gives null while the container is hidden, so a waitFor that compares with equals keeps
        // waiting instead of reading a stale message.
        return screen.emptyContainer.getVisibility() == View.VISIBLE && message != null ? message.getText().toString() : null;
    }

    /** Titles of the catalogue's songs whose key equals value (ignoring case), oldest first. */
    private static List<String> catalogue(String key, String value) throws Exception {
        // Reads the file relative to the working directory on each call and compares values
        // ignoring case, keeping the file's order of songs.
        JSONArray songs = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/catalogue.json")),
                StandardCharsets.UTF_8)).getJSONArray("songs");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < songs.length(); i++) {
            if (songs.getJSONObject(i).getString(key).equalsIgnoreCase(value)) {
                titles.add(songs.getJSONObject(i).getString("title"));
            }
        }
        return titles;
    }
}
