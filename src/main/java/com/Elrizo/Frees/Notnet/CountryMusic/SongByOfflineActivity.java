/*
 * Shows the device songs of one album or artist inside the BaseActivity frame and plays them on a
 * tap. onCreate reads the extras, builds a ContentHelper around a listener that turns this list
 * into the shared play queue, then starts LoadSongsTask. The task queries MediaStore through the
 * helper off the main thread. Back on the main thread it fills songs and only then creates the
 * adapter, so songAdapter stays null until the first load ends. Each start of PlayerService posts
 * a sticky Album that makes the list redraw.
 */
package com.Elrizo.Frees.Notnet.CountryMusic;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.library.adapter.SongAdapter;
import app.library.listener.AlbumClickListener;
import app.library.listener.ItemClickListener;
import app.library.model.Album;
import app.library.model.Song;
import app.library.util.ApiConstants;
import app.library.util.AppEventBus;
import app.library.util.ContentHelper;


import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The device songs of one album or artist, from the extras "type" (albums or artist), "id" and
 * "name". Tapping a song plays this list.
 */
public class SongByOfflineActivity extends BaseActivity {
    /**
     * All three come from the intent extras: type picks the query column, itemId is the value
     * matched and itemName becomes the toolbar title.
     */
    String type = "", itemId = "", itemName = "";
    RecyclerView recyclerView;
    FrameLayout emptyContainer;
    CircularProgressBar progressBar;
    /**
     * Created empty in onCreate and refilled in place by the task, so the adapter and the play
     * listener always read this same list object.
     */
    ArrayList<Song> songs;
    SongAdapter songAdapter;
    ContentHelper contentHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, which sets the frame layout that holds content_frame, the
        // toolbar and the drawer used below.
        FrameLayout contentView = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_song_by_cat, contentView);

        // Locked closed, the drawer cannot be swiped open on this sub-screen.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        type = getIntent().getStringExtra("type");
        itemId = getIntent().getStringExtra("id");
        itemName = getIntent().getStringExtra("name");

        contentHelper = new ContentHelper(this, new AlbumClickListener() {
            @Override
            public void onClick(int position, String s) {
                // The queue becomes this list of device songs, then the service plays the
                // tapped one.
                ApiConstants.isOnline = false;
                // Clearing first makes the queue exactly this list, copied at tap time. With
                // isOnline false, PlayerService records the song as an offline recent.
                ApiConstants.playQueue.clear();
                ApiConstants.playQueue.addAll(songs);
                // The tapped row's position; PlayerService plays nothing if it lies past the end
                // of the queue.
                ApiConstants.playPos = position;
                Intent intent = new Intent(SongByOfflineActivity.this, PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                startService(intent);
            }
        });
        contentHelper.styleWindow(getWindow());

        toolbar.setTitle(itemName);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);

        emptyContainer = findViewById(R.id.fl_empty);
        progressBar = findViewById(R.id.pb_song_by_cat);
        recyclerView = findViewById(R.id.rv_song_by_cat);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        songs = new ArrayList<>();
        // The task takes no parameters; loadSongs reads type and itemId from the fields.
        new LoadSongsTask().execute();
    }

    /**
     * Reads the album's or artist's songs from MediaStore off the main thread, then shows them.
     */
    class LoadSongsTask extends AsyncTask<String, String, ArrayList<Song>> {

        @Override
        protected void onPreExecute() {
            // Only the spinner shows while loading; onPostExecute hides it after setupAdapter has
            // chosen between the list and the empty message.
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<Song> doInBackground(String... params) {
            return loadSongs();
        }

        @Override
        protected void onPostExecute(ArrayList<Song> result) {
            // Runs on the main thread, so songs is only changed there.
            songs.clear();
            songs.addAll(result);
            setupAdapter();
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The music of this album (by ALBUM_ID) or artist (by ARTIST_ID).
     */
    private ArrayList<Song> loadSongs() {
        // Any type other than the artist string, the albums one included, queries by ALBUM_ID. For
        // example, an artist with id "7" gives the selection "artist_id = ?" bound to "7".
        String column = type.equals(getString(R.string.artist))
                ? MediaStore.Audio.Media.ARTIST_ID : MediaStore.Audio.Media.ALBUM_ID;
        return contentHelper.querySongs(column + " = ?", new String[]{itemId});
    }

    private void setupAdapter() {
        songAdapter = new SongAdapter(this, songs, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Taps are handed to contentHelper rather than played here.
                contentHelper.handleClick(position, "");
            }

            @Override
            public void onListChanged() {
                // Lets the screen switch between list and empty message whenever the adapter
                // reports that its list changed.
                updateEmptyState();
            }
        }, "");
        recyclerView.setAdapter(songAdapter);
        updateEmptyState();
    }

    /**
     * Shows the list, or the no-songs message with its retry button hidden.
     */
    public void updateEmptyState() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Clearing first keeps repeated calls from stacking one message on top of another.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.layout_err_nodata, null);
            ((TextView) layout.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_no_songs_found));
            // Hidden because this screen loads only once, in onCreate, and has no reload to offer.
            layout.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(layout);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home goes through BaseActivity's back order, so it first collapses an expanded
            // player panel or closes a dialog before leaving.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A song started playing: the list is redrawn. The sticky event is consumed; it can arrive
     * before the songs have loaded, when there is no adapter yet.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album album) {
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
        // Without removal, the register call in BaseActivity.onStart would deliver the same Album
        // again each time this screen comes back.
        AppEventBus.getInstance().removeStickyEvent(album);
    }
}
