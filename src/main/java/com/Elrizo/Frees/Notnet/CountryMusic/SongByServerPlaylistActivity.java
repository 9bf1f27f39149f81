/*
 * Shows the songs of one server playlist, taken from the launching intent, in a list that loads
 * page by page from the server. onCreate finds the views and asks for the first page. For each
 * later page, the scroll listener adds a null placeholder row and calls loadSongs, whose task
 * listener appends the results, advances page and calls setupAdapter. updateViews switches between
 * the list and an error layout picked by errorMessage; that layout's retry button calls loadSongs
 * again. Tapping a song copies the loaded songs into the shared play queue and starts the player
 * service.
 */
package com.Elrizo.Frees.Notnet.CountryMusic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.library.adapter.SongAdapter;
import app.library.task.SongsFetchTask;
import app.library.listener.AlbumClickListener;
import app.library.listener.ItemClickListener;
import app.library.listener.SongsListener;
import app.library.model.Album;
import app.library.model.ServerPlaylist;
import app.library.model.Song;
import app.library.util.ApiConstants;
import app.library.util.AppEventBus;
import app.library.util.ContentHelper;
import app.library.util.EndlessScrollListener;

import com.google.android.material.appbar.AppBarLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongByServerPlaylistActivity extends BaseActivity {

    String type = "";
    ServerPlaylist playlistItem;
    Toolbar toolbar;
    CircularProgressBar progressBar;
    RecyclerView songList;
    ImageView collapseImage,collapseImage2;
    TextView noSongText;
    ArrayList<Song> songs;
    SongAdapter adapter;
    String errorMessage;
    SearchView searchView;
    FrameLayout emptyLayout;
    /**
     * Number of the next page to ask for. It starts at 1 and only advances when a page arrives
     * with songs, so a failed or offline request asks for the same page again.
     */
    int page=1;
    /**
     * endReached stops page requests once a page comes back empty. isLoading blocks a second
     * request while one is running. loadingMore tells loadSongs that a placeholder row sits at the
     * end of songs.
     */
    Boolean endReached = false, loadingMore = false,isLoading = false;
    ContentHelper playHelper;

    SearchView.OnQueryTextListener queryListener =
        new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String query) {
                // Filters only while the search view is expanded. Before the first page arrives
                // the adapter is still null, so typing then does nothing.
                if (adapter != null && !searchView.isIconified()) {
                    adapter.getFilter().filter(query);
                    adapter.notifyDataSetChanged();
                }
                return true;
            }

            public boolean onQueryTextSubmit(String newText) {
                // Returning false leaves submit to the SearchView's own handling, since filtering
                // already follows each text change.
                return false;
            }
        };

    private void setupAdapter() {
        // The first page makes the adapter; later pages are added to the songs it holds.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            updateViews();
            return;
        }
        adapter =
                new SongAdapter(
                        this,
                        songs,
                        new ItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                playHelper.handleClick(position, "");
                            }

                            @Override
                            public void onListChanged() {

                            }
                        },"online");

        songList.setAdapter(adapter);
        updateViews();
    }

    private void loadSongs() {
        // drop the loading placeholder row added by the scroll listener
        if (loadingMore) {
            // Removes the null placeholder row added by the scroll listener, so it never stays in
            // the list, whether or not the next page's songs come.
            songs.remove(songs.size() - 1);
            // After the removal, songs.size() equals the old last index: with 21 rows, the
            // placeholder sat at 20 and size is now 20.
            adapter.notifyItemRemoved(songs.size());
        }
        if (playHelper.isNetworkAvailable()) {

            SongsFetchTask songsFetchTask =
                    new SongsFetchTask(
                            new SongsListener() {
                                @Override
                                public void onStart() {
                                    // Only the first request, when nothing is listed yet, hides
                                    // the list and shows the full-screen progress bar; later pages
                                    // show the placeholder row instead.
                                    if(songs.size() == 0){
                                        songs.clear();
                                        emptyLayout.setVisibility(View.GONE);
                                        songList.setVisibility(View.GONE);
                                        progressBar.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onEnd(String code, ArrayList<Song> result) {
                                    // A code of "1" marks success and any other code shows the
                                    // server error. An empty successful page sets endReached, so
                                    // the scroll listener stops asking.
                                    if (code.equals("1")) {
                                        if (result.size() == 0) {
                                            errorMessage = getString(R.string.err_no_songs_found);
                                            endReached = true;
                                            updateViews();
                                        } else {
                                            page++;
                                            songs.addAll(result);
                                            // The adapter shows the new page, and updateViews
                                            // refreshes the song count.
                                            setupAdapter();
                                        }
                                    } else {
                                        errorMessage = getString(R.string.err_server);
                                        updateViews();
                                    }
                                    // Both outcomes hide the progress bar and clear isLoading, so
                                    // the next scroll can ask again.
                                    progressBar.setVisibility(View.GONE);
                                    isLoading = false;
                                }
                            });
            // The query uses the field page, so after two pages have arrived the URL ends in
            // "&page=3".
            songsFetchTask.execute(ApiConstants.URL_SONG_BY_PLAYLIST + playlistItem.getId() + "&page=" +page);
        } else {
            // the next scroll adds the placeholder row again and asks for the page again
            isLoading = false;
            errorMessage = getString(R.string.err_internet_not_conn);
            updateViews();
        }
    }

    public void updateViews() {
        // The header shows the count of loaded songs, for example "40 " followed by the songs
        // string.
        noSongText.setText(songs.size() + " " + getString(R.string.songs));
        if (songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            // Clears any earlier error view so repeated failures don't stack layouts.
            emptyLayout.removeAllViews();
            LayoutInflater layoutInflater =
                    (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
            // This local emptyLayout hides the field of the same name; the field is reached
            // through this.emptyLayout below.
            View emptyLayout = null;
            // errorMessage is matched against the three strings loadSongs sets to pick a layout:
            // with no connection, the internet layout is inflated.
            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                emptyLayout = layoutInflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                emptyLayout = layoutInflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                emptyLayout = layoutInflater.inflate(R.layout.layout_err_server, null);
            }
            ((TextView) emptyLayout.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            emptyLayout
                    .findViewById(R.id.btn_empty_try)
                    .setOnClickListener(
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The retry asks again for the same page, since page only
                                    // advanced on success.
                                    loadSongs();
                                }
                            });
            this.emptyLayout.addView(emptyLayout);
        }
    }

    public void onBackPressed() {
        // Back first collapses an expanded player panel, then closes an open dialog, and only
        // after that leaves the screen.
        if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            } else {
                super.onBackPressed();
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout contentFrameLayout = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_song_by_playlist, contentFrameLayout);
        // The drawer is locked closed on this screen.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        type = getIntent().getStringExtra("type");
        // The playlist arrives as a serialized extra under "item"; its id and image are used
        // below.
        playlistItem = (ServerPlaylist) getIntent().getSerializableExtra("item");

        playHelper = new ContentHelper(this, new AlbumClickListener() {

            @Override
            public void onClick(int position, String type) {
                // Tapping a song replaces the shared queue with every song loaded so far and
                // starts playing from the tapped position.
                ApiConstants.isOnline= true;
                ApiConstants.playQueue.clear();
                ApiConstants.playQueue.addAll(songs);
                ApiConstants.playPos = position;

                Intent songPlayIntent = new Intent(SongByServerPlaylistActivity.this, PlayerService.class);
                // The player service is started with the play action, reading the queue and
                // position just set.
                songPlayIntent.setAction("action.ACTION_PLAY");
                startService(songPlayIntent);

            }
        }) ;
        playHelper.styleWindow(getWindow());

        // headerView is inherited and is hidden on this screen.
        headerView.setVisibility(View.GONE);

        toolbar = findViewById(R.id.toolbar_playlist);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        songs = new ArrayList<>();

        emptyLayout = findViewById(R.id.fl_empty);
        progressBar = findViewById(R.id.pb_song_by_playlist);
        songList = findViewById(R.id.rv_song_by_playlist);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        songList.setLayoutManager(linearLayoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        songList.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if(!endReached && !isLoading) {
                    isLoading = true;
                    // placeholder row shown while the next page loads
                    songs.add(null);
                    adapter.notifyItemInserted(songs.size() - 1);

                    // Posting with no delay runs loadSongs on a later turn of the main looper,
                    // after this scroll callback has returned, instead of inside it.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            loadingMore = true;
                            loadSongs();
                        }
                    },0);
                }
            }
        });

        collapseImage =  findViewById(R.id.iv_collapse_playlist);
        collapseImage2 =  findViewById(R.id.iv_collapse_playlist2);
        // noSongText must be found before loadSongs, because the offline path calls updateViews at
        // once and writes to it.
        noSongText =  findViewById(R.id.tv_playlist_no_song);
        loadSongs();
        // Both header images show the playlist artwork.
        Picasso.get().load(playlistItem.getImage()).into(collapseImage);
        Picasso.get().load(playlistItem.getImage()).into(collapseImage2);
        AppBarLayout appBarLayout =  findViewById(R.id.mainappbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Fades the header as the app bar collapses: with a scroll range of 300, an offset
                // of -150 gives alpha 0.5 and -300 gives 0.
                noSongText.setAlpha(1-Math.abs((float)verticalOffset/(float)appBarLayout.getTotalScrollRange()));
                collapseImage.setAlpha(1-Math.abs((float)verticalOffset/(float)appBarLayout.getTotalScrollRange()));
                collapseImage2.setAlpha(1-Math.abs((float)verticalOffset/(float)appBarLayout.getTotalScrollRange()));
            }
        });

    }


    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like Back, so it also collapses the panel or closes a
        // dialog first.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // The search item folds into an expandable action view; its expanded state is what the
        // query listener checks.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * A sticky Album event is delivered on the main thread, including one posted before this
     * subscriber registered, and causes the rows to be redrawn.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album event) {
        // UI updates must run on MainThread, once the first page has made the adapter
        if (adapter != null)
            adapter.notifyDataSetChanged();
        // Removing the sticky event keeps it from being delivered again to a later subscriber.
        AppEventBus.getInstance().removeStickyEvent(event);
    }
}
