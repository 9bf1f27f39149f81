/*
 * A song category: id, name and image strings, each set once in the constructor and only read
 * after.
 */
package app.library.model;

import java.io.Serializable;

public class Category implements Serializable {

    private final String id, name, image;

    public Category(String id, String name, String image) {
        this.id = id;
        this.name = name;
        this.image = image;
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
}
