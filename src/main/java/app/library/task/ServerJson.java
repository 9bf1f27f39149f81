package app.library.task;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

import app.cache.CacheStore;
import app.library.model.Album;
import app.library.model.Song;
import okhttp3.Request;
import okhttp3.Response;

/**
 * What the loaders share: fetching a server URL as a JSON object and reading songs from it.
 */
class ServerJson {

    /** GETs the URL; an HTTP error status fails like an IO error. */
    static JSONObject get(String url) throws IOException, JSONException {
        Response response = CacheStore.client().newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful())
                throw new IOException("HTTP " + response.code() + " for " + url);
            return new JSONObject(response.body().string());
        } finally {
            response.close();
        }
    }

    /** The songs of a JSON array of song objects. */
    static ArrayList<Song> songs(JSONArray array) throws JSONException {
        ArrayList<Song> songs = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            // The server sends no rating, view or download counts.
            songs.add(new Song(o.getString("id"), o.getString("cat_id"), o.getString("cat_name"),
                    o.getString("artist"), o.getString("url"), o.getString("image"),
                    o.getString("image_small"), o.getString("title"), o.getString("duration"),
                    o.getString("description"), "0", "0", "0", "0"));
        }
        return songs;
    }

    /** The albums of a JSON array of album objects. */
    static ArrayList<Album> albums(JSONArray array) throws JSONException {
        ArrayList<Album> albums = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            albums.add(new Album(o.getString("id"), o.getString("name"), o.getString("image"),
                    o.getString("thumb"), o.getString("artist")));
        }
        return albums;
    }
}
