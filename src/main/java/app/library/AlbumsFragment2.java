/*
 * Lists the albums found in the device's media store as a two-column grid and opens the song list
 * of the album the user taps. AlbumLoadTask shows a progress bar and, on a worker thread, fills
 * the shared ApiConstants.albums cache from a MediaStore cursor when that cache is empty. Back on
 * the main thread it builds the adapter over the cache and chooses between the grid and an empty
 * message. A load starts from onCreateView when the tab is already visible, or from
 * setUserVisibleHint once the view exists; the loaded flag, reset for each new view, keeps later
 * hints from loading again. Item taps go to ContentHelper.handleClick, and the callback given to
 * ContentHelper starts SongByOfflineActivity.
 */
package app.library;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.Elrizo.Frees.Notnet.CountryMusic.SongByOfflineActivity;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import app.library.adapter.AlbumAdapter;
import app.library.listener.AlbumClickListener;
import app.library.model.Album;
import app.library.util.ApiConstants;
import app.library.util.ContentHelper;
import app.library.util.RecyclerItemClickListener;

/**
 * Shows device albums from MediaStore in a two-column grid. The list is cached in
 * ApiConstants.albums and loaded only when the tab is visible with its view created.
 */
public class AlbumsFragment2 extends Fragment {

    /**
     * Text for the empty message; onCreateView sets it from a string resource before a load can be
     * started, so updateEmptyView shows the resource text.
     */
    String emptyText = "";
    SearchView searchView;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only the search item, dropping any items already placed in this
        // menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // Collapse-action-view lets the search field fold back to an icon, which is the state the
        // query listener checks.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // Kept in a field because the query listener reads isIconified from it.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        public boolean onQueryTextChange(String newText) {
            // Filtering is skipped until setupAdapter has built the adapter, and while the search
            // field is collapsed; returning true marks each change as handled.
            if (albumAdapter != null && !searchView.isIconified()) {
                albumAdapter.getFilter().filter(newText);
                albumAdapter.notifyDataSetChanged();
            }
            return true;
        }

        public boolean onQueryTextSubmit(String query) {
            // False leaves submit to SearchView's default handling, since filtering already
            // follows each keystroke.
            return false;
        }
    };

    FrameLayout emptyView;
    RecyclerView albumList;
    CircularProgressBar progressBar;

    ContentHelper playbackController;
    AlbumAdapter albumAdapter;
    /**
     * True once setupAdapter has installed an adapter for the current view; onCreateView resets
     * it.
     */
    Boolean loaded = false;
    GridLayoutManager gridManager;

    public static AlbumsFragment2 newInstance(int position) {
        return new AlbumsFragment2();
    }

    public AlbumsFragment2() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_albums, container, false);
        playbackController = new ContentHelper(getActivity(), new AlbumClickListener() {
            @Override
            public void onClick(int position, String type) {
                Intent i = new Intent(getActivity(), SongByOfflineActivity.class);
                // The adapter row at the tapped position supplies id and name, so this callback
                // needs the adapter that setupAdapter builds.
                i.putExtra("id", albumAdapter.getItem(position).getId());
                i.putExtra("name", albumAdapter.getItem(position).getName());
                // The type extra is the localized albums string, so a receiver comparing it must
                // read the same resource.
                i.putExtra("type", getString(R.string.albums));
                startActivity(i);
            }
        });
        emptyText = getString(R.string.err_no_albums_found);
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_albums);
        emptyView = (FrameLayout) view.findViewById(R.id.fl_empty);
        albumList = (RecyclerView) view.findViewById(R.id.rv_albums);
        gridManager = new GridLayoutManager(getActivity(), 2);
        albumList.setLayoutManager(gridManager);
        albumList.setItemAnimator(new DefaultItemAnimator());
        // Tells RecyclerView that content changes don't resize the list itself, so it can skip a
        // full relayout on updates.
        albumList.setHasFixedSize(true);
        albumList.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Taps are routed through ContentHelper with an empty type rather than
                        // handled here.
                        playbackController.handleClick(position, "");
                    }
                }));
        // Without this call the fragment's onCreateOptionsMenu is never invoked.
        setHasOptionsMenu(true);
        // A view made again for a kept fragment needs its own adapter, and a tab that is visible
        // already (its hint came before this view) loads now.
        albumAdapter = null;
        loaded = false;
        if (getUserVisibleHint())
            new AlbumLoadTask().execute();
        return view;
    }

    /**
     * Works in three steps: onPreExecute and onPostExecute run on the main thread around
     * doInBackground on a worker thread.
     */
    class AlbumLoadTask extends AsyncTask<String, String, String> {
        public AlbumLoadTask() {

        }

        @Override
        protected void onPreExecute() {
            // Hides both the grid and the empty view so only the progress bar shows during the
            // query.
            emptyView.setVisibility(View.GONE);
            albumList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... unused) {
            // Only an empty cache is queried; a recreated view or another task reuses albums
            // already read. A device with no albums leaves the cache empty, so every later task
            // queries again.
            if (ApiConstants.albums.size() == 0)
                loadAlbums();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The fragment may have been detached while the query ran; then the view updates are
            // skipped.
            if (getActivity() != null) {
                setupAdapter();
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    private void setupAdapter() {
        // The adapter is built once per view, and loaded then prevents further load tasks for
        // it.
        if (albumAdapter == null) {
            albumAdapter = new AlbumAdapter(getActivity(), ApiConstants.albums, false);
            albumList.setAdapter(albumAdapter);
            loaded = true;
        }
        // Runs on each completion, even when an adapter already exists, so the grid or the empty
        // message matches the cache.
        updateEmptyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // albumList is non-null only after onCreateView. A visibility hint that arrives earlier
        // starts no load here; onCreateView starts it.
        if (isVisibleToUser && albumList != null) {
            if (!loaded) new AlbumLoadTask().execute();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Appends one Album per cursor row to ApiConstants.albums without clearing it, which is why
     * doInBackground calls it only for an empty cache. It runs on the worker thread and takes its
     * ContentResolver from albumList's context.
     */
    public void loadAlbums() {
        Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        String[] projection = {"_id", "album", "artist", "album_art", "numsongs"};

        Cursor songCursor = albumList.getContext().getContentResolver().query(uri, projection, null, null, null);

        // moveToFirst returns false for a cursor with no rows, so an empty library adds nothing.
        if (songCursor != null && songCursor.moveToFirst()) {
            long id;
            String title;
            String artist;
            String albumArt;
            do {
                id = songCursor.getLong(songCursor.getColumnIndex(MediaStore.Audio.Albums._ID));
                title = songCursor.getString(songCursor.getColumnIndex
                        (MediaStore.Audio.Albums.ALBUM));

                albumArt = "file://" + songCursor.getString(songCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                artist = songCursor.getString(songCursor.getColumnIndex
                        (MediaStore.Audio.Albums.ARTIST));

                // The MediaStore id is stored as text, and the same art URI fills both image
                // arguments of Album.
                ApiConstants.albums.add(new Album(String.valueOf(id), title, albumArt, albumArt, artist));
            }
            while (songCursor.moveToNext());
        }
        // A null cursor (no access to the media store) adds nothing, so the empty message shows.
        if (songCursor != null)
            songCursor.close();
    }

    /**
     * Decides from the shared cache, not from the adapter's filtered rows.
     */
    public void updateEmptyView() {
        if (ApiConstants.albums.size() > 0) {
            albumList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            albumList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // Clearing before addView keeps repeated calls from stacking several messages.
            emptyView.removeAllViews();
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = li.inflate(R.layout.layout_err_nodata, null);
            TextView emptyText = (TextView) view.findViewById(R.id.tv_empty_msg);
            emptyText.setText(this.emptyText);
            View tryAgain = view.findViewById(R.id.btn_empty_try);
            // The retry button is hidden, so this message offers no reload of its own.
            tryAgain.setVisibility(View.GONE);
            emptyView.addView(view);
        }
    }
}
