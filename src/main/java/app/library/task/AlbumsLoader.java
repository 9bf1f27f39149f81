/*
 * Fetches a page of albums in the background and reports the parsed list to an AlbumsCallback.
 * onStart runs before the fetch and onEnd runs after it, both on the UI thread.
 */
package app.library.task;

import android.os.AsyncTask;

import java.util.ArrayList;

import app.library.listener.AlbumsCallback;
import app.library.model.Album;

/**
 * Fetches one page of albums ({"albums":[...]}) from the URL given to execute().
 */
public class AlbumsLoader extends AsyncTask<String, String, String> {

    private final AlbumsCallback listener;
    private final ArrayList<Album> albums = new ArrayList<>();

    public AlbumsLoader(AlbumsCallback listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // ServerJson.albums builds its whole list before it returns, so a parse error leaves
            // albums empty rather than half filled.
            albums.addAll(ServerJson.albums(ServerJson.get(params[0]).getJSONArray("albums")));
            return "1";
        } catch (Exception e) {
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String status) {
        listener.onEnd(status, albums);
    }
}
