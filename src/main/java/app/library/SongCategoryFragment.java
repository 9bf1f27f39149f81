/*
 * Shows the paged song list of a category and starts playback when a song is tapped, loading the
 * next page whenever the list is scrolled near its end. onCreateView sets up the list and requests
 * page 1. onLoadMore appends a null placeholder row and schedules loadSongs, which removes that
 * row before running a SongsFetchTask whose onEnd appends the new songs through setupAdapter or
 * records an error for updateEmptyState. Submitting a query in the action-bar SearchView stores it
 * in ApiConstants.searchQuery and swaps this fragment for a SearchResultsFragment on the back
 * stack. The page, endReached, refreshing and loading fields are shared between the scroll, fetch
 * and retry paths.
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

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Elrizo.Frees.Notnet.CountryMusic.PlayerService;
import com.Elrizo.Frees.Notnet.CountryMusic.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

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

public class SongCategoryFragment extends Fragment  {

    RecyclerView songsView;
    SongAdapter adapter;
    /**
     * Songs of all pages loaded so far, plus a trailing null while a page is loading; it is also
     * copied into the play queue when a song is tapped.
     */
    ArrayList<Song> songs;
    FrameLayout emptyContainer;
    SearchView searchView;
    ContentHelper songSource;
    CircularProgressBar progressBar;
    String errorMessage;

    /**
     * Next page number appended to categoryUrl; it advances only after a page returns songs.
     */
    int page = 1;
    /**
     * endReached stops scroll loading after an empty page, loading allows one pending scroll load
     * at a time, and refreshing stays true after the first scroll load so loadSongs drops the
     * placeholder and setupAdapter notifies rather than rebuilds.
     */
    Boolean endReached=false,refreshing=false,loading=false;

    /**
     * Hands a submitted query over to search results instead of searching within this list.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            // SearchResultsFragment reads this encoded value for its request URL and title; "blue
            // moon" is stored as "blue%20moon".
            ApiConstants.searchQuery = Uri.encode(s);
            SearchResultsFragment newFragment = new SearchResultsFragment();
            // The fragment removed is the one at index backStackEntryCount in the manager's
            // fragment list, so index 0 when nothing is on the back stack.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount())); //removes the current Fragment
            transaction.add(R.id.fragment, newFragment,getString(R.string.search)); //and adds the search results Fragment
            transaction.addToBackStack(getString(R.string.search)); //and will be added to the back stack, so that the user can navigate back
            transaction.commit();
            // Returning false lets the SearchView also apply its own submit handling.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Typing alone triggers nothing here.
            return true;
        }
    };
    /**
     * Requests the current page, or records the no-internet error for updateEmptyState when
     * offline.
     */
    private void loadSongs() {
        // While refreshing, the last item is taken to be the null placeholder added by onLoadMore
        // and is removed before the next page is asked for, online or not.
        if(refreshing) {
            songs.remove(songs.size() - 1);
            // For example, with 20 songs and the placeholder at index 20, removal leaves size 20,
            // so position 20 is reported as removed.
            adapter.notifyItemRemoved(songs.size());
        }
        if(songSource.isNetworkAvailable()) {
            // The request URL is categoryUrl followed by the page number, so page 3 appends "3".
            new SongsFetchTask(new SongsListener() {
                @Override
                public void onStart() {
                    // The spinner replaces the list only while nothing is loaded, that is for the
                    // first page.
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
                    if (getContext() != null) {
                        // The task reports success as the string "1"; any other value is handled
                        // as a server error.
                        if (result.equals("1")) {
                            if (songsList.size() == 0) {

                                    errorMessage = getString(R.string.err_no_songs_found);
                                    endReached = true;
                                    // If earlier pages are shown this leaves the list visible and
                                    // only stops paging; an empty first page shows the no-data
                                    // layout.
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
                        // Cleared on every outcome so the next scroll can add a new placeholder
                        // and request.
                        loading = false;
                    }
                }
            }).execute(ApiConstants.categoryUrl + page);
        }
        else {
            // the next scroll adds the placeholder again and asks for the same page
            loading = false;
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
        }
    }

    /**
     * Builds the adapter for the first page and only notifies it once scroll loading has set
     * refreshing.
     */
    private void setupAdapter() {
        if(!refreshing) {
            adapter = new SongAdapter(getContext(), songs, new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The tap goes to songSource.handleClick with an empty type string; songSource
                    // holds the AlbumClickListener built in onCreateView.
                    songSource.handleClick(position,"");
                }

                @Override
                public void onListChanged() {

                }
            },"online");
            songsView.setAdapter(adapter);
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
     * Because the subscription is sticky, an Album event posted while stopped is delivered on
     * register; removing it stops later redelivery.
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

        MenuItemCompat.setShowAsAction(menu .findItem(R.id.menu_search), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM |MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_song_by_cat, container, false);
        // songSource both checks the network and carries the click listener; its onClick replaces
        // the shared play queue with the current songs and starts PlayerService from the tapped
        // position.
        songSource = new ContentHelper(getContext(), new AlbumClickListener() {
            @Override
            public void onClick(int position, String type) {
                ApiConstants.isOnline=true;
                ApiConstants.playQueue.clear();
                ApiConstants.playQueue.addAll(songs);
                ApiConstants.playPos = position;
                    Intent playIntent = new Intent(getContext(), PlayerService.class);
                    playIntent.setAction("action.ACTION_PLAY");

                getContext().startService(playIntent);
            }
        });

        // songs must exist before loadSongs and the click listener use it.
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
                // loading stays true until onEnd or the offline branch clears it, so only one
                // placeholder is added at a time.
                if (endReached!=true && loading!=true) {

                    loading = true;
                    // Placeholder item shown while the next page loads
                    songs.add(null);
                    // With 20 songs, the placeholder goes to index 20 and that position is
                    // reported as inserted.
                    adapter.notifyItemInserted(songs.size() - 1);

                    // Data is fetched asynchronously. Therefore, a handler can be set
                    // to mimick lazy loading.
                        Handler handler = new Handler();
                        // A zero delay posts the load to run after the current scroll callback
                        // returns.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // This tells loadSongs to remove the placeholder and tells
                                // setupAdapter to notify instead of replacing the adapter.
                                refreshing = true;
                                loadSongs();
                            }
                        }, 0);
                    }
                }
        });
        // The first page is requested as soon as the view is built, with refreshing still false so
        // no placeholder is removed.
        loadSongs();
        // Without this, onCreateOptionsMenu is not called and the search box does not appear.
        setHasOptionsMenu(true);


        return view;

    }
}
