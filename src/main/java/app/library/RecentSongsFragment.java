/*
 * Lists the recently played songs and starts playback from a tapped row. The songs are read from
 * FavoritesStore with getRecentSongs(true) on a background thread. The adapter exists only after
 * that load finishes, so the event handler and the search listener both check it for null. A tap
 * replaces the shared play queue with these songs and sends a play action to PlayerService. While
 * the fragment is started it listens on AppEventBus for a sticky Album event that redraws the
 * list.
 */
package app.library;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Elrizo.Frees.Notnet.CountryMusic.PlayerService;
import com.Elrizo.Frees.Notnet.CountryMusic.R;

import java.util.ArrayList;

import app.library.adapter.SongAdapter;
import app.library.listener.AlbumClickListener;
import app.library.listener.ItemClickListener;
import app.library.model.Album;
import app.library.model.Song;
import app.library.util.ApiConstants;
import app.library.util.AppEventBus;
import app.library.util.ContentHelper;
import app.library.util.FavoritesStore;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecentSongsFragment extends Fragment {

    RecyclerView recentList;
    SongAdapter recentAdapter;
    ArrayList<Song> recentSongs;
    FrameLayout emptyView;
    FavoritesStore musicRepository;
    SearchView searchView;

    ContentHelper clickDispatcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_recent_songs, container, false);
        setHasOptionsMenu(true);
        musicRepository = new FavoritesStore(getActivity());

        clickDispatcher = new ContentHelper(getActivity(), new AlbumClickListener() {
            @Override
            public void onClick(int position, String s) {
                // Marks playback as online, copies the whole recent list into the queue and sets
                // playPos to the tapped row; these shared fields are all set before the service is
                // started.
                ApiConstants.isOnline = true;
                ApiConstants.playQueue.clear();
                ApiConstants.playQueue.addAll(recentSongs);
                ApiConstants.playPos = position;

                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
            }
        });

        // Empty until the background task fills it; the adapter is later built over this same
        // list.
        recentSongs = new ArrayList<>();

        emptyView = rootView.findViewById(R.id.fl_empty);

        recentList = rootView.findViewById(R.id.rv_recent);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recentList.setLayoutManager(layoutManager);
        recentList.setItemAnimator(new DefaultItemAnimator());
        recentList.setHasFixedSize(true);
        recentList.setNestedScrollingEnabled(false);

        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {

                // Runs off the main thread; only onPostExecute touches the views.
                recentSongs.addAll(musicRepository.getRecentSongs(true));
                return null;
            }

            @Override
            protected void onPostExecute(String s) {

                // If the fragment has left its activity by the time loading ends, no adapter is
                // built and the views stay as inflated.
                if (getActivity() != null) {
                    recentAdapter = new SongAdapter(getActivity(), recentSongs, new ItemClickListener() {
                        @Override
                        public void onListChanged() {
                        }

                        @Override
                        public void onItemClick(int position) {
                            clickDispatcher.handleClick(position, "");
                        }
                    }, "online");
                    recentList.setAdapter(recentAdapter);
                    updateEmptyState();
                }
                super.onPostExecute(s);
            }
        }.execute();
        return rootView;
    }

    /**
     * With no recent songs, the message layout keeps its own text because none is set here. The
     * frame is cleared first so only one message shows, and the retry button is hidden.
     */
    public void updateEmptyState() {
        if (recentSongs.size() > 0) {
            recentList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recentList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View messageView = inflater.inflate(R.layout.layout_err_nodata, null);
            messageView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyView.addView(messageView);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered from onStart to onStop, so events arrive only while the fragment is started;
        // a sticky event posted while it was stopped is delivered when it registers again.
        AppEventBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        AppEventBus.getInstance().unregister(this);
        super.onStop();
    }

    /**
     * Runs on the main thread, so the adapter can be touched directly.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album object) {
        // The Album object only signals a change; the whole list is redrawn once it has loaded.
        if (recentAdapter != null)
            recentAdapter.notifyDataSetChanged();
        // consume the sticky event
        AppEventBus.getInstance().removeStickyEvent(object);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // clean up
        menu.clear();

        // add search menu
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Queries are forwarded only once the adapter exists and the search view is expanded.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String newQueryText) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newQueryText) {
            if (recentAdapter != null && !searchView.isIconified()) {
                recentAdapter.getFilter().filter(newQueryText);
                recentAdapter.notifyDataSetChanged();
            }
            return true;
        }
    };


}
