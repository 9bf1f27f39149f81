package com.Elrizo.Frees.Notnet.CountryMusic;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import app.library.model.Album;
import app.library.model.Song;
import app.library.util.ApiConstants;
import app.library.util.AppEventBus;
import app.library.util.FavoritesStore;

/**
 * Plays ApiConstants.playQueue at playPos on "action.ACTION_PLAY": the song's URL for server
 * songs, its file path for device songs (both are the song's url). Each song played is recorded
 * as recent and announced on the bus: the song itself for the player panel, an Album for the lists
 * to redraw.
 */
public class PlayerService extends Service implements MediaPlayer.OnPreparedListener {

    public static final String ACTION_PLAY = "action.ACTION_PLAY";

    MediaPlayer mediaPlayer;
    FavoritesStore favoritesStore;

    @Override
    public void onCreate() {
        super.onCreate();
        favoritesStore = new FavoritesStore(this);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_PLAY.equals(intent.getAction())) {
            play();
        }
        return START_NOT_STICKY;
    }

    private void play() {
        if (ApiConstants.playPos >= ApiConstants.playQueue.size()) {
            return;
        }
        Song song = ApiConstants.playQueue.get(ApiConstants.playPos);
        favoritesStore.addRecent(song, ApiConstants.isOnline);
        AppEventBus.getInstance().postSticky(song);
        AppEventBus.getInstance().postSticky(new Album(song.getId(), song.getTitle(), song.getImage(),
                song.getImageSmall(), song.getArtist()));
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(song.getUrl());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e("PlayerService", "cannot play " + song.getUrl(), e);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Override
    public void onDestroy() {
        mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
