/*
 * Builds the home screen: a list of banners loaded from the server, a search box that opens search
 * results, and a retry view for a failed or offline load. onCreateView sets up the error view, the
 * banner list and the click handling, then calls loadHomeData, which runs HomeLoader on
 * ApiConstants.homeUrl only when the network is up. On success the banners are appended to the
 * adapter's list and, if the shared play queue is empty, the returned songs seed it and the host
 * activity's now-playing view. A banner tap is handed to ContentHelper with the banner type, and
 * the listener given to ContentHelper opens SongByCatActivity for a banner position.
 */
package app.library;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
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

import app.library.adapter.BannerAdapter;
import app.library.task.HomeLoader;
import app.library.listener.AlbumClickListener;
import app.library.listener.HomeLoadListener;
import app.library.model.Album;
import app.library.model.Artist;
import app.library.model.Banner;
import app.library.model.Song;
import app.library.util.ApiConstants;
import app.library.util.ContentHelper;
import app.library.util.FavoritesStore;
import app.library.util.RecyclerItemClickListener;

public class HomeFragment extends Fragment {

    RecyclerView bannerRecycler;
    BannerAdapter bannerAdapter;
    ArrayList<Song> songs;
    /**
     * The list the BannerAdapter was built on; tap positions index into it, and loadHomeData only
     * appends to it.
     */
    ArrayList<Banner> banners;
    CircularProgressBar progressBar;
    FavoritesStore favoritesStore;
    ContentHelper musicManager;
    FrameLayout emptyContainer;
    LinearLayout homeContainer;
    SearchView searchView;//search view
    /**
     * Set from string resources by loadHomeData; only the failure paths write it into the error
     * view.
     */
    String emptyMessage;

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String s) {
            // False on each text change: typing does nothing here, and only a submit starts a
            // search.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {

            // Encoded for use in a request URL. For example, "old town road" becomes
            // "old%20town%20road", and "&" becomes "%26".
            ApiConstants.searchQuery =Uri.encode(s);
            SearchResultsFragment pageFragment = new SearchResultsFragment();
            FragmentManager manager = getFragmentManager();
            FragmentTransaction transaction =  manager.beginTransaction();
            // Removes the fragment tagged with the home string, so this fragment must have been
            // added under that tag for the swap to work.
            transaction.remove(manager.findFragmentByTag(getString(R.string.home)));
            transaction.add(R.id.fragment,pageFragment,getString(R.string.search));
            // On the back stack, so Back undoes both the remove and the add and brings the home
            // fragment back.
            transaction.addToBackStack(getString(R.string.search));
            transaction.commit();
            // True marks the submit as handled, so SearchView takes no default action.
            return true;
        }
    };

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

        View v = inflater.inflate(R.layout.fragment_home, container, false);
        setHasOptionsMenu(true);

        musicManager = new ContentHelper(getActivity(), new AlbumClickListener() {
            @Override
            public void onClick(int position, String type) {
                // The type string picks the action: the songs string starts playback at position
                // with isOnline true, the banner string opens that banner's song list, and any
                // other type does nothing.
                if (type.equals(getString(R.string.songs))) {
                    ApiConstants.isOnline = true;
                    ApiConstants.playQueue.clear();
                    ApiConstants.playPos = position;

                    Intent playIntent = new Intent(getActivity(), PlayerService.class);
                    playIntent.setAction("action.ACTION_PLAY");
                    getActivity().startService(playIntent);
                } else if (type.equals(getString(R.string.banner))) {

                    Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                    intent.putExtra("type", getString(R.string.banner));
                    // position indexes banners, so it must be below banners.size().
                    intent.putExtra("id", banners.get(position).getId());
                    intent.putExtra("name", banners.get(position).getName());
                    intent.putExtra("songs", banners.get(position).getSongs());
                    startActivity(intent);
                }
            }
        });
        favoritesStore = new FavoritesStore(getActivity());
        songs = new ArrayList<Song>();
        banners = new ArrayList<Banner>();

        progressBar = (CircularProgressBar) v.findViewById(R.id.pb_home);
        emptyContainer = (FrameLayout) v.findViewById(R.id.fl_empty);
        // The error view is inflated once and kept in emptyContainer; later failures only change
        // its message text and visibility.
        LayoutInflater inflaterView = (LayoutInflater)  getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView  =   inflaterView.inflate(R.layout.layout_err_internet, null);
        emptyContainer.addView(mView);
        mView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reruns the whole load, including the network check.
                loadHomeData();
            }
        });

        bannerRecycler = (RecyclerView) v.findViewById(R.id.rv_home_banner);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        bannerRecycler.setLayoutManager(linearLayoutManager);
        bannerRecycler.setItemAnimator(new DefaultItemAnimator());
        bannerRecycler.setHasFixedSize(true);
        bannerRecycler.setNestedScrollingEnabled(false);
        bannerAdapter = new BannerAdapter(getActivity(), banners);
        bannerRecycler.setAdapter(bannerAdapter);
        homeContainer = (LinearLayout) v.findViewById(R.id.ll_home);

        loadHomeData();

        // Taps are caught by a touch listener on the RecyclerView and passed to ContentHelper as a
        // position with the banner type.
        bannerRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                musicManager.handleClick(position, getString(R.string.banner));
            }
        }));

        return v;
    }


    private void loadHomeData(){

        // Without network no request is made, and the error view shows at once.
        if(musicManager.isNetworkAvailable()) {
            new HomeLoader(new HomeLoadListener() {
                @Override
                public void onStart() {

                    emptyContainer.setVisibility(View.GONE);
                    homeContainer.setVisibility(View.GONE);
                    // Both the content and the error view are hidden while loading, so only the
                    // progress bar shows.
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onEnd(String status, ArrayList<Banner> banners, ArrayList<Album> newAlbums, ArrayList<Artist> artist, ArrayList<Song> songs) {


                    // When getActivity() returns null the results are dropped, and the views are left as
                    // onStart set them.
                    if (getActivity() != null) {
                        // Only a status of "1" takes the success path; any other value shows the
                        // server error.
                        if (status.equals("1")) {
                            // Banners are appended to the list BannerAdapter already holds; it is
                            // not replaced, so the adapter is told.
                            HomeFragment.this.banners.addAll(banners);
                            bannerAdapter.notifyDataSetChanged();
                            // The queue is seeded only when nothing is queued yet, so a queue
                            // built elsewhere is kept; with an empty queue and three returned
                            // songs, all three are queued and the first is shown as now playing.
                            if(ApiConstants.playQueue.size() == 0) {
                                if(songs.size()>0){
                                    // The host activity must be a BaseActivity for the now-playing
                                    // update that follows.
                                    ApiConstants.playQueue.addAll(songs);
                                    ((BaseActivity)getActivity()).updateNowPlaying(ApiConstants.playQueue.get(0),"home");
                                }
                            }
                            homeContainer.setVisibility(View.VISIBLE);
                            // Stored only; on the success path this message is not put into the
                            // error view.
                            emptyMessage = getString(R.string.err_no_artist_found);
                        } else {
                            emptyMessage = getString(R.string.err_server);
                            ((TextView) emptyContainer.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);
                            emptyContainer.setVisibility(View.VISIBLE);
                        }

                        // Hidden on both outcomes, but only while an activity is attached.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }).execute(ApiConstants.homeUrl);
        }else{
            // The message goes into the text field of the error view inflated once in
            // onCreateView.
            emptyMessage = getString(R.string.err_internet_not_conn);
            ((TextView) emptyContainer.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);
            emptyContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }
}
