/*
 * Lists the songs of one category, album, artist or playlist, paging them in from the server as
 * the user scrolls, or shows a song list passed in directly for the banner type. onCreate reads
 * the extras and builds a ContentHelper whose album callback copies the list into
 * ApiConstants.playQueue and starts PlayerService, then either sets up the adapter at once or
 * calls loadSongs. loadSongs runs a SongsFetchTask for the current page; its onEnd appends
 * results, advances page and calls setupAdapter, or records an error message for updateEmptyState.
 * The isLoading, isRefreshing and noMorePages flags, shared by the scroll listener and the fetch
 * callbacks, keep page requests one at a time and stop paging once a page comes back empty.
 */
package com.Elrizo.Frees.Notnet.CountryMusic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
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
import app.library.model.Song;
import app.library.util.ApiConstants;
import app.library.util.AppEventBus;
import app.library.util.ContentHelper;
import app.library.util.EndlessScrollListener;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongByCatActivity extends BaseActivity {
    /**
     * errorMessage is set before each updateEmptyState call from loading, and its text also
     * chooses which error layout is shown.
     */
    String type = "", categoryId = "", categoryName = "", errorMessage;
    SearchView searchView;
    RecyclerView recyclerView;
    FrameLayout emptyContainer;
    CircularProgressBar progressBar;
    ArrayList<Song> songs;
    SongAdapter songListAdapter;
    ContentHelper playerHelper;

    /**
     * fromPush makes back open MainActivity; noMorePages is set once a page returns no songs;
     * isRefreshing switches setupAdapter from creating to notifying; isLoading blocks overlapping
     * page requests.
     */
    Boolean fromPush = false, noMorePages = false, isRefreshing = false, isLoading = false;
    /**
     * Next page to request; it only advances after a page returns songs, so an empty or failed
     * request leaves the same page to be asked for again.
     */
    int page = 1;
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false on submit leaves the SearchView's default handling in place;
            // filtering already happens on each text change.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Filter the list with the query text
            if (songListAdapter != null && !searchView.isIconified()) {
                songListAdapter.getFilter().filter(query);
                songListAdapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated into the content frame set up by BaseActivity, which also
        // supplies toolbar, drawerLayout, slidingPanel and dialog.
        FrameLayout homeView = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_song_by_cat, homeView);

        // Locking the drawer closed keeps it from being swiped open on this screen.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        fromPush = getIntent().getBooleanExtra("isPush", false);
        type = getIntent().getStringExtra("type");
        categoryId = getIntent().getStringExtra("id");
        categoryName = getIntent().getStringExtra("name");

        playerHelper = new ContentHelper(this, new AlbumClickListener() {
            @Override
            public void onClick(int position, String type) {
                // Playing copies the whole current list into the shared queue and points playPos
                // at the tapped row before asking PlayerService to play, after setting the shared
                // isOnline flag.
                ApiConstants.isOnline = true;
                ApiConstants.playQueue.clear();
                ApiConstants.playQueue.addAll(songs);
                ApiConstants.playPos = position;
                Intent intent = new Intent(SongByCatActivity.this, PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                startService(intent);
            }
        });
        playerHelper.styleWindow(getWindow());

        toolbar.setTitle(categoryName);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);

        emptyContainer = findViewById(R.id.fl_empty);
        progressBar = findViewById(R.id.pb_song_by_cat);
        recyclerView = findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // Banner songs arrive complete in the intent, so no request is made and the spinner is
        // hidden straight away.
        if (type.equals(getString(R.string.banner))) {
            songs = (ArrayList<Song>) getIntent().getSerializableExtra("songs");
            setupAdapter();
            progressBar.setVisibility(View.GONE);
        } else {
            songs = new ArrayList<>();
            loadSongs();
        }

        // The listener's own page argument is not used; loadSongs reads this activity's page field
        // instead.
        recyclerView.addOnScrollListener(new EndlessScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!noMorePages && !isLoading) {
                    // isLoading is set before the load is posted, so further scroll events are
                    // ignored until onEnd clears it.
                    isLoading = true;
                    // A zero delay still runs the load on a later pass of the main loop rather
                    // than inside the scroll callback.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // Marks later loads so setupAdapter notifies the existing adapter
                            // instead of replacing it.
                            isRefreshing = true;
                            loadSongs();
                        }
                    }, 0);
                }
            }
        });
    }

    /**
     * The first call creates a SongAdapter in "online" mode over songs, attaches it and updates
     * the empty state; calls after scrolling take the notify branch.
     */
    private void setupAdapter() {
        if (!isRefreshing) {
            songListAdapter = new SongAdapter(SongByCatActivity.this, songs, new ItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    playerHelper.handleClick(pos,"");
                }
                @Override
                public void onListChanged() {

                }
            }, "online");
            recyclerView.setAdapter(songListAdapter);
            updateEmptyState();
        } else {
            // Later pages are already in the list, so only refresh the adapter
            songListAdapter.notifyDataSetChanged();
        }

    }

    private void loadSongs() {
        if (playerHelper.isNetworkAvailable()) {
            SongsFetchTask songsFetchTask = new SongsFetchTask(new SongsListener() {
                @Override
                public void onStart() {
                    // Only the first load, on an empty list, hides the list and shows the spinner;
                    // later pages load while the current rows stay visible.
                    if (songs.size() == 0) {
                        songs.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String code, ArrayList<Song> newSongs) {
                    // Code "1" marks a successful response; any other code is treated as a server
                    // error.
                    if (code.equals("1")) {
                        // An empty page ends paging for good through noMorePages; updateEmptyState
                        // only changes the screen when the whole list is empty, so earlier pages
                        // stay shown.
                        if (newSongs.size() == 0) {
                            errorMessage = getString(R.string.err_no_songs_found);
                            noMorePages = true;
                            updateEmptyState();
                        } else {
                            // Example: the first load asks for page 1; on success page becomes 2,
                            // so the next scroll-triggered load asks for page 2.
                            page++;
                            songs.addAll(newSongs);
                            setupAdapter();
                        }
                    } else {
                        errorMessage = getString(R.string.err_server);
                        updateEmptyState();
                    }
                    // The spinner is hidden and isLoading cleared on every result, so the next
                    // scroll can request again.
                    progressBar.setVisibility(View.GONE);
                    isLoading = false;
                }
            });
            // Categories, albums and playlists append categoryId and then the current page number
            // to their base address.
            String link = "";
            if (type.equals(getString(R.string.categories))) {
                link = ApiConstants.URL_SONG_BY_CAT + categoryId + "&page=" + page;
            } else if (type.equals(getString(R.string.albums))) {
                link = ApiConstants.URL_SONG_BY_ALBUM + categoryId + "&page=" + page;
            } else if (type.equals(getString(R.string.artist))) {
                // Artist requests use the name rather than the id, URL-encoded. "Big Band"
                // becomes "Big%20Band".
                link = ApiConstants.URL_SONG_BY_ARTIST + Uri.encode(categoryName) + "&page=" + page;
            } else if (type.equals(getString(R.string.playlist))) {
                link = ApiConstants.URL_SONG_BY_PLAYLIST + categoryId + "&page=" + page;
            }
            songsFetchTask.execute(link);
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
            // A page asked for by scrolling may be asked for again on the next scroll.
            isLoading = false;
        }
    }

    /**
     * On an empty list, picks the error layout matching errorMessage, shows the message in it and
     * wires its retry button to loadSongs; a non-empty list stays visible whatever the error.
     */
    public void updateEmptyState() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Clearing first stops repeated errors from stacking layouts in the container.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = null;
            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                layout = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                layout = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                layout = inflater.inflate(R.layout.layout_err_server, null);
            }
            ((TextView) layout.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            layout.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry requests the current page again, since page only advances after a
                    // successful load.
                    loadSongs();
                }
            });
            emptyContainer.addView(layout);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded player panel, then dismisses an open dialog, then for a
        // push launch opens MainActivity in place of this screen, and only otherwise goes back
        // normally.
        if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            // The double negative reads as: a dialog exists and is showing.
            if (!(dialog == null || !dialog.isShowing())) {
                dialog.dismiss();
            } else if (fromPush) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // The collapse flag lets the search field fold back into its icon when closed.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * A sticky main-thread subscription also receives an Album event posted before this subscriber
     * registered; it only redraws the rows and then removes the event from the bus's sticky store
     * so it is not delivered again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album event) {
        if (songListAdapter != null)
            songListAdapter.notifyDataSetChanged();
        AppEventBus.getInstance().removeStickyEvent(event);
    }
}
