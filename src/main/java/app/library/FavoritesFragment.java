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

import app.adapter.SongAdapter;
import app.listener.AlbumClickListener;
import app.listener.ItemClickListener;
import app.model.Album;
import app.model.Song;
import app.util.AppEventBus;
import app.util.ApiConstants;
import app.util.ContentHelper;
import app.util.FavoritesStore;

/**
 * Shows the songs held by FavoritesStore. They are read synchronously while the view is created,
 * so no progress is shown.
 */
public class FavoritesFragment extends Fragment {

    SongAdapter favoritesAdapter;
    ArrayList<Song> favorites;
    RecyclerView favoritesRecycler;
    FavoritesStore favoritesStore;
    CircularProgressBar progressBar;
    FrameLayout emptyContainer;
    SearchView searchView;//search view
    ContentHelper musicManager;

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean a(String newText) {
            // Filtering runs only when favoritesAdapter is non-null.
            if( favoritesAdapter != null && !searchView.L()) {
                favoritesAdapter.getSearchFilter().filter(newText);
                favoritesAdapter.h();
            }
            return true;
        }

        @Override
        public boolean b(String s) {
            return false;
        }
    };

    @Override
    public void M0() {
        super.M0();
        AppEventBus.getBus().p(this);
    }

    @Override
    public void N0() {
        AppEventBus.getBus().s(this);
        super.N0();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album chage) {
        favoritesAdapter.h();
        AppEventBus.getBus().q(chage);
    }

    @Override
    public void s0(final Menu menu, MenuInflater  inflater){
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        b.h.q.i.g(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

        super.s0(menu, inflater);
    }

    @Override
    public View t0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.activity_song_by_cat, container, false);

        favoritesStore = new FavoritesStore(i());
        musicManager = new ContentHelper(i(), new AlbumClickListener() {
            @Override
            public void onClick(int position, String type) {
                // Unlike the device list, favorites are flagged as online playback. The shared
                // playlist is replaced with favorites, so position indexes that list.
                ApiConstants.isOnline = true;
                ApiConstants.playList.clear();
                ApiConstants.playList.addAll(favorites);
                ApiConstants.playPos = position;

                Intent playIntent = new Intent(i(), PlayerService.class);
                playIntent.setAction("action.ACTION_PLAY");
                i().startService(playIntent);
            }
        });

        // A new list is filled from the store at this point. Favorites added or removed later do
        // not reach it until the view is created again.
        favorites = new ArrayList<Song>();
        favorites.addAll(favoritesStore.getFavoriteSongs());

        emptyContainer = (FrameLayout) v.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) v.findViewById(R.id.pb_song_by_cat);
        // Loading is synchronous, so the progress bar is hidden straight away.
        progressBar.setVisibility(View.GONE);

        favoritesRecycler = (RecyclerView) v.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(i());
        favoritesRecycler.setLayoutManager(linearLayoutManager);
        favoritesRecycler.setItemAnimator(new DefaultItemAnimator());
        favoritesRecycler.setHasFixedSize(true);
        favoritesRecycler.setNestedScrollingEnabled(false);
        favoritesAdapter = new SongAdapter(i(), favorites, new ItemClickListener() {
            @Override
            public void onClick(int viewPos) {
                musicManager.handleClick(viewPos, "");
            }

            @Override
            public void onComplete() {
            }
        }, "fav");
        favoritesRecycler.setAdapter(favoritesAdapter);

        // The empty state is checked only once, here, against the list as it was loaded.
        if (favorites.size() > 0) {
            emptyContainer.setVisibility(View.GONE);
            favoritesRecycler.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            favoritesRecycler.setVisibility(View.GONE);
            // Clearing first keeps a single message view in the container.
            emptyContainer.removeAllViews();
            LayoutInflater inflaterView = (LayoutInflater)  p()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mView  =   inflaterView.inflate(R.layout.layout_err_nodata, null);

            // The retry button is hidden because there is nothing to fetch again.
            mView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(mView);
        }

        z1(true);
        return v;
    }


}
