package com.Elrizo.Frees.Notnet.CountryMusic;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.library.model.Playlist;
import app.library.util.ApiConstants;
import app.library.util.ContentHelper;
import app.library.util.FavoritesStore;

import java.util.ArrayList;

/**
 * Picks where to take songs from for the offline playlist "pid": all device songs, recent songs
 * or one of the other offline playlists. The choice opens SelectSongActivity.
 */
public class Add2OfflinePlaylistActivity extends AppCompatActivity {
    String playlistId = "";
    ListView sourceList;
    ContentHelper contentHelper;
    /** The other offline playlists, listed after the two fixed entries. */
    ArrayList<Playlist> playlists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_2_offline_playlist);

        playlistId = getIntent().getStringExtra("pid");
        contentHelper = new ContentHelper(this);
        contentHelper.styleWindow(getWindow());

        Toolbar toolbar = findViewById(R.id.toolbar_add2playlist);
        toolbar.setTitle(getString(R.string.add_songs));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Every offline playlist except the one being added to.
        playlists = new ArrayList<>();
        for (Playlist playlist : new FavoritesStore(this).getPlaylists(false)) {
            if (!playlist.getId().equals(playlistId)) {
                playlists.add(playlist);
            }
        }
        ArrayList<String> names = new ArrayList<>();
        names.add(getString(R.string.all_songs));
        names.add(getString(R.string.recent_songs));
        for (Playlist playlist : playlists) {
            names.add(playlist.getName());
        }

        sourceList = findViewById(R.id.lv_add2playlist);
        sourceList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        sourceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openSource(position);
            }
        });
    }

    /**
     * Opens the song picker for row position: 0 all songs, 1 recent songs, then the playlists.
     * This screen closes, so back from the picker returns to the playlist.
     */
    private void openSource(int position) {
        Intent intent = new Intent(this, SelectSongActivity.class);
        intent.putExtra("pid", playlistId);
        if (position == 0) {
            // The picker lists the shared device songs; they are read here if not loaded yet.
            if (ApiConstants.songs.size() == 0) {
                contentHelper.loadSongs();
            }
            intent.putExtra("type", getString(R.string.songs));
        } else if (position == 1) {
            intent.putExtra("type", getString(R.string.recent));
        } else {
            intent.putExtra("type", getString(R.string.playlist));
            intent.putExtra("play_id", playlists.get(position - 2).getId());
        }
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
