package app.library.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import app.library.model.Playlist;
import app.library.model.Song;

/**
 * The app's SQLite store: favourite songs, recently played songs, and my playlists with their
 * songs. Recent songs, playlists and playlist songs each come in two kinds, kept apart by an
 * "online" column: server songs (online) and device songs (offline).
 */
public class FavoritesStore extends SQLiteOpenHelper {

    private static final String DB_NAME = "music.db";
    private static final int DB_VERSION = 1;
    private static final int RECENT_LIMIT = 50;

    private static final String FAVORITES = "favorites", RECENT = "recent",
            PLAYLISTS = "playlists", PLAYLIST_SONGS = "playlist_songs";

    /** Song columns shared by the favourites, recent and playlist-song tables. */
    private static final String[] SONG_COLUMNS = {"song_id", "artist", "url", "image",
            "image_small", "title", "duration", "description"};

    public FavoritesStore(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String songColumns = "_id INTEGER PRIMARY KEY AUTOINCREMENT";
        for (String column : SONG_COLUMNS) {
            songColumns += ", " + column + " TEXT";
        }
        db.execSQL("CREATE TABLE " + FAVORITES + " (" + songColumns + ")");
        db.execSQL("CREATE TABLE " + RECENT + " (" + songColumns + ", online INTEGER)");
        db.execSQL("CREATE TABLE " + PLAYLIST_SONGS + " (" + songColumns + ", playlist_id INTEGER, online INTEGER)");
        db.execSQL("CREATE TABLE " + PLAYLISTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, online INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : new String[]{FAVORITES, RECENT, PLAYLIST_SONGS, PLAYLISTS}) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    /** Favourite songs, newest first. */
    public ArrayList<Song> getFavoriteSongs() {
        return readSongs(FAVORITES, null, null);
    }

    public boolean isFavorite(String songId) {
        return count(FAVORITES, "song_id=?", new String[]{songId}) > 0;
    }

    public void addFavorite(Song song) {
        if (!isFavorite(song.getId())) {
            getWritableDatabase().insert(FAVORITES, null, songValues(song));
        }
    }

    public void removeFavorite(String songId) {
        getWritableDatabase().delete(FAVORITES, "song_id=?", new String[]{songId});
    }

    /** Recently played songs of one kind, newest first. */
    public ArrayList<Song> getRecentSongs(boolean online) {
        return readSongs(RECENT, "online=?", new String[]{flag(online)});
    }

    /** Puts the song at the top of the recent list (once), keeping the newest RECENT_LIMIT. */
    public void addRecent(Song song, boolean online) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(RECENT, "song_id=? AND online=?", new String[]{song.getId(), flag(online)});
        ContentValues values = songValues(song);
        values.put("online", online ? 1 : 0);
        db.insert(RECENT, null, values);
        db.delete(RECENT, "online=? AND _id NOT IN (SELECT _id FROM " + RECENT
                        + " WHERE online=? ORDER BY _id DESC LIMIT " + RECENT_LIMIT + ")",
                new String[]{flag(online), flag(online)});
    }

    /** Playlists of one kind, oldest first, each with the images of its four newest songs. */
    public ArrayList<Playlist> getPlaylists(boolean online) {
        ArrayList<Playlist> playlists = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(PLAYLISTS, new String[]{"_id", "name"},
                "online=?", new String[]{flag(online)}, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                playlists.add(new Playlist(id, cursor.getString(1), playlistImages(id)));
            }
        } finally {
            cursor.close();
        }
        return playlists;
    }

    /** Adds a playlist and returns all playlists of that kind. */
    public ArrayList<Playlist> addPlaylist(String name, boolean online) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("online", online ? 1 : 0);
        getWritableDatabase().insert(PLAYLISTS, null, values);
        return getPlaylists(online);
    }

    /** Deletes the playlist and its songs. */
    public void removePlaylist(String id, boolean online) {
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {id, flag(online)};
        db.delete(PLAYLIST_SONGS, "playlist_id=? AND online=?", args);
        db.delete(PLAYLISTS, "_id=? AND online=?", args);
    }

    /** Songs of a playlist, newest first. */
    public ArrayList<Song> getPlaylistSongs(String playlistId, boolean online) {
        return readSongs(PLAYLIST_SONGS, "playlist_id=? AND online=?", new String[]{playlistId, flag(online)});
    }

    /** Adds the song to the playlist unless it is already there. */
    public void addToPlaylist(Song song, String playlistId, boolean online) {
        if (count(PLAYLIST_SONGS, "playlist_id=? AND song_id=?", new String[]{playlistId, song.getId()}) > 0) {
            return;
        }
        ContentValues values = songValues(song);
        values.put("playlist_id", playlistId);
        values.put("online", online ? 1 : 0);
        getWritableDatabase().insert(PLAYLIST_SONGS, null, values);
    }

    /** Removes the song from every playlist of that kind. */
    public void removeSong(String songId, boolean online) {
        getWritableDatabase().delete(PLAYLIST_SONGS, "song_id=? AND online=?", new String[]{songId, flag(online)});
    }

    /** Four entries: images of the playlist's newest songs, newest first, null where it has fewer. */
    private ArrayList<String> playlistImages(String playlistId) {
        ArrayList<String> images = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(PLAYLIST_SONGS, new String[]{"image"},
                "playlist_id=?", new String[]{playlistId}, null, null, "_id DESC", "4");
        try {
            while (cursor.moveToNext()) {
                images.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        while (images.size() < 4) {
            images.add(null);
        }
        return images;
    }

    private ArrayList<Song> readSongs(String table, String selection, String[] args) {
        ArrayList<Song> songs = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(table, SONG_COLUMNS, selection, args, null, null, "_id DESC");
        try {
            while (cursor.moveToNext()) {
                // Song order: id, categoryId, categoryName, artist, url, image, imageSmall, title,
                // duration, description, totalRate, averageRate, views, downloads
                songs.add(new Song(cursor.getString(0), null, null, cursor.getString(1),
                        cursor.getString(2), cursor.getString(3), cursor.getString(4),
                        cursor.getString(5), cursor.getString(6), cursor.getString(7),
                        null, null, null, null));
            }
        } finally {
            cursor.close();
        }
        return songs;
    }

    private ContentValues songValues(Song song) {
        ContentValues values = new ContentValues();
        values.put("song_id", song.getId());
        values.put("artist", song.getArtist());
        values.put("url", song.getUrl());
        values.put("image", song.getImage());
        values.put("image_small", song.getImageSmall());
        values.put("title", song.getTitle());
        values.put("duration", song.getDuration());
        values.put("description", song.getDescription());
        return values;
    }

    private int count(String table, String selection, String[] args) {
        Cursor cursor = getReadableDatabase().query(table, new String[]{"_id"}, selection, args, null, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    private static String flag(boolean online) {
        return online ? "1" : "0";
    }
}
