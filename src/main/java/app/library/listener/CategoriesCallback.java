/*
 * Start and end callbacks of a category load; onEnd gets status and categories.
 */
package app.library.listener;

import java.util.ArrayList;

import app.library.model.Category;

public interface CategoriesCallback {
    void onStart();

    void onEnd(String status, ArrayList<Category> categories);
}
