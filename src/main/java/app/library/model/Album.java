package app.library.model;

import java.io.Serializable;

/**
 * A server or device album. The player also posts one as the change event the song lists redraw on.
 */
public class Album implements Serializable {

    private final String id, name, image, thumb, artist;

    public Album(String id, String name, String image, String thumb, String artist) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.thumb = thumb;
        this.artist = artist;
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

    public String getThumb() {
        return thumb;
    }

    public String getArtist() {
        return artist;
    }
}
