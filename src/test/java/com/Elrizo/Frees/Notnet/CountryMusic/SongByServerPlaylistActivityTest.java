package com.Elrizo.Frees.Notnet.CountryMusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import app.library.model.ServerPlaylist;

/** A catalogue playlist opened by its ServerPlaylist "item" lists its songs and shows their count. */
public class SongByServerPlaylistActivityTest extends AppTest {

    @Test
    public void listsThePlaylistsSongsAndTheirCount() throws Exception {
        JSONObject playlist = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/catalogue.json")),
                StandardCharsets.UTF_8)).getJSONArray("playlists").getJSONObject(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SongByServerPlaylistActivity.class)
                .putExtra("item", new ServerPlaylist(playlist.getString("id"), playlist.getString("name"), playlist.getString("image")));
        SongByServerPlaylistActivity screen = Robolectric.buildActivity(SongByServerPlaylistActivity.class, intent).setup().get();
        waitFor(() -> screen.progressBar.getVisibility() == View.GONE);

        // Offline, a scroll to the end leaves no load-more row, and the next one asks again.
        online(false);
        scrollToEnd(screen.songList);
        assertEquals(Arrays.asList(false, 10), Arrays.asList(screen.isLoading, screen.adapter.getItemCount()));
        online(true);
        // Page 2 (12 songs) joins the rows in view; the next page is empty: the load-more row goes, the list ends.
        scrollToEnd(screen.songList);
        waitFor(() -> screen.songs.size() == 12 && !screen.isLoading);
        assertTrue(((LinearLayoutManager) screen.songList.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        scrollToEnd(screen.songList);
        waitFor(() -> screen.endReached && !screen.isLoading);
        JSONArray ids = playlist.getJSONArray("song_ids");
        assertEquals(ids.length() + " Songs", screen.noSongText.getText().toString());
        assertEquals(ids.length(), screen.adapter.getItemCount());
        for (int i = 0; i < ids.length(); i++) {
            assertEquals(ids.getString(i), screen.adapter.getItem(i).getId());
        }
    }
}
