/*
 * Lists the audio files on the device's external storage in a searchable list and starts playback
 * from a tapped row. onCreateView sets up the views and starts LoadSongsTask. That task clears the
 * list and shows the progress bar on the main thread, fills songs from the MediaStore on a
 * background thread, then builds the adapter and picks between the list and the empty view. The
 * listener given to ContentHelper copies songs into the shared ApiConstants play queue and starts
 * PlayerService. The search box filters the adapter, and an Album event on the event bus redraws
 * the rows.
 */
package app.library;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import app.library.listener.AlbumClickListener;
import app.library.listener.ItemClickListener;
import app.library.model.Album;
import app.library.model.Song;
import app.library.util.ApiConstants;
import app.library.util.AppEventBus;
import app.library.util.ContentHelper;

public class DeviceSongsFragment extends Fragment {

    /**
     * Null until LoadSongsTask finishes; the search listener and the event handler both check for
     * that.
     */
    SongAdapter songsAdapter;
    /**
     * Shared by the loader, the adapter and the play listener: the adapter is built over this same
     * list object, and a play request copies it whole into the queue.
     */
    ArrayList<Song> songs;
    RecyclerView songsRecycler;
    CircularProgressBar progressBar;
    FrameLayout emptyContainer;
    /**
     * Set in onCreateView from a string resource and shown by updateEmptyState when no songs are
     * found.
     */
    String emptyMessage = "";
    ContentHelper musicManager;
    /**
     * Assigned when the options menu is built; the query listener reads it.
     */
    SearchView searchView;//search view

    /**
     * Filters the adapter as the user types, but only once the adapter exists and while the search
     * view is expanded.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String newText) {
            if( songsAdapter != null && !searchView.isIconified()) {
                songsAdapter.getFilter().filter(newText);
                songsAdapter.notifyDataSetChanged();
            }
            // True marks each text change as handled here.
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            // False leaves a submitted query to the SearchView's default handling; filtering
            // already happened on each change.
            return false;
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so Album events reach this fragment only
        // while it is started; as a sticky subscriber it also receives the last posted Album on
        // each register.
        AppEventBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        AppEventBus.getInstance().unregister(this);
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater  inflater){
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    /**
     * Removing the sticky event after one delivery keeps it from being replayed the next time any
     * subscriber registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album event) {
        // The adapter is made once the songs have loaded; a list made later is drawn afresh.
        if (songsAdapter != null)
            songsAdapter.notifyDataSetChanged();
        AppEventBus.getInstance().removeStickyEvent(event);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.activity_song_by_cat, container, false);

        // The click listener plays from the device list: isOnline false marks local files, the
        // queue becomes a copy of songs in loaded order, and playPos indexes into it, so position
        // must be an index into songs.
        musicManager = new ContentHelper(getActivity(), new AlbumClickListener() {
            @Override
            public void onClick(int position, String type) {
                ApiConstants.isOnline = false;
                ApiConstants.playQueue.clear();
                ApiConstants.playQueue.addAll(songs);
                ApiConstants.playPos = position;

                Intent playIntent = new Intent(getActivity(), PlayerService.class);
                playIntent.setAction("action.ACTION_PLAY");
                getActivity().startService(playIntent);
            }
        });

        emptyMessage = getString(R.string.err_no_songs_found);

        // The list starts empty; LoadSongsTask fills it, and onPreExecute clears it again before
        // each load.
        songs = new ArrayList<Song>();

        progressBar = (CircularProgressBar) v.findViewById(R.id.pb_song_by_cat);
        emptyContainer = (FrameLayout) v.findViewById(R.id.fl_empty);

        songsRecycler = (RecyclerView) v.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        songsRecycler.setLayoutManager(linearLayoutManager);
        songsRecycler.setItemAnimator(new DefaultItemAnimator());
        // Fixed size lets RecyclerView skip relayout of the list itself when only item contents
        // change.
        songsRecycler.setHasFixedSize(true);

        // Started before setHasOptionsMenu, so the search box can appear before the adapter
        // exists; the null check in the query listener covers that.
        new LoadSongsTask().execute();

        setHasOptionsMenu(true);
        return v;
    }

    /**
     * The String type parameters carry nothing: execute gets no arguments and the result is always
     * null.
     */
    class LoadSongsTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

