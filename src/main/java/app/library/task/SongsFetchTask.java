/*
 * Fetches a page of songs in the background and reports the list to a SongsListener. onStart runs
 * before the request and onEnd runs after it, on the UI thread.
 */
package app.library.task;

import android.os.AsyncTask;

import java.util.ArrayList;

import app.library.listener.SongsListener;
import app.library.model.Song;

/**
 * Fetches one page of songs ({"songs":[...]}) from the URL given to execute().
 */
public class SongsFetchTask extends AsyncTask<String, String, String> {

    private final SongsListener listener;
    private final ArrayList<Song> songs = new ArrayList<>();

    public SongsFetchTask(SongsListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // ServerJson.songs returns only a complete list, so a failure partway through leaves
            // songs empty.
            songs.addAll(ServerJson.songs(ServerJson.get(params[0]).getJSONArray("songs")));
            return "1";
        } catch (Exception e) {
            // Network, HTTP and JSON errors all collapse to "0".
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String status) {
        listener.onEnd(status, songs);
    }
}
