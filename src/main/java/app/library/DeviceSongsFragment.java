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

import app.adapter.SongAdapter2;
import app.listener.AlbumClickListener;
import app.listener.ItemClickListener;
import app.model.Album;
import app.model.Song;
import app.util.ApiConstants;
import app.util.AppEventBus;
import app.util.ContentHelper;

/**
 * Lists audio files found in device storage and plays them as local files. The search box filters
 * the list once it has loaded.
 */
public class DeviceSongsFragment extends Fragment {

    SongAdapter2 songsAdapter;
    ArrayList<Song> songs;
    RecyclerView songsRecycler;
    CircularProgressBar progressBar;
    FrameLayout emptyContainer;
    String emptyMessage = "";
    ContentHelper musicManager;
    SearchView searchView;//search view

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean a(String newText) {
            // songsAdapter stays null until LoadSongsTask has finished, so any query typed before
            // then is ignored.
            if( songsAdapter != null && !searchView.L()) {
                songsAdapter.getSearchFilter().filter(newText);
                songsAdapter.h();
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

    @Override
    public void s0(final Menu menu, MenuInflater  inflater){
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        b.h.q.i.g(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    /**
     * The subscription is sticky, so an Album event posted before this fragment registered is
     * still delivered here.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album chage) {
        songsAdapter.h();
        AppEventBus.getBus().q(chage);
    }

    @Override
    public View t0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.activity_song_by_cat, container, false);

        musicManager = new ContentHelper(i(), new AlbumClickListener() {
            @Override
            public void onClick(int position, String type) {
                // Playback is flagged as local. The shared playlist is replaced with the whole
                // songs list, so position is read as an index into songs.
                ApiConstants.isOnline = false;
                ApiConstants.playList.clear();
                ApiConstants.playList.addAll(songs);
                ApiConstants.playPos = position;

                Intent playIntent = new Intent(i(), PlayerService.class);
                playIntent.setAction("action.ACTION_PLAY");
                i().startService(playIntent);
            }
        });

        emptyMessage = Q(R.string.err_no_songs_found);

        // The list is created before the task starts, because onPreExecute clears it and
        // loadDeviceSongs fills it.
        songs = new ArrayList<Song>();

        progressBar = (CircularProgressBar) v.findViewById(R.id.pb_song_by_cat);
        emptyContainer = (FrameLayout) v.findViewById(R.id.fl_empty);

        songsRecycler = (RecyclerView) v.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(i());
        songsRecycler.setLayoutManager(linearLayoutManager);
        songsRecycler.setItemAnimator(new DefaultItemAnimator());
        songsRecycler.setHasFixedSize(true);

        // The load runs off the main thread. The views it touches in onPreExecute and
        // onPostExecute must already be looked up above this line.
        new LoadSongsTask().execute();

        z1(true);
        return v;
    }

    class LoadSongsTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

            songs.clear();
            emptyContainer.setVisibility(View.GONE);
            songsRecycler.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            super.onPreExecute();

        }

        protected String doInBackground(String... args) {
            loadDeviceSongs();
            return null;
        }


        protected void onPostExecute(String file_url) {

            // When i() returns null the results are never attached, and the progress bar is left
            // showing.
            if (i() != null){
                setupAdapter();
                progressBar.setVisibility(View.GONE);
            }
        }

    }


    /**
     * Runs from doInBackground and only appends to songs. A null cursor or an empty result leaves
     * the list empty, and setupAdapter then shows the empty view.
     */
    private void loadDeviceSongs() {

        // Android 10 and later read the public Music folder, older versions the folder named after the app
        String MEDIA_PATH = "is_music !=0 AND _data LIKE '";
        // The selection ends as "is_music !=0 AND _data LIKE '<folder>/%'". The trailing % matches
        // every file under that folder, including files in subfolders.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MEDIA_PATH += Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
                    +"/%'";
        }else{
            MEDIA_PATH += Environment.getExternalStorageDirectory().getPath()
                    +"/"+Q(R.string.app_name)+"/%'";
        }
        Cursor musicCursor = i().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null,MEDIA_PATH,
                null,
                "_display_name ASC");

        // moveToFirst returns false when the query matched no rows, so a zero-row result adds
        // nothing.
        if(musicCursor!=null && musicCursor.moveToFirst()) {
            do {
                String id = String.valueOf(musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                // MediaStore reports DURATION in milliseconds.
                long duration = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                String songName = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                String artistName = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                String filePath = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                // This is the numeric album ID converted to text, not an album title. It is passed
                // for two constructor arguments.
                String albumName = String.valueOf(musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                String audioLength = musicManager.formatDuration(duration);

                // Title and artist are joined with "</br>" markup, so songInfo holds two lines of
                // text.
                String songInfo = Q(R.string.title) + " - " + songName + "</br>"
                        + Q(R.string.artist) + " - " + artistName;
                songs.add(new Song(id, "", "", artistName, filePath, albumName
                        , albumName, songName, audioLength, songInfo, "0", "0", "0", "0"));
            } while (musicCursor.moveToNext());
        }
    }


    /**
     * Runs on the main thread from onPostExecute. The adapter is created only after loading, so
     * filtering has the full list to work on.
     */
    private void setupAdapter() {

        songsAdapter = new SongAdapter2(i(), songs, new ItemClickListener() {
            @Override
            public void onClick(int viewPos) {
                musicManager.handleClick(viewPos, "");
            }

            @Override
            public void onComplete() {

            }
        }, "");

        songsRecycler.setAdapter(songsAdapter);
        updateEmptyState();
    }

    public void updateEmptyState() {

        // Visibility is decided from the loaded list. When the list is empty the message view is
        // rebuilt each time.
        if (songs.size() > 0) {
            songsRecycler.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            songsRecycler.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Clearing first keeps a repeated call from stacking a second message view.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater)  p().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mView  =   inflater.inflate(R.layout.layout_err_nodata, null);
            ((TextView)mView.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);
            // The retry button is hidden because this screen offers no reload.
            mView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(mView);
        }

    }

}
