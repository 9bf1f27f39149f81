package app.library.util;

import java.util.ArrayList;

import app.library.model.Album;
import app.library.model.Artist;
import app.library.model.Song;

/**
 * The server's URLs and the state the screens share with the player.
 */
public class ApiConstants {

    /** The server base; the system property app.server points it elsewhere. */
    public static final String SERVER_URL = System.getProperty("app.server", "http://127.0.0.1:8080/");

    public static final String homeUrl = SERVER_URL + "api/home";
    public static final String URL_ALBUMS = SERVER_URL + "api/albums?page=";
    public static final String URL_CATEGORIES = SERVER_URL + "api/categories?page=";
    public static final String LATEST_URL = SERVER_URL + "api/latest?page=";
    public static final String categoryUrl = SERVER_URL + "api/songs?page=";
    public static final String searchUrl = SERVER_URL + "api/search?q=";
    public static final String URL_SONG_BY_CAT = SERVER_URL + "api/category_songs?id=";
    public static final String URL_SONG_BY_ALBUM = SERVER_URL + "api/album_songs?id=";
    public static final String URL_SONG_BY_ARTIST = SERVER_URL + "api/artist_songs?name=";
    public static final String URL_SONG_BY_PLAYLIST = SERVER_URL + "api/playlist_songs?id=";

    /** The last search, URL-encoded. */
    public static String searchQuery = "";

    /** What the player plays: the queue, the position in it, and whether it holds server songs. */
    public static ArrayList<Song> playQueue = new ArrayList<>();
    public static int playPos = 0;
    public static boolean isOnline = true;

    /** The device's songs, albums and artists, read once. */
    public static ArrayList<Song> songs = new ArrayList<>();
    public static ArrayList<Album> albums = new ArrayList<>();
    public static ArrayList<Artist> artists = new ArrayList<>();
}
