package com.Elrizo.Frees.Notnet.CountryMusic;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.cache.CacheStore;
import app.library.model.Song;
import app.library.util.ApiConstants;
import app.library.util.AppEventBus;
import app.library.util.FavoritesStore;

/**
 * Frame of the app's screens: drawer, toolbar, content_frame for the screen's own layout, and the
 * sliding player panel showing the song now playing.
 */
public class BaseActivity extends AppCompatActivity {

    Toolbar toolbar;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    SlidingUpPanelLayout slidingPanel;
    View headerView;
    Dialog dialog;
    FavoritesStore songDatabase;

    ImageView nowPlayingImage;
    TextView nowPlayingTitle, nowPlayingArtist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        CacheStore.init(getCacheDir());
        songDatabase = new FavoritesStore(this);

        toolbar = findViewById(R.id.toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        slidingPanel = findViewById(R.id.sliding_layout);
        headerView = findViewById(R.id.appbar_main);
        nowPlayingImage = findViewById(R.id.iv_now_playing);
        nowPlayingTitle = findViewById(R.id.tv_now_title);
        nowPlayingArtist = findViewById(R.id.tv_now_artist);

        findViewById(R.id.btn_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // plays the current song of the queue, if there is one
                if (ApiConstants.playPos < ApiConstants.playQueue.size()) {
                    Intent intent = new Intent(BaseActivity.this, PlayerService.class);
                    intent.setAction("action.ACTION_PLAY");
                    startService(intent);
                }
            }
        });
    }

    /** The sub-screens share this back order; MainActivity closes its drawer first. */
    @Override
    public void onBackPressed() {
        // Back first collapses an expanded player panel, then closes an open dialog, and only
        // then leaves the screen.
        if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppEventBus.getInstance().register(this);
    }

    @Override
    protected void onStop() {
        AppEventBus.getInstance().unregister(this);
        super.onStop();
    }

    /**
     * The player posts the song it plays as a sticky event, so a screen opened later shows it too.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSongChange(Song song) {
        updateNowPlaying(song, "player");
    }

    public void updateNowPlaying(Song song, String from) {
        nowPlayingTitle.setText(song.getTitle());
        nowPlayingArtist.setText(song.getArtist());
        if (song.getImage() != null && !song.getImage().isEmpty()) {
            Picasso.get().load(song.getImage()).placeholder(R.drawable.placeholder_song).into(nowPlayingImage);
        } else {
            nowPlayingImage.setImageResource(R.drawable.placeholder_song);
        }
    }
}
