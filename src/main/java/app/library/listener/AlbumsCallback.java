/*
 * Start and end callbacks of an album load; onEnd gets status and albums.
 */
package app.library.listener;

import java.util.ArrayList;

import app.library.model.Album;

public interface AlbumsCallback {
    void onStart();

    void onEnd(String status, ArrayList<Album> albums);
}
