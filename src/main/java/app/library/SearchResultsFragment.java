/*
 * Shows paged song search results for the query held in ApiConstants.searchQuery and starts
 * playback when a result is tapped. onCreateView sets up the list and requests page 1. The endless
 * scroll listener asks for each next page, and submitting a new query from the action-bar
 * SearchView resets paging and starts over. loadSongs runs a SongsFetchTask whose onEnd either
 * appends songs to the shared songs list through setupAdapter or records an error message that
 * updateEmptyState turns into an error layout with a retry button. The page, endReached,
 * refreshing and loading fields coordinate these paths so scrolling does not start a second page
 * request while one is pending.
 */
package app.library;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Elrizo.Frees.Notnet.CountryMusic.MainActivity;
import com.Elrizo.Frees.Notnet.CountryMusic.PlayerService;
import com.Elrizo.Frees.Notnet.CountryMusic.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.library.adapter.SongAdapter;
import app.library.task.SongsFetchTask;
import app.library.listener.ItemClickListener;
import app.library.listener.SongsListener;
import app.library.model.Album;
import app.library.model.Song;
import app.library.util.ApiConstants;
import app.library.util.AppEventBus;
import app.library.util.ContentHelper;
import app.library.util.EndlessScrollListener;

public class SearchResultsFragment extends Fragment {

    RecyclerView songsView;
    SongAdapter adapter;
    /**
     * Songs from every page loaded so far for the current query; the adapter and the play queue
     * both read this same list.
     */
    ArrayList<Song> songs;
    FrameLayout emptyContainer;
    SearchView searchView;
    ContentHelper songSource;
    CircularProgressBar progressBar;
    /**
     * Set just before updateEmptyState runs for an empty list; its text is matched against the
     * three error strings to choose which layout to show.
     */
    String errorMessage;

    /**
     * Next page to request; it advances only after a page comes back with songs, so a failed
     * request is retried with the same number.
     */
    int page = 1;
    /**
     * endReached stops scroll loading once an empty page arrives, loading blocks a second scroll
     * request while one is pending, and refreshing makes setupAdapter notify the existing adapter
     * rather than build a new one.
     */
    Boolean endReached=false,refreshing=false,loading=false;
    // The page request in flight; a new query cancels it, so its songs are not added.
    SongsFetchTask task;

