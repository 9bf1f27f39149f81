/*
 * Loads the home screen in one request and splits it into banners, albums, artists and songs for a
 * HomeLoadListener. The JSON is read into local lists first, and those lists are appended to the
 * task's fields only after all four sections have parsed. Any failure therefore reports "0" with
 * all four lists empty, never a partial home.
 */
package app.library.task;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.library.listener.HomeLoadListener;
import app.library.model.Album;
import app.library.model.Artist;
import app.library.model.Banner;
import app.library.model.Song;

/**
 * Fetches the home page ({"banners","albums","artists","songs"}) from the URL given to execute().
 */
public class HomeLoader extends AsyncTask<String, String, String> {

    private final HomeLoadListener listener;
    private final ArrayList<Banner> banners = new ArrayList<>();
    private final ArrayList<Album> albums = new ArrayList<>();
    private final ArrayList<Artist> artists = new ArrayList<>();
    private final ArrayList<Song> songs = new ArrayList<>();

    public HomeLoader(HomeLoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // A single GET returns the object that holds all four arrays.
            JSONObject home = ServerJson.get(params[0]);
            ArrayList<Banner> newBanners = new ArrayList<>();
            JSONArray array = home.getJSONArray("banners");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // Each banner carries its own nested songs array, which is read through the same
                // ServerJson.songs used for the top-level songs.
                newBanners.add(new Banner(o.getString("id"), o.getString("name"), o.getString("image"),
                        ServerJson.songs(o.getJSONArray("songs"))));
            }
            ArrayList<Album> newAlbums = ServerJson.albums(home.getJSONArray("albums"));
            ArrayList<Artist> newArtists = new ArrayList<>();
            // Reusing array is safe because the banners loop is finished before this reassignment.
            array = home.getJSONArray("artists");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                newArtists.add(new Artist(o.getString("id"), o.getString("name"), o.getString("image"),
                        o.getString("thumb")));
            }
            ArrayList<Song> newSongs = ServerJson.songs(home.getJSONArray("songs"));
            // These appends run only when every getJSONArray and getString call above has
            // succeeded.
            banners.addAll(newBanners);
            albums.addAll(newAlbums);
            artists.addAll(newArtists);
            songs.addAll(newSongs);
            return "1";
        } catch (Exception e) {
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String status) {
        // The four lists come from the fields, so a failed load delivers four empty lists rather
        // than nulls.
        listener.onEnd(status, banners, albums, artists, songs);
    }
}
