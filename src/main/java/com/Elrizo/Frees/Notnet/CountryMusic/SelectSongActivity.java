/*
 * Lets the user tick songs from a list and then either adds them to a playlist or removes them,
 * depending on the "type" extra the activity was started with. onCreate reads the extras, fills
 * the songs list and hands it to a SongSelectionAdapter that tracks which rows are ticked. The
 * toolbar title shows the adapter's selected count, refreshed both from the row click callback and
 * from the select-all checkbox in the menu. The add/remove text button reads the adapter's
 * selection, applies it to FavoritesStore one song at a time and then closes the activity.
 */
package com.Elrizo.Frees.Notnet.CountryMusic;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.library.adapter.SongSelectionAdapter;
import app.library.listener.ItemClickListener;
import app.library.model.Song;
import app.library.util.ApiConstants;
import app.library.util.ContentHelper;
import app.library.util.FavoritesStore;

import java.util.ArrayList;

public class SelectSongActivity extends AppCompatActivity {
    /**
     * Backing list handed to the adapter; it is filled once in onCreate and its size decides what
     * updateEmptyState shows.
     */
    ArrayList<Song> songs;
    /**
     * playlistId is the playlist that selected songs are added to, while playId is read only for
     * the playlist type and chooses which stored playlist supplies the songs.
     */
    String playlistId = "", type = "", playId = "";
    RecyclerView recyclerView;
    FrameLayout emptyContainer;
    Toolbar toolbar;
    ContentHelper activityHelper;
    TextView selectAddText;
    SongSelectionAdapter songAdapter;
    FavoritesStore songDatabase;
    /**
     * Assigned only when the options menu is created, so it stays null until then.
     */
    CheckBox selectAllCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_song);

        playlistId = getIntent().getStringExtra("pid");
        type = getIntent().getStringExtra("type");
        // type decides both where songs come from and whether the button adds or removes, so later
        // branches compare against the same string resources.
        if (type.equals(getString(R.string.playlist))) {
            playId = getIntent().getStringExtra("play_id");
        }
        songDatabase = new FavoritesStore(this);
        activityHelper = new ContentHelper(this);
        activityHelper.styleWindow(getWindow());
        activityHelper.adjustWindow(getWindow());
        toolbar = findViewById(R.id.toolbar_select);

        // Starts at zero because nothing is selected until the adapter reports a click or
        // select-all runs.
        toolbar.setTitle("0 " + getString(R.string.selected));
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        selectAddText = findViewById(R.id.tv_select_add);
        selectAddText.setTypeface(selectAddText.getTypeface(), Typeface.BOLD);
        emptyContainer = findViewById(R.id.fl_empty);
        songs = new ArrayList<>();
        // Picks the song source. Recent and playlist songs come from the store, edit gets its list
        // from the "array" extra, and any other type shows ApiConstants.songs. Each is copied
        // into the activity's own list.
        if (type.equals(getString(R.string.recent))) {
            songs.addAll(songDatabase.getRecentSongs(false));
        } else if (type.equals(getString(R.string.playlist))) {
            songs.addAll(songDatabase.getPlaylistSongs(playId, false));
        } else if (type.equals(getString(R.string.edit))) {
            songs.addAll((ArrayList<Song>) getIntent().getSerializableExtra("array"));
            // Edit mode only relabels the button; the same click handler then performs removals
            // because it checks type again.
            selectAddText.setText(getString(R.string.remove));
        } else {
            songs.addAll(ApiConstants.songs);
        }
        recyclerView = findViewById(R.id.rv_select);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The list's own size is not affected by item changes, so RecyclerView can skip
        // re-measuring itself when rows update.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        songAdapter = new SongSelectionAdapter(this, songs, new ItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // Update the toolbar title with the total number of selected songs
                getSupportActionBar().setTitle(songAdapter.getSelectedCount() + " " + getString(R.string.selected));
            }

            @Override
            public void onListChanged() {
            }
        }, "");
        selectAddText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Song> selectedSongs = songAdapter.getSelectedSongs();
                // An empty selection leaves the activity open and shows a toast instead of
                // finishing.
                if (selectedSongs.size() > 0) {
                    for (int i = 0; i < selectedSongs.size(); i++) {
                        // The type is checked for each song, so every selected song goes the same
                        // way: all are added to playlistId, or all are removed by their id.
                        if (!type.equals(getString(R.string.edit))) {
                            songDatabase.addToPlaylist(selectedSongs.get(i), playlistId, false);
                        } else {
                            songDatabase.removeSong(selectedSongs.get(i).getId(), false);
                        }
                    }
                    // Finishing only after the loop means every selected song has been passed to
                    // the store before the caller's screen returns.
                    finish();
                } else {
                    Toast.makeText(SelectSongActivity.this, getString(R.string.select_song), Toast.LENGTH_SHORT).show();
                }
            }
        });
        recyclerView.setAdapter(songAdapter);
        // Runs after the adapter is attached, so the no-data layout replaces the list when the
        // chosen source had no songs.
        updateEmptyState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_checkbox, menu);
        MenuItem checkBoxItem = menu.findItem(R.id.menu_cb);
        // The menu item's action view is a CheckBox, so ticking it in the toolbar selects or
        // clears every row at once.
        selectAllCheckBox = (CheckBox) checkBoxItem.getActionView();
        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Select or deselect all the songs
                songAdapter.selectAll(isChecked);
                // Update the toolbar title with the total number selected
                getSupportActionBar().setTitle(songAdapter.getSelectedCount() + " " + getString(R.string.selected));
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves exactly like the back button.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Shows the list when songs exist; otherwise swaps in the no-data layout with its retry button
     * hidden, because this screen has no source to reload.
     */
    private void updateEmptyState() {
        if (songs.size() > 0) {
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            // Clearing first stops repeated calls from stacking several copies of the error
            // layout.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.layout_err_nodata, null);
            ((TextView) layout.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_no_songs_found));
            layout.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(layout);
        }
    }
}