            // Runs on the main thread before the background load; clearing here keeps a second run
            // from appending duplicates to songs.
            songs.clear();
            emptyContainer.setVisibility(View.GONE);
            songsRecycler.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            super.onPreExecute();

        }

        /**
         * Runs off the main thread, so loadDeviceSongs touches no views beyond reading a context.
         */
        protected String doInBackground(String... args) {
            loadDeviceSongs();
            return null;
        }


        protected void onPostExecute(String result) {

            // When getActivity() returns null the results are never attached, and the progress bar is left
            // showing.
            if (getActivity() != null){
                // Builds a fresh adapter on each run, which then decides between the list and the
                // empty view.
                setupAdapter();
                progressBar.setVisibility(View.GONE);
            }
        }

    }


    /**
     * Runs from doInBackground and only appends to songs. A null cursor or an empty result leaves
     * the list empty, and setupAdapter then shows the empty view. It reads through the list's
     * context, which stays when the fragment is detached.
     */
    private void loadDeviceSongs() {
        Context context = songsRecycler.getContext();

        // Android 10 and later read the public Music folder, older versions the folder named after the app
        String MEDIA_PATH = "is_music !=0 AND _data LIKE '";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MEDIA_PATH += Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
                    +"/%'";
        }else{
            MEDIA_PATH += Environment.getExternalStorageDirectory().getPath()
                    +"/"+context.getString(R.string.app_name)+"/%'";
        }
        // With a Music folder at /sdcard/Music the selection reads is_music !=0 AND _data LIKE
        // '/sdcard/Music/%', so files in any subfolder match too; a null projection returns all
        // columns, and rows come sorted by display name, A to Z.
        Cursor musicCursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null,MEDIA_PATH,
                null,
                "_display_name ASC");

        // moveToFirst is false for an empty result, so the loop body never runs on zero rows.
        if(musicCursor!=null && musicCursor.moveToFirst()) {
            do {
                String id = String.valueOf(musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                long duration = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                String songName = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                String artistName = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                String filePath = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                // The album id, not an album title, goes into both album fields of the Song.
                String albumName = String.valueOf(musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                // MediaStore durations are in milliseconds; musicManager turns them into display
                // text.
                String audioLength = musicManager.formatDuration(duration);

                // Title and artist are joined with an HTML-style line break tag.
                String songInfo = context.getString(R.string.title) + " - " + songName + "</br>"
                        + context.getString(R.string.artist) + " - " + artistName;
                // Fields with no MediaStore source get empty strings or "0".
                songs.add(new Song(id, "", "", artistName, filePath, albumName
                        , albumName, songName, audioLength, songInfo, "0", "0", "0", "0"));
            } while (musicCursor.moveToNext());
        }
        // Closed outside the loop so a cursor with no rows is released as well.
        if (musicCursor != null)
            musicCursor.close();
    }


    private void setupAdapter() {

        // The last argument is an empty string here, where FavoritesFragment passes "fav" to the
        // same adapter.
        songsAdapter = new SongAdapter(getActivity(), songs, new ItemClickListener() {
            @Override
            public void onItemClick(int viewPos) {
                // Hands the tapped row position to ContentHelper with an empty type.
                musicManager.handleClick(viewPos, "");
            }

            @Override
            public void onListChanged() {

            }
        }, "");

        songsRecycler.setAdapter(songsAdapter);
        updateEmptyState();
    }

    /**
     * Usable any time after the views exist; it reads songs.size() and toggles the two views to
     * match.
     */
    public void updateEmptyState() {

        if (songs.size() > 0) {
            songsRecycler.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            songsRecycler.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Clearing first means repeated calls replace the message view rather than stacking
            // copies.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater)  getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the layout's root params are not applied until it is
            // added to the container.
            View mView  =   inflater.inflate(R.layout.layout_err_nodata, null);
            ((TextView)mView.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);
            // Hidden, so the empty view shows only the message.
            mView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(mView);
        }

    }

}
