/*
 * Immutable song record of fourteen strings, built from server JSON by ServerJson.songs and from
 * database rows by FavoritesStore.readSongs; its eight getters match the columns FavoritesStore
 * writes.
 */
package app.library.model;

import java.io.Serializable;

/**
 * One song, from the server or the device. For device songs the two image slots hold the album
 * id (or its art URI) and url is the file path.
 */
public class Song implements Serializable {

    /**
     * categoryId, categoryName and the four counts have no getter; the server path fills the
     * counts with "0", while the database path gives all six null.
     */
    private final String id, categoryId, categoryName, artist, url, image, imageSmall, title,
            duration, description, totalRate, averageRate, views, downloads;

    /**
     * Every parameter is a String in a fixed order, so swapped arguments still compile; readSongs
     * carries a comment listing this order.
     */
    public Song(String id, String categoryId, String categoryName, String artist, String url,
                String image, String imageSmall, String title, String duration, String description,
                String totalRate, String averageRate, String views, String downloads) {
        this.id = id;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.artist = artist;
        this.url = url;
        this.image = image;
        this.imageSmall = imageSmall;
        this.title = title;
        this.duration = duration;
        this.description = description;
        this.totalRate = totalRate;
        this.averageRate = averageRate;
        this.views = views;
        this.downloads = downloads;
    }

    public String getId() {
        return id;
    }

    public String getArtist() {
        return artist;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public String getImageSmall() {
        return imageSmall;
    }

    public String getTitle() {
        return title;
    }

    public String getDuration() {
        return duration;
    }

    public String getDescription() {
        return description;
    }
}
