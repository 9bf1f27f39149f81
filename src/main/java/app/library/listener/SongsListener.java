package app.library.listener;

import java.util.ArrayList;

import app.library.model.Song;

public interface SongsListener {
    void onStart();

    /** status is "1" when the page was fetched and read, "0" on any failure. */
    void onEnd(String status, ArrayList<Song> songs);
}
