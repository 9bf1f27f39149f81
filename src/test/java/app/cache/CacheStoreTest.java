/*
 * Checks that a response body once read is replayed when the server is gone, and that a response
 * closed unread gives its connection back to the pool. The first test loads an album's titles
 * through SongByCatActivity while the server runs, then stops the server. It expects the same
 * titles again, and it expects the songs loader to end with "1" for that album's URL and "0" for
 * an album never fetched. The helpers start real screens or tasks and poll with AppTest.waitFor
 * until the background work reports back.
 */
package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.Elrizo.Frees.Notnet.CountryMusic.AppTest;
import com.Elrizo.Frees.Notnet.CountryMusic.R;
import com.Elrizo.Frees.Notnet.CountryMusic.SongByCatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.library.adapter.SongAdapter;
import app.library.listener.SongsListener;
import app.library.model.Song;
import app.library.task.SongsFetchTask;
import app.library.util.ApiConstants;
import okhttp3.Request;

/** Once a URL's body has been read, a failed fetch of that URL is answered with the stored body. */
public class CacheStoreTest extends AppTest {

    @Test
    public void aFailedFetchIsAnsweredWithTheStoredBody() throws Exception {
        // The album id "4" in this intent is the id whose page-1 URL is checked below as stored.
        Intent album = new Intent(RuntimeEnvironment.getApplication(), SongByCatActivity.class)
                .putExtra("type", "Albums").putExtra("id", "4").putExtra("name", "Midnight Rodeo");
        List<String> shown = titles(album);
        // Without rows here, the equality after the server stops would pass with two empty lists.
        assertFalse(shown.isEmpty());

        // From here on every request fails, so matching titles can only come from what was stored.
        server.stop();
        assertEquals(shown, titles(album));
        // The first URL was read while the server ran. The second, album 5, was never fetched, so
        // nothing is stored for it and the loader ends with "0".
        assertEquals("1", status(ApiConstants.URL_SONG_BY_ALBUM + "4&page=1"));
        assertEquals("0", status(ApiConstants.URL_SONG_BY_ALBUM + "5&page=1"));
    }

    @Test
    public void aBodyClosedUnreadGivesItsConnectionBack() throws Exception {
        // Points the store at the app's cache directory before its client is taken.
        CacheStore.init(RuntimeEnvironment.getApplication().getCacheDir());
        // Emptying the pool first means the idle count afterwards counts only this request's
        // connection.
        CacheStore.client().connectionPool().evictAll();
        // The response is closed without its body ever being read.
        CacheStore.client().newCall(new Request.Builder().url(ApiConstants.LATEST_URL + 1).build()).execute().close();
        // One idle connection means the connection went back to the pool instead of being dropped.
        assertEquals(1, CacheStore.client().connectionPool().idleConnectionCount());
    }

    /** The titles a SongByCatActivity started with the intent lists once loaded. */
    private static List<String> titles(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume, so its load begins here.
        RecyclerView list = Robolectric.buildActivity(SongByCatActivity.class, intent).setup().get().findViewById(R.id.rv_song_by_cat);
        // An adapter set and the list shown together mark the end of the load.
        waitFor(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((SongAdapter) list.getAdapter()).getItem(i).getTitle());
        }
        return titles;
    }

    /** The status the songs loader ends with for the URL. */
    private static String status(String url) throws Exception {
        // A one-slot array lets the anonymous listener hand the result back, since a plain local
        // it captures cannot be reassigned.
        final String[] status = new String[1];
        new SongsFetchTask(new SongsListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String result, ArrayList<Song> songs) {
                // Only the status string is kept; the songs are ignored.
                status[0] = result;
            }
        }).execute(url);
        // The slot stays null until onEnd has run.
        waitFor(() -> status[0] != null);
        return status[0];
    }
}
