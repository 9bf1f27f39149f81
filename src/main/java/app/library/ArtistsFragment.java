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

import app.library.adapter.ArtistAdapter;
import app.library.listener.AlbumClickListener;
import app.library.model.Artist;
import app.library.util.ApiConstants;
import app.library.util.ContentHelper;
import app.library.util.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

/**
 * Grid of the device's artists. It reads the media store into the shared ApiConstants.artists
 * list, and loading starts when the page is first visible with its view created.
 */
public class ArtistsFragment extends Fragment {

    RecyclerView artistList;
    ArtistAdapter artistAdapter;

    CircularProgressBar progressBar;
    FrameLayout emptyView;

    String emptyMessage = "";

    /**
     * Set when the adapter is created for the current view, so later visibility changes never start
     * another load; a new view clears it.
     */
    Boolean loaded = false;
    ContentHelper clickDispatcher;

    SearchView searchView;


    /**
     * The page argument is not used; every call returns a fresh fragment with no arguments.
     */
    public static ArtistsFragment newInstance(int page) {
        ArtistsFragment fragment = new ArtistsFragment();
        return fragment;
    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_categories, container, false);

        clickDispatcher = new ContentHelper(getActivity(), new AlbumClickListener() {
            @Override
            public void onClick(int position, String s) {
                Intent intent = new Intent(getActivity(), SongByOfflineActivity.class);
                intent.putExtra("type", getString(R.string.artist));
                intent.putExtra("id", artistAdapter.getItem(position).getId());
                intent.putExtra("name", artistAdapter.getItem(position).getName());
                startActivity(intent);
            }
        });

        emptyMessage = getString(R.string.err_no_artist_found);
        progressBar = rootView.findViewById(R.id.pb_cat);
        emptyView = rootView.findViewById(R.id.fl_empty);

        artistList = rootView.findViewById(R.id.rv_cat);
        // Three artists per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        artistList.setLayoutManager(layoutManager);
        artistList.setItemAnimator(new DefaultItemAnimator());
        artistList.setHasFixedSize(true);

        artistList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                clickDispatcher.handleClick(position, "");
            }
        }));

        setHasOptionsMenu(true);

        // A view made again for a kept fragment needs its own adapter, and a page that is visible
        // already (its hint came before this view) loads now.
        artistAdapter = null;
        loaded = false;
        if (getUserVisibleHint())
            new LoadArtistsTask().execute();

        return rootView;
    }


    /**
     * This can arrive before onCreateView. While artistList is still null such a call starts
     * nothing, and onCreateView performs the load.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        // artists are loaded the first time the page becomes visible
        if (isVisibleToUser && artistList != null && !loaded)
            new LoadArtistsTask().execute();
        super.setUserVisibleHint(isVisibleToUser);
    }


    class LoadArtistsTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // ApiConstants.artists outlives this fragment, so the media store is queried only
            // while the list is empty. A device with no artists is queried again on each load.
            if (ApiConstants.artists.size() == 0) loadArtists();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // A null activity means the fragment was detached while the query ran, and then the
            // views are left as they are.
            if (getActivity() != null) {
                setupAdapter();
                progressBar.setVisibility(View.GONE);
            }

        }

        @Override
        protected void onPreExecute() {
            // Both the list and the empty view are hidden while loading; updateEmptyState later
            // shows exactly one of them.
            emptyView.setVisibility(View.GONE);
            artistList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }

    /**
     * Runs on the background thread and reads through the list's context, which stays when the
     * fragment is detached. It appends every row without clearing the list first, so it is only
     * called while the list is empty.
     */
    public void loadArtists() {

        Uri uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;

        String[] projection = {
                MediaStore.Audio.Artists._ID,
                MediaStore.Audio.Artists.ARTIST
        };

        Cursor cursor = artistList.getContext().getContentResolver().query(uri, projection, null, null, null);

        if (cursor != null) {

            if (cursor.moveToFirst()) {
                do {
                    // The media store id is a long kept as its decimal text, e.g. 42 becomes "42".
                    String id = String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Artists._ID)));
                    String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST));

                    // The last two arguments are the four-character text "null", not null
                    // references.
                    Artist artist = new Artist(id, name, "null", "null");
                    ApiConstants.artists.add(artist);
                } while (cursor.moveToNext());
            }
            // A null cursor adds nothing, so the empty message is shown.
            cursor.close();
        }
    }

    public void updateEmptyState() {
        if (ApiConstants.artists.size() > 0) {
            artistList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            artistList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // Clearing first keeps repeated calls from stacking several message views.
            emptyView.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View messageView = inflater.inflate(R.layout.layout_err_nodata, null);
            ((TextView) messageView.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);
            // This screen offers no retry, so the button is hidden.
            messageView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyView.addView(messageView);
        }
    }

    /**
     * Clearing drops items other fragments added to the shared menu, leaving only search.
     */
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

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String newQueryText) {
            // False leaves submit handling to the SearchView itself.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newQueryText) {
            // Text is filtered only once the adapter exists and the search field is expanded;
            // anything typed before loading ends is ignored.
            if (artistAdapter != null && !searchView.isIconified()) {
                artistAdapter.getFilter().filter(newQueryText);
                artistAdapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    private void setupAdapter() {
        // The adapter is built once per view over the shared list; later calls only refresh the
        // empty state.
        if (artistAdapter == null) {
            artistAdapter = new ArtistAdapter(getActivity(), ApiConstants.artists, false);
            artistList.setAdapter(artistAdapter);
            loaded = true;
        }

        updateEmptyState();
    }

}
