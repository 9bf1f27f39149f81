/*
 * Lists the songs in the shared ApiConstants.songs list and starts offline playback from a tapped
 * row. Each created view runs LoadSongsTask. That task calls ContentHelper.loadSongs only when the
 * shared list is empty, then builds a new adapter over the list and shows either the rows or an
 * empty message. A tap replaces the shared play queue with the whole song list and sends a play
 * action to PlayerService. While started, the fragment also takes a sticky Album event from
 * AppEventBus that redraws the list.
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
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Elrizo.Frees.Notnet.CountryMusic.PlayerService;
import com.Elrizo.Frees.Notnet.CountryMusic.R;

import app.library.adapter.SongAdapter;
import app.library.listener.AlbumClickListener;
import app.library.listener.ItemClickListener;
import app.library.model.Album;
import app.library.util.ApiConstants;
import app.library.util.AppEventBus;
import app.library.util.ContentHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongsByCategoryFragment extends Fragment {

    RecyclerView songList;
    SongAdapter songAdapter;
    CircularProgressBar progressBar;
    FrameLayout emptyView;

    /**
     * Set from a string resource in onCreateView and shown by updateEmptyState when the shared
     * list is empty.
     */
    String emptyMessage = "";
    /**
     * Used for loadSongs in the background task and for dispatching row taps.
     */
    ContentHelper controller;

    SearchView searchView;


    public static SongsByCategoryFragment newInstance(int page) {
        SongsByCategoryFragment fragment = new SongsByCategoryFragment();
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so the sticky Album handler runs only while the
        // fragment is started.
        AppEventBus.getInstance().register(this);
    }
    @Override
    public void onStop() {
        AppEventBus.getInstance().unregister(this);
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_song_by_cat, container, false);

        controller = new ContentHelper(getActivity(), new AlbumClickListener() {
            @Override
            public void onClick(int position, String s) {

                // Clears isOnline and rebuilds the queue from all of ApiConstants.songs. For
                // example, a tap on row 2 sets playPos to 2 with the full list queued.
                ApiConstants.isOnline = false;
                ApiConstants.playQueue.clear();
                ApiConstants.playQueue.addAll(ApiConstants.songs);
                ApiConstants.playPos = position;

                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
            }
        });


        emptyMessage = getString(R.string.err_no_songs_found);
        progressBar = rootView.findViewById(R.id.pb_song_by_cat);
        emptyView = rootView.findViewById(R.id.fl_empty);

        songList = rootView.findViewById(R.id.rv_song_by_cat);
        // Linear Layout Manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        songList.setLayoutManager(layoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);

        // load the songs in the background
        new LoadSongsTask().execute();

        setHasOptionsMenu(true);
        return rootView;
    }

    class LoadSongsTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread. When the shared list already holds songs from an earlier
            // view, loadSongs is skipped and those songs are shown again.
            if (ApiConstants.songs.size() == 0) controller.loadSongs();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            // No adapter is built if the fragment has left its activity, and the progress bar
            // shown in onPreExecute is then never hidden.
            if (getActivity() != null) {
                setupAdapter();
                progressBar.setVisibility(View.GONE);
            }

        }

        @Override
        protected void onPreExecute() {

            // Hides both the list and the empty message while loading so only the progress bar
            // shows; onPostExecute later picks one of the two.
            emptyView.setVisibility(View.GONE);
            songList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }



    /**
     * The frame is cleared before the message layout is added, so repeated calls show one message;
     * its retry button is hidden.
     */
    public void updateEmptyState() {
        if (ApiConstants.songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View messageView = inflater.inflate(R.layout.layout_err_nodata, null);
            ((TextView) messageView.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);
            messageView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyView.addView(messageView);
        }
    }

    /**
     * Runs on the main thread. Until setupAdapter has run, songAdapter is null and only the sticky
     * event is removed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album object) {
        // The Album object only signals a change; the whole list is redrawn once it has loaded.
        if (songAdapter != null)
            songAdapter.notifyDataSetChanged();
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
    }

    /**
     * Text changes reach the adapter's filter only once it exists and the search view is expanded.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String newQueryText) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newQueryText) {
            if (songAdapter != null && !searchView.isIconified()) {
                songAdapter.getFilter().filter(newQueryText);
                songAdapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    /**
     * Builds a new adapter on every call, so each created view gets its own adapter over the
     * shared list.
     */
    private void setupAdapter() {
             songAdapter = new SongAdapter(getActivity(), ApiConstants.songs, new ItemClickListener() {
                @Override
                public void onListChanged() {
                }

                @Override
                public void onItemClick(int position) {
                    controller.handleClick(position, "");
                }
            }, "");

            songList.setAdapter(songAdapter);
            updateEmptyState();
    }

}
