/*
 * Shows the songs of one playlist, which arrives in the launching intent and is loaded from the
 * song database. They appear in a list under a collapsing app bar whose header images and song
 * count fade as it collapses. A tap goes through ContentHelper, whose callback puts the songs into
 * the shared play queue and starts PlayerService at the tapped position. A search action filters
 * the adapter, and the adapter's list-change callback refreshes the count and switches between the
 * list and an empty view.
 */
package com.Elrizo.Frees.Notnet.CountryMusic;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.library.adapter.SongAdapter;
import app.library.listener.AlbumClickListener;
import app.library.listener.ItemClickListener;
import app.library.model.Album;
import app.library.model.Playlist;
import app.library.model.Song;
import app.library.util.ApiConstants;
import app.library.util.AppEventBus;
import app.library.util.ContentHelper;

import com.google.android.material.appbar.AppBarLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongByMyPlaylistActivity extends BaseActivity {


    RecyclerView recyclerView;
    SongAdapter adapter;

    ArrayList<Song> songs;

    FrameLayout emptyLayout;

    CircularProgressBar progressBar;

    ImageView collapseImage;
    ImageView collapseImage2;
    TextView songCountText;
    Playlist playlist;
    Toolbar toolbar;
    SearchView searchView;
    AppBarLayout appBarLayout;
   ContentHelper musicPlayer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout contentFrameLayout = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_song_by_playlist, contentFrameLayout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);


        // The intent must carry a Playlist under the key "item", because a null extra makes the
        // later playlist.getId() call throw.
        playlist = (Playlist) getIntent().getSerializableExtra("item");
        musicPlayer = new ContentHelper(this, new AlbumClickListener() {
            @Override
            public void onClick(int pos, String type) {
                // The current songs field is read at click time, so the whole database list
                // replaces the shared queue and pos indexes into it; for example, tapping the
                // third row queues every song and sets playPos to 2.
                ApiConstants.isOnline = true;
                ApiConstants.playQueue.clear();
                ApiConstants.playQueue.addAll(songs);
                ApiConstants.playPos = pos;
                Intent in = new Intent(SongByMyPlaylistActivity.this, PlayerService.class);
                in.setAction("action.ACTION_PLAY");
                startService(in);
            }
        });
        musicPlayer.styleWindow(getWindow());
        headerView.setVisibility(View.GONE);




        appBarLayout = findViewById(R.id.mainappbar);
        toolbar = findViewById(R.id.toolbar_playlist);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // This empty list is replaced by the database result below, so the adapter is built on
        // that result and not on this instance.
        songs = new ArrayList<>();
        emptyLayout = findViewById(R.id.fl_empty);
        progressBar = findViewById(R.id.pb_song_by_playlist);
        progressBar.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.rv_song_by_playlist);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);


        // This must run before setupAdapter, because the adapter and updateEmptyState both read
        // the songs field.
        songs = songDatabase.getPlaylistSongs(playlist.getId(), true);


        collapseImage = findViewById(R.id.iv_collapse_playlist);
        collapseImage2 = findViewById(R.id.iv_collapse_playlist2);
        songCountText = findViewById(R.id.tv_playlist_no_song);
        // The image at index 3 of the playlist's images is shown in both header views.
        Picasso.get().load(playlist.getImages().get(3)).into(collapseImage);
        Picasso.get().load(playlist.getImages().get(3)).into(collapseImage2);


        AppBarLayout appbar = (AppBarLayout) findViewById(R.id.mainappbar);
        // Fades the header views out as the app bar collapses
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The offset runs from 0 when expanded to minus the total scroll range when
                // collapsed; with a range of 300 and i = -150 the alpha is 1 - 0.5 = 0.5, and at
                // -300 it reaches 0.
                songCountText.setAlpha(1 - Math.abs(((float) i) / appBarLayout.getTotalScrollRange()));
                collapseImage.setAlpha(1 - Math.abs(((float) i) / appBarLayout.getTotalScrollRange()));
                collapseImage2.setAlpha(1 - Math.abs(((float) i) / appBarLayout.getTotalScrollRange()));

            }
        });

        setupAdapter();

    }

    private void setupAdapter() {
        // The adapter gets the same songs list. onListChanged lets the adapter re-run the count
        // and empty-view logic after it changes the list, and a row tap passes only its position
        // to ContentHelper.
        adapter = new SongAdapter(this, songs, new ItemClickListener() {
            @Override
            public void onListChanged() {
                updateEmptyState();
            }

            @Override
            public void onItemClick(int position) {
                musicPlayer.handleClick(position, "");
            }
        }, "playlist");
        recyclerView.setAdapter(adapter);
        // Called once here so the count text and the empty view match the list as first loaded.
        updateEmptyState();
    }


    @Override
    public void onBackPressed() {
        // Back first collapses an expanded player panel, then dismisses an open dialog, and only
        // leaves the screen when neither applies.
        if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        // Filters the song list while the query text changes
        @Override
        public boolean onQueryTextChange(String s) {
            if (adapter != null) {
                // Query changes that arrive while the search view is iconified are ignored, so the
                // adapter keeps its last filter.
                if (!searchView.isIconified()) {
                    adapter.getFilter().filter(s);
                    adapter.notifyDataSetChanged();
                }
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            // Returning false leaves submit handling to the SearchView's default behaviour, since
            // filtering already happens as the text changes.
            return false;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening search collapses the app bar, which through the offset listener also
                // fades the header views to zero.
                appBarLayout.setExpanded(false);
            }
        });

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up button goes through the same panel, dialog and finish order as the hardware
            // back key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * A sticky Album event is handled on the main thread by redrawing every row, then removed so
     * it is not delivered again on a later registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album event) {
        adapter.notifyDataSetChanged();
        AppEventBus.getInstance().removeStickyEvent(event);
    }


    public void updateEmptyState() {

        songCountText.setText(songs.size() + " " + getString(R.string.songs));
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }else {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            // Old children are cleared before inflating so that repeated empty-state calls do not
            // stack several error layouts, and the retry button of that layout is hidden here.
            emptyLayout.removeAllViews();
            View errLayout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_err_nodata, null);
            errLayout.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyLayout.addView(errLayout);
        }


    }


}
