/*
 * A banner with id, name and image strings plus its own list of songs.
 */
package app.library.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Banner implements Serializable {

    private final String id, name, image;
    /**
     * The list passed in is kept by reference, not copied, so later changes by the caller show
     * through getSongs.
     */
    private final ArrayList<Song> songs;

    public Banner(String id, String name, String image, ArrayList<Song> songs) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.songs = songs;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }
}
