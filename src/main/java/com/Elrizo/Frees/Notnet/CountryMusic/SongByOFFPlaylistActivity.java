/*
 * Shows the songs of one stored offline playlist, chosen by the Playlist passed in the launching
 * intent, in a list under a collapsing header with the playlist's artwork. The song list is loaded
 * from songDatabase by LoadSongsTask on create and on each later resume, and each load builds a
 * new SongAdapter. Tapping a song, or confirming the add-to-queue dialog, fills the shared
 * ApiConstants.playQueue from the songs list; only the song tap's listener starts PlayerService.
 * The header buttons delete the playlist, open screens to add or edit its songs, or append the
 * songs to the play queue. The search field filters the adapter while it is expanded.
 */
package com.Elrizo.Frees.Notnet.CountryMusic;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.library.adapter.SongAdapter;
import app.library.listener.AlbumClickListener;
import app.library.listener.ItemClickListener;
import app.library.model.Album;
import app.library.model.Playlist;
import app.library.model.Song;
import app.library.util.ApiConstants;
import app.library.util.AppEventBus;
import app.library.util.ContentHelper;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongByOFFPlaylistActivity extends BaseActivity {
    AppBarLayout appBarLayout;
    CollapsingToolbarLayout collapsingToolbar;
    /**
     * Current songs of the playlist; LoadSongsTask replaces this reference, and the click
     * handlers, adapter and count text all read whichever list it holds at the time.
     */
    ArrayList<Song> songs;
    FrameLayout emptyLayout;
    CircularProgressBar progressBar;
    LinearLayout editLayout;
    LinearLayout deleteLayout;
    LinearLayout addToPlaylistLayout;
    LinearLayout addQueueLayout;
    RecyclerView songList;
    /**
     * Taken from the "item" extra; later code calls its methods without a null check, so the
     * launcher must supply it.
     */
    Playlist playlist;
    ContentHelper contentHelper;
    SongAdapter songAdapter;
    Toolbar toolbar;
    SearchView searchView;
    ImageView collapseImage, collapseImage2;
    TextView noSongText;
    /**
     * False until the first onResume, so that resume does not start a second load on top of the
     * one onCreate starts.
     */
    Boolean resumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout contentView = findViewById(R.id.content_frame);
        LayoutInflater inflater = getLayoutInflater();
        inflater.inflate(R.layout.activity_song_by_offline_playlist,
                contentView);
        // The drawer is locked closed on this screen.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // A missing "item" extra leaves this null, and the title and image code below would then
        // fail.
        playlist = (Playlist) getIntent().getSerializableExtra("item");
        contentHelper = new ContentHelper(this, new AlbumClickListener() {
            @Override
            public void onClick(int position, String type) {
                // Playing from this screen marks playback as offline, replaces the whole shared
                // queue with this playlist's songs, and starts at the tapped position;
                // PlayerService reads that queue when it gets ACTION_PLAY.
                ApiConstants.isOnline = false;
                ApiConstants.playQueue.clear();
                ApiConstants.playQueue.addAll(songs);
                ApiConstants.playPos = position;
                Intent intent = new Intent(SongByOFFPlaylistActivity.this, PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                startService(intent);
            }
        });
        contentHelper.styleWindow(getWindow());

        // The header view inherited from BaseActivity is hidden here.
        headerView.setVisibility(View.GONE);

        appBarLayout = findViewById(R.id.mainappbar);
        toolbar = findViewById(R.id.toolbar_playlist);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        collapsingToolbar = findViewById(R.id.collapsing_play);
        collapsingToolbar.setTitle(playlist.getName());

        songs = new ArrayList<>();
        emptyLayout = findViewById(R.id.fl_empty);

        progressBar = findViewById(R.id.pb_song_by_playlist);
        progressBar.setVisibility(View.GONE);

        editLayout = findViewById(R.id.ll_edit);
        deleteLayout = findViewById(R.id.ll_delete);
        addToPlaylistLayout = findViewById(R.id.ll_add_2_offplay);
        addQueueLayout = findViewById(R.id.ll_addQueue);
        songList = (RecyclerView) findViewById(R.id.rv_song_by_playlist);
        LinearLayoutManager llm = new LinearLayoutManager(SongByOFFPlaylistActivity.this);
        songList.setLayoutManager(llm);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        songList.setNestedScrollingEnabled(false);


        collapseImage = findViewById(R.id.iv_collapse_playlist);
        collapseImage2 = findViewById(R.id.iv_collapse_playlist2);
        noSongText = findViewById(R.id.tv_playlist_no_song);

        // Android 10+ loads the stored image directly; older versions resolve it by id
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Picasso.get()
                    .load(playlist.getImages().get(3))
                    .placeholder(R.drawable.placeholder_song)
                    .into(collapseImage);
            Picasso.get()
                    .load(playlist.getImages().get(3))
                    .placeholder(R.drawable.placeholder_song)
                    .into(collapseImage2);
        } else {
            Picasso.get()
                    .load(contentHelper.getAlbumArtUri(Integer.parseInt(playlist.getImages().get(3))))
                    .placeholder(R.drawable.placeholder_song)
                    .into(collapseImage);
            Picasso.get()
                    .load(contentHelper.getAlbumArtUri(Integer.parseInt(playlist.getImages().get(3))))
                    .placeholder(R.drawable.placeholder_song)
                    .into(collapseImage2);
        }
        // The listener fades the count text and both header images as the bar collapses.
        AppBarLayout appBarLayout = findViewById(R.id.mainappbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Alpha is one minus the fraction collapsed: with a scroll range of 300 and an
                // offset of -150 it is 1 - 0.5 = 0.5, and a fully collapsed bar (offset -300)
                // gives 0.
                noSongText.setAlpha(1 - Math.abs((float) verticalOffset / (float) appBarLayout.getTotalScrollRange()));
                collapseImage.setAlpha(1 - Math.abs((float) verticalOffset / (float) appBarLayout.getTotalScrollRange()));
                collapseImage2.setAlpha(1 - Math.abs((float) verticalOffset / (float) appBarLayout.getTotalScrollRange()));
            }
        });

        deleteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
        // Add2OfflinePlaylistActivity gets only the playlist id; the refreshed list is picked up
        // by the reload in onResume when this screen returns.
        addToPlaylistLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SongByOFFPlaylistActivity.this, Add2OfflinePlaylistActivity.class);
                intent.putExtra("pid", playlist.getId());
                startActivity(intent);
            }
        });
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor receives the playlist id and the current songs list as an extra,
                // under the type string for editing.
                Intent intent = new Intent(SongByOFFPlaylistActivity.this, SelectSongActivity.class);
                intent.putExtra("type", getString(R.string.edit));
                intent.putExtra("pid",playlist.getId());
                intent.putExtra("array",songs);
                startActivity(intent);
            }
        });
        addQueueLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty playlist never touches the queue and only shows a message.
                if (songs.size() > 0){
                    // If the current queue is marked online, the dialog asks before replacing it;
                    // otherwise the songs are appended to the queue as it stands.
                    if (ApiConstants.isOnline){
                        showAddQueueDialog();
                    }else {
                        ApiConstants.playQueue.addAll(songs);
                        // An empty Playlist event is posted on the app bus after the queue
                        // changes.
                        AppEventBus.getInstance().post(new Playlist("","",null));
                        Toast.makeText(SongByOFFPlaylistActivity.this, getString(R.string.queue_updated), Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(SongByOFFPlaylistActivity.this, getString(R.string.no_songs_to_add_queue), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Starts the first load; the adapter does not exist until this task finishes, so the
        // search listener and the sticky event handler check for null.
        new LoadSongsTask().execute();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // The search item shows in the bar when there is room and collapses its action view when
        // closed.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the search field collapses the app bar.
                appBarLayout.setExpanded(false);
            }
        });
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Sticky delivery means an Album event posted earlier is still handed over; removing it
     * afterwards stops it being delivered again. Any Album event just redraws the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    public void onEquilizerChange(Album album) {
        if (songAdapter != null)
            songAdapter.notifyDataSetChanged();
        AppEventBus.getInstance().removeStickyEvent(album);
    }


    /**
     * Filtering runs only while the search field is expanded and an adapter exists;
     * onQueryTextSubmit returns false so the SearchView keeps its default submit handling.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String text) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String text) {
            if (songAdapter != null) {
                if (!searchView.isIconified()) {
                    songAdapter.getFilter().filter(text);
                    songAdapter.notifyDataSetChanged();
                }
            }
            return true;
        }
    };
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow takes the same path as the back key, so an expanded panel or open
        // dialog is closed first.
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    // The first resume follows onCreate, which already loads the songs
    @Override
    protected void onResume() {
        // Later resumes reload the songs and reload the header artwork, since the add, edit and
        // delete screens may have changed the playlist meanwhile.
        if (resumed) {
            new LoadSongsTask().execute();
            // execute runs onPreExecute before returning, so songs is already cleared here;
            // refreshEmptyState writes the real count once the load ends.
            noSongText.setText(songs.size() + " " + getString(R.string.songs));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Picasso.get()
                        .load(playlist.getImages().get(3))
                        .placeholder(R.drawable.placeholder_song)
                        .into(collapseImage2);
                Picasso.get()
                        .load(playlist.getImages().get(3))
                        .placeholder(R.drawable.placeholder_song)
                        .into(collapseImage, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Exception e) {
                                // If the stored artwork fails, the header falls back to the image
                                // of the last song in the list, or to the placeholder when there
                                // are no songs.
                                if (songs.size() > 0){
                                    Picasso.get()
                                            .load(songs.get(songs.size() - 1).getImage())
                                            .into(collapseImage);
                                    Picasso.get()
                                            .load(songs.get(songs.size() - 1).getImage())
                                            .into(collapseImage2);
                                }else {
                                    collapseImage.setImageResource(R.drawable.placeholder_song);
                                    collapseImage2.setImageResource(R.drawable.placeholder_song);
                                }
                            }
                        });
            } else {
                Picasso.get()
                        .load(contentHelper.getAlbumArtUri(Integer.parseInt(playlist.getImages().get(3))))
                        .placeholder(R.drawable.placeholder_song)
                        .into(collapseImage2);
                Picasso.get()
                        .load(contentHelper.getAlbumArtUri(Integer.parseInt(playlist.getImages().get(3))))
                        .placeholder(R.drawable.placeholder_song)
                        .into(collapseImage, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Exception e) {
                                if (songs.size() > 0){
                                    Picasso.get()
                                            .load(songs.get(songs.size() - 1).getImage())
                                            .into(collapseImage);
                                    Picasso.get()
                                            .load(songs.get(songs.size() - 1).getImage())
                                            .into(collapseImage2);
                                }else {
                                    collapseImage.setImageResource(R.drawable.placeholder_song);
                                    collapseImage2.setImageResource(R.drawable.placeholder_song);
                                }
                            }
                        });
            }
        }else {
            resumed = true;
        }

        super.onResume();
    }

    /**
     * Runs the database read off the main thread; onPreExecute and onPostExecute run on the main
     * thread before and after it.
     */
    class LoadSongsTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // Clearing first means a tap during the load sees an empty list rather than stale
            // songs.
            songs.clear();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The list is replaced, not filled, so any adapter built on the old list no longer
            // matches and onPostExecute must build a new one.
            songs = songDatabase.getPlaylistSongs(playlist.getId(),false);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            setupAdapter();
        }
    }

    /**
     * Confirming removes the playlist from songDatabase and closes this screen; cancel only closes
     * the dialog.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.delete));
        builder.setMessage(getString(R.string.sure_delete_playlist));
        builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
                songDatabase.removePlaylist(playlist.getId(),false);
                finish();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {

                    }
                });
        builder.show();
    }

    private void showAddQueueDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.add_to_queue));
        builder.setMessage(getString(R.string.off_add_qeue_alert));
        builder.setPositiveButton(getString(R.string.add), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
                // Unlike the offline path in the queue button, this replaces the queue with this
                // playlist's songs instead of appending.
                ApiConstants.playQueue.clear();
                ApiConstants.playQueue.addAll(songs);
                Toast.makeText(SongByOFFPlaylistActivity.this, getString(R.string.queue_updated), Toast.LENGTH_SHORT).show();
                AppEventBus.getInstance().post(new Playlist("","",null));
                // Passes position 0 to contentHelper.handleClick, the same call a song tap makes
                // with its own position.
                contentHelper.handleClick(0,"");
            }
        });
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {

                    }
                });
        builder.show();
    }
    /**
     * Builds a fresh adapter over the current songs list and attaches it; the adapter reports list
     * changes back through onListChanged.
     */
    private void setupAdapter() {
        songAdapter = new SongAdapter(this, songs, new ItemClickListener() {
            @Override
            public void onListChanged() {
                refreshEmptyState();
            }

            @Override
            public void onItemClick(int position) {
                contentHelper.handleClick(position,"");
            }
        },getString(R.string.playlist));
        songList.setAdapter(songAdapter);
        refreshEmptyState();
    }

    /**
     * Updates the song count and switches between the list and the empty view. The adapter calls
     * it back through onListChanged.
     */
    public void refreshEmptyState() {
        noSongText.setText(songs.size() + " " + getString(R.string.songs));
        if (songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            // Clearing first keeps repeated empty refreshes from stacking copies of the no-data
            // view.
            emptyLayout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.
                    LAYOUT_INFLATER_SERVICE);
            // The no-data layout is inflated without a parent and its retry button is hidden.
            View addView = inflater.inflate(R.layout.layout_err_nodata, null);
            View btnempty = addView.findViewById(R.id.btn_empty_try);
            btnempty.setVisibility(View.GONE);
            emptyLayout.addView(addView);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes things in order: an expanded sliding panel is collapsed first, then an open
        // dialog from BaseActivity is dismissed, and only then does the screen go back.
        if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }
}
