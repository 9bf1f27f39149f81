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
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Elrizo.Frees.Notnet.CountryMusic.BaseActivity;
import com.Elrizo.Frees.Notnet.CountryMusic.PlayerService;
import com.Elrizo.Frees.Notnet.CountryMusic.R;
import com.Elrizo.Frees.Notnet.CountryMusic.SongByCatActivity;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import app.adapter.BannerAdapter;
import app.task.HomeLoader;
import app.listener.AlbumClickListener;
import app.listener.HomeLoadListener;
import app.model.Album;
import app.model.Artist;
import app.model.Banner;
import app.model.Song;
import app.util.ApiConstants;
import app.util.ContentHelper;
import app.util.FavoritesStore;
import app.util.RecyclerItemClickListener;

/**
 * Home screen. Banners come from homeUrl, and submitting a search opens SearchResultsFragment.
 */
public class HomeFragment extends Fragment {

    RecyclerView bannerRecycler;
    BannerAdapter bannerAdapter;
    ArrayList<Song> songs;
    ArrayList<Banner> banners;
    CircularProgressBar progressBar;
    FavoritesStore favoritesStore;
    ContentHelper musicManager;
    FrameLayout emptyContainer;
    LinearLayout homeContainer;
    SearchView searchView;//search view
    String emptyMessage;

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean a(String s) {
            return false;
        }

        @Override
        public boolean b(String s) {

            // Only spaces are encoded, for use in a request URL. For example, "old town road"
            // becomes "old%20town%20road"; other characters pass through unchanged.
            ApiConstants.searchText =s.replace(" ","%20");
            SearchResultsFragment pageFragment = new SearchResultsFragment();
            FragmentManager manager = y();
            FragmentTransaction transaction =  manager.l();
            transaction.o(manager.h0(Q(R.string.home)));
            transaction.b(R.id.fragment,pageFragment,Q(R.string.search));
            transaction.f(Q(R.string.search));
            transaction.h();
            return true;
        }
    };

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

        View v = inflater.inflate(R.layout.fragment_home, container, false);
        z1(true);

        musicManager = new ContentHelper(i(), new AlbumClickListener() {
            @Override
            public void onClick(int position, String type) {
                // The type is matched against string resources. Only the songs and banner types do
                // anything, and any other value is ignored.
                if (type.equals(Q(R.string.songs))) {
                    ApiConstants.isOnline = true;
                    ApiConstants.playList.clear();
                    ApiConstants.playPos = position;

                    Intent playIntent = new Intent(i(), PlayerService.class);
                    playIntent.setAction("action.ACTION_PLAY");
                    i().startService(playIntent);
                } else if (type.equals(Q(R.string.banner))) {

                    Intent intent = new Intent(i(), SongByCatActivity.class);
                    intent.putExtra("type", Q(R.string.banner));
                    // position indexes banners, the same list BannerAdapter displays, so both must
                    // keep the same order.
                    intent.putExtra("id", banners.get(position).c());
                    intent.putExtra("name", banners.get(position).e());
                    intent.putExtra("songs", banners.get(position).a());
                    startActivity(intent);
                }
            }
        });
        favoritesStore = new FavoritesStore(i());
        songs = new ArrayList<Song>();
        banners = new ArrayList<Banner>();

        progressBar = (CircularProgressBar) v.findViewById(R.id.pb_home);
        emptyContainer = (FrameLayout) v.findViewById(R.id.fl_empty);
        // The error layout is inflated once. Its retry button runs loadHomeData again.
        LayoutInflater inflaterView = (LayoutInflater)  p().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView  =   inflaterView.inflate(R.layout.layout_err_internet, null);
        emptyContainer.addView(mView);
        mView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadHomeData();
            }
        });

        bannerRecycler = (RecyclerView) v.findViewById(R.id.rv_home_banner);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(i());
        bannerRecycler.setLayoutManager(linearLayoutManager);
        bannerRecycler.setItemAnimator(new DefaultItemAnimator());
        bannerRecycler.setHasFixedSize(true);
        bannerRecycler.setNestedScrollingEnabled(false);
        bannerAdapter = new BannerAdapter(i(), banners);
        bannerRecycler.setAdapter(bannerAdapter);
        homeContainer = (LinearLayout) v.findViewById(R.id.ll_home);

        loadHomeData();

        bannerRecycler.j(new RecyclerItemClickListener(i(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                musicManager.handleClick(position, Q(R.string.banner));
            }
        }));

        return v;
    }


    /**
     * A request is made only when musicManager reports a network connection. Otherwise the error
     * container is shown with the offline message.
     */
    private void loadHomeData(){

        if(musicManager.isNetworkAvailable()) {
            new HomeLoader(new HomeLoadListener() {
                @Override
                public void onStart() {

                    emptyContainer.setVisibility(View.GONE);
                    homeContainer.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onEnd(String status, ArrayList<Banner> banners, ArrayList<Album> newAlbums, ArrayList<Artist> artist, ArrayList<Song> songs) {


                    // When i() returns null the results are dropped, and the views are left as
                    // onStart set them.
                    if (i() != null) {
                        // A status of "1" marks success. Any other value sets the server error
                        // message.
                        if (status.equals("1")) {
                            // Banners are appended to the list BannerAdapter already holds; it is
                            // not replaced.
                            HomeFragment.this.banners.addAll(banners);
                            // The shared playlist is seeded from the home songs only when it is
                            // empty, so a playlist that already has items is kept. The first song
                            // is then shown as now playing.
                            if(ApiConstants.playList.size() == 0) {
                                if(songs.size()>0){
                                    ApiConstants.playList.addAll(songs);
                                    ((BaseActivity)i()).updateNowPlaying(ApiConstants.playList.get(0),"home");
                                }
                            }
                            homeContainer.setVisibility(View.VISIBLE);
                            emptyMessage = Q(R.string.err_no_artist_found);
                        } else {
                            emptyMessage = Q(R.string.err_server);
                        }

                        progressBar.setVisibility(View.GONE);
                    }
                }
            }).execute(ApiConstants.homeUrl);
        }else{
            emptyMessage = Q(R.string.err_internet_not_conn);
            emptyContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }
}
