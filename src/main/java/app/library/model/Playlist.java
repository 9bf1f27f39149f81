package app.library.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One of my playlists. images holds four entries, the images of its newest songs, null where it
 * has fewer.
 */
public class Playlist implements Serializable {

    private final String id, name;
    private final ArrayList<String> images;

    public Playlist(String id, String name, ArrayList<String> images) {
        this.id = id;
        this.name = name;
        this.images = images;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getImages() {
        return images;
    }
}