    /**
     * Handles submits from the action-bar search box; a submit while offline only shows a toast
     * and keeps the current results.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            if(songSource.isNetworkAvailable()) {
                // A new query restarts at page 1, with paging open again, and clearing refreshing
                // makes setupAdapter build a fresh adapter for it.
                page=1;
                endReached=false;
                refreshing = false;
                // The query is encoded so it can be appended to the URL as is; for example
                // "blue moon" is stored as "blue%20moon".
                ApiConstants.searchQuery = Uri.encode(s);
                if(task != null)
                    task.cancel(true);
                // Clearing the list first makes the new task's onStart see an empty list and show
                // the progress bar, and the notify removes the old rows at once.
                songs.clear();
                if(adapter != null)
                    adapter.notifyDataSetChanged();
                loadSongs();
            }
            else
                Toast.makeText(getContext(),getResources().getString(R.string.err_internet_not_conn),Toast.LENGTH_SHORT).show();
            // Returning true marks the submit as handled by this listener.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Returning false leaves typing to the SearchView's own handling; nothing is fetched
            // until submit.
            return false;
        }
    };

    /**
     * Requests the current page for the stored query, or, when offline, records the no-internet
     * error for updateEmptyState.
     */
    private void loadSongs() {

        if(songSource.isNetworkAvailable()) {
            task = new SongsFetchTask(new SongsListener() {
                @Override
                public void onStart() {

                    // The spinner replaces the list only for the first page; later pages load with
                    // the existing rows still visible.
                    if(songs.size()==0) {
                        songs.clear();
                        emptyContainer.setVisibility(View.GONE);
                        songsView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String result, ArrayList<Song> songsList) {
                    // A null context means the fragment was detached while the request ran, so the
                    // result is dropped.
                    if(getContext() != null) {
                        // The task reports success as the string "1"; any other value is handled
                        // as a server error.
                        if (result.equals("1")) {
                            if (songsList.size() == 0) {
                                errorMessage = getString(R.string.err_no_songs_found);
                                endReached = true;
                                // With earlier pages already shown, updateEmptyState keeps the
                                // list visible, so an empty later page only ends paging; only an
                                // empty first page shows the no-data layout.
                                updateEmptyState();
                            } else {
                                page++;
                                songs.addAll(songsList);
                                setupAdapter();
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }
                        progressBar.setVisibility(View.GONE);
                        // Cleared on every outcome so the next scroll can ask for more.
                        loading = false;
                    }
                }
            });
            // For example, page 2 of "blue moon" requests searchUrl followed by
            // "blue%20moon&page=2".
            task.execute(ApiConstants.searchUrl + ApiConstants.searchQuery +"&page="+ page);

        }
        else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
            // A page asked for by scrolling may be asked for again on the next scroll.
            loading = false;
        }
    }

    /**
     * Builds a new adapter for the first page of a query and only notifies the existing one for
     * pages loaded by scrolling.
     */
    private void setupAdapter() {
        if(!refreshing) {
            adapter = new SongAdapter(getContext(), songs, new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // A tap replaces the shared play queue with the whole result list and starts
                    // PlayerService at the tapped index, so position 3 plays the fourth song.
                    ApiConstants.isOnline=true;
                    ApiConstants.playQueue.clear();
                    ApiConstants.playQueue.addAll(songs);
                    ApiConstants.playPos = position;
                    Intent playIntent = new Intent(getContext(), PlayerService.class);
                    playIntent.setAction("action.ACTION_PLAY");

                    getContext().startService(playIntent);
                }

                @Override
                public void onListChanged() {

                }
            },"online");
            songsView.setAdapter(adapter);
            // The list is non-empty here, so this only swaps the empty container for the list.
            updateEmptyState();
        }
        else
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits event delivery to while the fragment
        // is started.
        AppEventBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        AppEventBus.getInstance().unregister(this);
        super.onStop();
    }

    public void updateEmptyState() {
        if (songs.size()> 0) {
            songsView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            songsView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Clearing first keeps repeated calls from stacking one error layout on another.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View inflatedView = null;
            if(errorMessage.equals(getString(R.string.err_no_songs_found)))
                inflatedView = inflater.inflate(R.layout.layout_err_nodata,null);
            else if(errorMessage.equals(getString(R.string.err_internet_not_conn)))
                inflatedView = inflater.inflate(R.layout.layout_err_internet,null);
            else if(errorMessage.equals(getString(R.string.err_server)))
                inflatedView = inflater.inflate(R.layout.layout_err_server,null);
            TextView msg=inflatedView.findViewById(R.id.tv_empty_msg);
            msg.setText(errorMessage);
            // Retry requests the same page again with the current flags.
            inflatedView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadSongs();
                }
            });
            emptyContainer.addView(inflatedView);
        }
    }

    /**
     * Because the subscription is sticky, an Album event posted while the fragment was stopped is
     * delivered on register; removing it afterwards stops it being delivered again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album event) {
        if(adapter != null)
            adapter.notifyDataSetChanged();
        AppEventBus.getInstance().removeStickyEvent(event);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves the inflated search menu as the only items in this menu.
        menu.clear();
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_search, menu);

        // Collapse-action-view lets the search item expand into the SearchView and fold back to an
        // icon.
        MenuItemCompat.setShowAsAction(menu .findItem(R.id.menu_search), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM |MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_song_by_cat, container, false);
        // Built before loadSongs, which needs it for the network check.
        songSource = new ContentHelper(getContext());
        ((MainActivity) getContext()).getSupportActionBar().setTitle(ApiConstants.searchQuery);

        songs = new ArrayList<>();

        emptyContainer = view.findViewById(R.id.fl_empty);

        progressBar = view.findViewById(R.id.pb_song_by_cat);
        songsView =  view.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager songLayoutManager = new LinearLayoutManager(getContext());
        songsView.setLayoutManager(songLayoutManager);
        songsView.setItemAnimator(new DefaultItemAnimator());

        songsView.setHasFixedSize(true);
        // Adding scroll listener
        songsView.addOnScrollListener(new EndlessScrollListener(songLayoutManager) {
            @Override
            public void onLoadMore(int current_page,int totalItemsCount) {
                // The loading flag blocks extra calls while scrolling near the end keeps firing
                // this callback.
                if (endReached != true && loading!=true) {

                    // Data is fetched asynchronously. Therefore, a handler can be set
                    // to mimick lazy loading.
                    loading = true;

                                // A zero delay posts the load to run after the current scroll
                                // callback returns.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshing = true;
                                        loadSongs();
                                    }
                                }, 0);

                }
            }
        });
        // The first page is requested as soon as the view is built.
        loadSongs();
        // Without this, onCreateOptionsMenu is not called and the search box does not appear.
        setHasOptionsMenu(true);


        return view;

    }
}
