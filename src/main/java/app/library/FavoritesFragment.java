/*
 * Shows the songs saved as favorites in a searchable list and starts playback from a tapped row.
 * onCreateView reads the whole list from FavoritesStore at once on the calling thread, builds the
 * adapter over it and shows either the list or an empty view; the progress bar is hidden since
 * nothing loads in the background. The listener given to ContentHelper copies favorites into the
 * shared ApiConstants queue and starts PlayerService. The search box filters the adapter as the
 * user types, and an Album event on the event bus redraws the rows.
 */
package app.library;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.library.adapter.SongAdapter;
import app.library.listener.AlbumClickListener;
import app.library.listener.ItemClickListener;
import app.library.model.Album;
import app.library.model.Song;
import app.library.util.AppEventBus;
import app.library.util.ApiConstants;
import app.library.util.ContentHelper;
import app.library.util.FavoritesStore;

public class FavoritesFragment extends Fragment {

    SongAdapter favoritesAdapter;
    /**
     * Filled once in onCreateView and not reloaded while the view exists, so favorites changed
     * elsewhere show only after the view is recreated.
     */
    ArrayList<Song> favorites;
    RecyclerView favoritesRecycler;
    FavoritesStore favoritesStore;
    CircularProgressBar progressBar;
    FrameLayout emptyContainer;
    SearchView searchView;//search view
    ContentHelper musicManager;

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String newText) {
            // Filters only while the search view is expanded and the adapter exists.
            if( favoritesAdapter != null && !searchView.isIconified()) {
                favoritesAdapter.getFilter().filter(newText);
                favoritesAdapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            // False leaves a submit to the SearchView's default handling.
            return false;
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onCreateView, so the adapter used by onEquilizerChange already exists
        // when a sticky Album arrives on register.
        AppEventBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        AppEventBus.getInstance().unregister(this);
        super.onStop();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album event) {
        favoritesAdapter.notifyDataSetChanged();
        // Removed after one delivery so the same event is not replayed on the next register.
        AppEventBus.getInstance().removeStickyEvent(event);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater  inflater){
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.activity_song_by_cat, container, false);

        favoritesStore = new FavoritesStore(getActivity());
        musicManager = new ContentHelper(getActivity(), new AlbumClickListener() {
            @Override
            public void onClick(int position, String type) {
                // isOnline is true here, unlike the device list; the queue becomes a copy of
                // favorites in store order, with playPos indexing into it.
                ApiConstants.isOnline = true;
                ApiConstants.playQueue.clear();
                ApiConstants.playQueue.addAll(favorites);
                ApiConstants.playPos = position;

                Intent playIntent = new Intent(getActivity(), PlayerService.class);
                playIntent.setAction("action.ACTION_PLAY");
                getActivity().startService(playIntent);
            }
        });

        favorites = new ArrayList<Song>();
        // addAll copies the references into this fragment's own list, which the adapter below is
        // built on.
        favorites.addAll(favoritesStore.getFavoriteSongs());

        emptyContainer = (FrameLayout) v.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) v.findViewById(R.id.pb_song_by_cat);
        // Hidden at once because the store read above has already finished.
        progressBar.setVisibility(View.GONE);

        favoritesRecycler = (RecyclerView) v.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        favoritesRecycler.setLayoutManager(linearLayoutManager);
        favoritesRecycler.setItemAnimator(new DefaultItemAnimator());
        favoritesRecycler.setHasFixedSize(true);
        // Nested scrolling is off so the list does not pass its scroll to an enclosing scrolling
        // parent.
        favoritesRecycler.setNestedScrollingEnabled(false);
        // "fav" is passed here where DeviceSongsFragment passes an empty string.
        favoritesAdapter = new SongAdapter(getActivity(), favorites, new ItemClickListener() {
            @Override
            public void onItemClick(int viewPos) {
                musicManager.handleClick(viewPos, "");
            }

            @Override
            public void onListChanged() {
            }
        }, "fav");
        favoritesRecycler.setAdapter(favoritesAdapter);

        // Decided once, from the list as read; the empty view keeps the layout's own message text,
        // since none is set here.
        if (favorites.size() > 0) {
            emptyContainer.setVisibility(View.GONE);
            favoritesRecycler.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            favoritesRecycler.setVisibility(View.GONE);
            emptyContainer.removeAllViews();
            LayoutInflater inflaterView = (LayoutInflater)  getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mView  =   inflaterView.inflate(R.layout.layout_err_nodata, null);

            // Retry is hidden: the store is read only once per view.
            mView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(mView);
        }

        setHasOptionsMenu(true);
        return v;
    }


}
