/*
 * Shows a paged list of the latest songs fetched from the server and plays a tapped song through
 * PlayerService. When the network is up, fetchSongs asks SongsFetchTask for the page numbered by
 * page. Status "1" with songs appends them and advances page, and status "1" with none marks the
 * end. Any other status, or no network, leads to an error layout whose retry button calls
 * fetchSongs again. EndlessScrollListener triggers later pages: loading stops a scroll from
 * starting a fetch while a scroll-started one is pending, endReached stops loads after an empty
 * page, and refreshing makes showSongs update the existing adapter. Between onStart and onStop the
 * fragment listens on AppEventBus for Album events that redraw the rows.
 */
package app.library;

import android.content.Context;
import android.content.Intent;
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

public class LatestFragment extends Fragment {

    SearchView searchView;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // Kept so the query listener can check isIconified.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        public boolean onQueryTextChange(String newText) {
            // Skipped until the first page has built the adapter, and while search is collapsed.
            if (songAdapter != null && !searchView.isIconified()) {
                songAdapter.getFilter().filter(newText);
                songAdapter.notifyDataSetChanged();
            }
            return true;
        }

        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };

    FrameLayout emptyView;
    RecyclerView songList;
    CircularProgressBar progressBar;

    ContentHelper playbackController;
    SongAdapter songAdapter;

    /**
     * Every loaded page is appended here; the adapter is built over it and the tap callback copies
     * it into the play queue.
     */
    ArrayList<Song> songs;
    /**
     * endReached is set after an empty page and is not reset in this class, which ends scroll
     * loads. refreshing is set by the first scroll load. loading lasts from onLoadMore until onEnd
     * or the no-network branch.
     */
    Boolean endReached = false, refreshing = false, loading = false;
    /**
     * Holds one of three resource strings, and updateEmptyView picks its layout by comparing
     * against them.
     */
    String errorMessage;

    public LatestFragment() {
        // Required empty public constructor
    }

    /**
     * Next page to request: it starts at 1 and rises only after a non-empty successful page. After
     * pages 1 and 2 load it is 3, so the next request is LATEST_URL + "3".
     */
    int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_latest, container, false);
        setHasOptionsMenu(true);
        playbackController = new ContentHelper(getActivity(), new AlbumClickListener() {
            @Override
            public void onClick(int position, String type) {
                ApiConstants.isOnline = true;
                // The whole loaded list replaces the shared queue, and the position indexes into
                // it: with 20 songs loaded, tapping row 4 queues all 20 with playPos 4.
                ApiConstants.playQueue.clear();
                ApiConstants.playQueue.addAll(songs);
                ApiConstants.playPos = position;

                // The intent carries only the play action; the song data travels through the
                // ApiConstants fields set above.
                Intent i = new Intent(getActivity(), PlayerService.class);
                i.setAction("action.ACTION_PLAY");
                getActivity().startService(i);
            }
        });

        // Each new view starts with an empty list, so the fetch listener's onStart shows the
        // progress bar for its first page.
        this.songs = new ArrayList<>();
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_latest);
        songList = (RecyclerView) view.findViewById(R.id.rv_latest);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        songList.setLayoutManager(layoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        // Turning nested scrolling off keeps this list from passing its scrolls to a
        // nested-scrolling parent.
        songList.setNestedScrollingEnabled(false);

        emptyView = (FrameLayout) view.findViewById(R.id.fl_empty);

        // The fragment's own page field, not the listener's page argument, decides which page is
        // requested.
        songList.addOnScrollListener(new EndlessScrollListener(layoutManager) {

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (endReached || loading) return;
                // Set before posting, so a second scroll callback that comes before the fetch runs
                // returns early.
                loading = true;
                Handler handler = new Handler();
                // A zero-delay post runs the fetch on a later pass of the main looper, outside the
                // scroll callback.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // From the first scroll load on, showSongs notifies the existing adapter
                        // instead of replacing it.
                        refreshing = true;
                        fetchSongs();
                    }
                }, 0);
            }
        });

        // The first page is requested with refreshing still false, so its result builds the
        // adapter.
        fetchSongs();

        return view;
    }

    private void fetchSongs() {
        if (playbackController.isNetworkAvailable()) {
            new SongsFetchTask(new SongsListener() {
                @Override
                public void onStart() {
                    // Only the first page hides the list and empty view behind the progress bar;
                    // later pages load under the visible list.
                    if (songs.size() == 0) {
                        songs.clear();
                        emptyView.setVisibility(View.GONE);
                        songList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String status, ArrayList<Song> newSongs) {
                    // After detaching, getString would have no context, so the result is dropped.
                    if (getActivity() == null)
                        return;

                    if (status.equals("1")) {
                        // An empty page ends scroll loading. The no-songs layout appears only if
                        // nothing was loaded before, because updateEmptyView keeps the list when
                        // songs is non-empty.
                        if (newSongs.size() == 0) {
                            errorMessage = getString(R.string.err_no_songs_found);
                            endReached = true;
                            updateEmptyView();
                        } else {
                            // page advances only here, so a failed request is asked for again with
                            // the same number.
                            page++;
                            songs.addAll(newSongs);
                            showSongs();
                        }
                    } else {
                        errorMessage = getString(R.string.err_server);
                        updateEmptyView();
                    }
                    // Runs for every status once the fragment is attached, ending the loading
                    // state.
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }).execute(ApiConstants.LATEST_URL + page);
        } else {
            // Without network no request is made and page stays the same.
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyView();
            // A page asked for by scrolling may be asked for again on the next scroll.
            loading = false;
        }
    }

    private void showSongs() {
        if (!refreshing) {
            // The adapter is built over songs itself in "online" mode, then updateEmptyView shows
            // the list.
            songAdapter = new SongAdapter(getActivity(), songs, new ItemClickListener() {
                @Override
                public void onListChanged() {

                }

                @Override
                public void onItemClick(int position) {
                    playbackController.handleClick(position, "");
                }
            }, "online");
            songList.setAdapter(songAdapter);
            updateEmptyView();
        } else {
            // Later pages were already appended to songs, so a full notify shows them.
            songAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so Album events reach onEquilizerChange only
        // while the fragment is started; a sticky one posted meanwhile arrives on register.
        AppEventBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        AppEventBus.getInstance().unregister(this);
        super.onStop();
    }

    public void updateEmptyView(){
        // Decides from the loaded songs, not the adapter's filtered rows.
        if(songs.size() > 0){
            songList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = null;
            // Each of the three messages has its own layout; errorMessage is set on every path
            // that reaches this branch.
            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                view = li.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                view = li.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                view = li.inflate(R.layout.layout_err_server, null);
            }

            TextView emptyText = (TextView) view.findViewById(R.id.tv_empty_msg);
            emptyText.setText(errorMessage);
            view.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A retry asks for the same page again.
                    fetchSongs();
                }
            });
            emptyView.addView(view);
        }
    }

    /**
     * Redraws rows when an Album event arrives and consumes the sticky event, so it is not
     * delivered again on the next register.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album event) {
        // Events that arrive before the first page loads find no adapter and only clear the sticky
        // copy.
        if (songAdapter != null)
            songAdapter.notifyDataSetChanged();
        AppEventBus.getInstance().removeStickyEvent(event);
    }
}
