/*
 * Checks the drawer's Songs screen, which pages ten songs at a time from the catalogue in
 * stubs/catalogue.json. Offline, a scroll to the end must add nothing. Online, each page request
 * must show a null load-more item, and paging stops once endReached is set. Every loaded id is
 * then compared with the catalogue in order, and a tap must queue the whole list and switch
 * playback to online. A second test checks that a search made from Songs leaves the search results
 * as the only fragment.
 */
package app.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import com.Elrizo.Frees.Notnet.CountryMusic.AppTest;
import com.Elrizo.Frees.Notnet.CountryMusic.MainActivity;
import com.Elrizo.Frees.Notnet.CountryMusic.PlayerService;
import com.Elrizo.Frees.Notnet.CountryMusic.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.library.util.ApiConstants;

/** The drawer's Songs screen pages categoryUrl + page with a load-more row; a tap plays the list. */
public class SongCategoryFragmentTest extends AppTest {

    @Test
    public void pagesAllSongsThenStopsAndTapPlaysTheList() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_songs, 0);
        idle();
        SongCategoryFragment screen = (SongCategoryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        RecyclerView list = screen.songsView;
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        // Offline, a scroll to the end leaves no load-more row, and the next one asks again.
        online(false);
        scrollToEnd(list);
        assertEquals(10, list.getAdapter().getItemCount());
        // A failed offline scroll must not leave loading set, or the next scroll would ask for
        // nothing.
        assertFalse(screen.loading);
        online(true);
        // Scrolling back gives the loop's first scroll to the end a fresh movement.
        list.scrollBy(0, -300);
        // Each scroll to the end shows the load-more row until the next page replaces it; an empty page ends it.
        JSONArray catalogue = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/catalogue.json")),
                StandardCharsets.UTF_8)).getJSONArray("songs");
        for (int page = 2; !screen.endReached; page++) {
            // Upper bound on pages, so a feed that never ends fails instead of looping. For 23
            // songs, pages 1 to 3 hold data and page 4 is empty, and 23/10 + 2 = 4 bounds it.
            assertTrue(page <= catalogue.length() / 10 + 2);
            int before = list.getAdapter().getItemCount();
            list.scrollBy(0, 100000);
            // One extra item that reads as null is the load-more placeholder.
            assertEquals(before + 1, list.getAdapter().getItemCount());
            assertNull(screen.adapter.getItem(before));
            waitFor(() -> !screen.loading);
        }
        // A scroll past the end asks for nothing more, so the count stays at the catalogue size.
        scrollToEnd(list);
        assertEquals(catalogue.length(), list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        for (int i = 0; i < catalogue.length(); i++) {
            // Ids must match one by one, so pages kept the catalogue's order with no duplicates.
            assertEquals(catalogue.getJSONObject(i).getString("id"), screen.adapter.getItem(i).getId());
        }

        // Set false first, so the true checked after the tap shows the tap set it.
        ApiConstants.isOnline = false;
        list.scrollToPosition(0);
        // Scrolling back to the top and idling gives row 2 a view holder again.
        idle();
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlayerService.class.getName(), play.getComponent().getClassName());
        assertEquals("action.ACTION_PLAY", play.getAction());
        assertEquals(screen.songs, ApiConstants.playQueue);
        assertEquals(2, ApiConstants.playPos);
        assertTrue(ApiConstants.isOnline);
    }

    @Test
    public void aSearchFromSongsTakesTheSongsScreensPlace() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_songs, 0);
        idle();
        searchBox(activity).setQuery("road", true);
        idle();
        // Exactly one fragment remains, so the results replaced the Songs screen rather than
        // sitting over it.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof SearchResultsFragment);
    }
}
