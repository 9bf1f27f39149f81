/*
 * Shows albums in a two-column grid that grows page by page from the server, with a search box
 * that filters what is already loaded. onCreateView finds the views, wires the listeners and makes
 * the first loadAlbums call, and the scroll listener makes each later one. loadAlbums gives the
 * page URL to an AlbumsLoader, whose callback appends the results, advances pageNumber and either
 * builds the adapter or refreshes it, depending on reloadRequested. When the list is empty,
 * updateEmptyView picks an error layout from errorMessage, and its retry button calls loadAlbums
 * again. The loading and endReached flags stop overlapping requests and any request after an empty
 * page.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Elrizo.Frees.Notnet.CountryMusic.R;
import com.Elrizo.Frees.Notnet.CountryMusic.SongByCatActivity;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import app.library.adapter.AlbumAdapter;
import app.library.task.AlbumsLoader;
import app.library.listener.AlbumsCallback;
import app.library.listener.AlbumClickListener;
import app.library.model.Album;
import app.library.util.ApiConstants;
import app.library.util.ContentHelper;
import app.library.util.EndlessScrollListener;
import app.library.util.RecyclerItemClickListener;

public class AlbumsFragment extends Fragment {

    RecyclerView albumList;
    FrameLayout emptyContainer;
    CircularProgressBar progressBar;

    AlbumAdapter albumAdapter;
    ArrayList<Album> albums;
    ContentHelper helper;

    SearchView searchView;

    /**
     * Holds one of three error strings, and updateEmptyView compares it with them to choose a
     * layout, so it must be set before that method runs with an empty list.
     */
    String errorMessage;
    GridLayoutManager layoutManager;
    /**
     * Next page to request. It starts at 1, is appended to ApiConstants.URL_ALBUMS, and goes up by
     * one only after a page that holds albums.
     */
    int pageNumber = 1;

    /**
     * Set once a page comes back empty; from then on the scroll listener asks for nothing more.
     */
    Boolean endReached = false;
    /**
     * False until the first scroll-triggered load. While false, a successful page builds a new
     * adapter; after that the existing adapter is only notified.
     */
    Boolean reloadRequested = false;
    /**
     * True from the scroll trigger until the callback ends or the network check fails, so a burst
     * of scroll events makes just one request.
     */
    Boolean loading = false;

    /**
     * Checks the network first, and with no connection shows the internet error without starting a
     * task. Otherwise it loads the current page; for example, page 3 requests
     * ApiConstants.URL_ALBUMS + "3".
     */
    private void loadAlbums() {
        if (helper.isNetworkAvailable()) {
            AlbumsLoader albumsLoader =new AlbumsLoader(new AlbumsCallback() {
                @Override
                public void onStart() {
                    // The spinner replaces the grid only when nothing is loaded yet, so later
                    // pages load with the grid still visible.
                    if (albums.size() == 0) {
                        albums.clear();
                        emptyContainer.setVisibility(View.GONE);
                        albumList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String response, ArrayList<Album> currentAlbums) {
                    // No list, flag or view state changes unless getActivity() returns non-null.
                    if (getActivity() != null) {
                        // A response of "1" counts as success. Any other value is shown as a
                        // server error and leaves pageNumber and the list unchanged.
                        if(response.equals("1")){
                            // An empty page marks the end: endReached stays true, so scrolling
                            // stops asking. If albums are already loaded, updateEmptyView just
                            // keeps the grid visible.
                            if (currentAlbums.size() == 0) {
                                errorMessage =getString(R.string.err_no_albums_found);
                                endReached = true;
                                updateEmptyView();
                            } else {
                                // The page is advanced before the data is shown, so the next
                                // request asks for the following page; after page 1 returns items,
                                // the next URL ends in 2.
                                pageNumber++;
                                albums.addAll(currentAlbums);
                                showAlbumsAdapter();
                            }
                        }else {
                            errorMessage =getString(R.string.err_server);
                            updateEmptyView();
                        }
                        // Clearing loading here lets the next near-end scroll start another
                        // request.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            });
            albumsLoader.execute( ApiConstants.URL_ALBUMS + pageNumber);
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyView();
            // A page asked for by scrolling may be asked for again on the next scroll.
            loading = false;
        }
    }

    /**
     * On the first successful load this builds the adapter and attaches it to the grid. Once
     * reloadRequested is set, it only notifies the existing adapter that the data changed.
     */
    private void showAlbumsAdapter() {
        if (!reloadRequested) {
            albumAdapter = new AlbumAdapter(getActivity(), albums,true);
            albumList.setAdapter(albumAdapter);
            updateEmptyView();
        } else {
            albumAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the grid when any album is loaded. Otherwise it empties the container and fills it
     * with the layout matching errorMessage, including the message text and a retry button.
     */
    public void updateEmptyView() {
        if (albums.size() > 0) {
            albumList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            albumList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View errorView = null;
            if (errorMessage.equals(getString(R.string.err_no_albums_found))) {
                errorView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))){
                errorView = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))){
                errorView = inflater.inflate(R.layout.layout_err_server, null);
            }
            TextView textViewMsg =  errorView.findViewById(R.id.tv_empty_msg);
            textViewMsg.setText(errorMessage);
            View btnTry =  errorView.findViewById(R.id.btn_empty_try);

            // Retry keeps pageNumber, so it asks again for the page that failed.
            btnTry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadAlbums();
                }
            });
            emptyContainer.addView(errorView);
        }
    }

    public AlbumsFragment() {
        // Required empty public constructor
    }

    /**
     * Filters through the adapter only once the adapter exists and while the search view is
     * expanded, and returns true to mark the text change handled. Submitting returns false, which
     * leaves the default action to the SearchView.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener () {
        @Override
        public boolean onQueryTextChange(String newText) {
            if (albumAdapter != null && !searchView.isIconified()) {
                albumAdapter.getFilter().filter(newText);
                albumAdapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items already in the menu before inflating, so the search item is not added on
        // top of them.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // searchView is only assigned here, when the options menu is built, and onQueryTextChange
        // reads it.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                          Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_albums, container, false);
        // The listener opens SongByCatActivity with the albums type and the id and name of the
        // item at the tapped adapter position.
        helper = new ContentHelper(getActivity(), new AlbumClickListener() {
            @Override
            public void onClick(int pos, String type) {
                Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                intent.putExtra("type",getString(R.string.albums));
                intent.putExtra("id",albumAdapter.getItem(pos).getId());
                intent.putExtra("name",albumAdapter.getItem(pos).getName());
                startActivity(intent);
            }
        });

        albums = new ArrayList<>();
        progressBar = rootView.findViewById(R.id.pb_albums);
        emptyContainer = rootView.findViewById(R.id.fl_empty);
        albumList = rootView.findViewById(R.id.rv_albums);
        // Two columns; the span lookup below lets marked items take the whole row.
        layoutManager = new GridLayoutManager(getActivity(), 2);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Items the adapter marks as full-span get layoutManager.getSpanCount() columns. All other
                // items take one of the two columns.
                return albumAdapter.isFullSpan(i) ? layoutManager.getSpanCount() : 1;
            }
        });
        albumList.setLayoutManager(layoutManager);
        albumList.setItemAnimator(new DefaultItemAnimator());
        albumList.setHasFixedSize(true);

        // Each tap on a grid item goes to helper.handleClick with its position and an empty type
        // string.
        albumList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                helper.handleClick(i, "");
            }
        }));

        // Near the end of the grid the listener asks for more. The load is posted to a Handler
        // with no delay, so it runs after the current scroll callback returns, and reloadRequested
        // is set first so the result only refreshes the adapter.
        albumList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!endReached && !loading) {
                    loading = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reloadRequested = true;
                            loadAlbums();
                        }
                    }, 0);
                }
            }
        });

        // The first page loads as the view is created. The views above must already be found,
        // because the loader callback and updateEmptyView use them.
        loadAlbums();
        // Needed for onCreateOptionsMenu to be called and add the search item.
        setHasOptionsMenu(true);

        return rootView;
    }
}
