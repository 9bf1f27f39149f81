/*
 * Start and end callbacks of the home load; onEnd delivers a status with the banner, album, artist
 * and song lists together.
 */
package app.library.listener;

import java.util.ArrayList;

import app.library.model.Album;
import app.library.model.Artist;
import app.library.model.Banner;
import app.library.model.Song;

public interface HomeLoadListener {
    void onStart();

    void onEnd(String status, ArrayList<Banner> banners, ArrayList<Album> albums,
               ArrayList<Artist> artists, ArrayList<Song> songs);
}
