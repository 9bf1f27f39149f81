/*
 * Fetches a page of categories in the background and hands them to a CategoriesCallback. onStart
 * runs before the request and onEnd runs after it, on the UI thread.
 */
package app.library.task;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.library.listener.CategoriesCallback;
import app.library.model.Category;

/**
 * Fetches one page of categories ({"categories":[...]}) from the URL given to execute().
 */
public class CategoriesLoader extends AsyncTask<String, String, String> {

    private final CategoriesCallback listener;
    private final ArrayList<Category> categories = new ArrayList<>();

    public CategoriesLoader(CategoriesCallback listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            JSONArray array = ServerJson.get(params[0]).getJSONArray("categories");
            // Items first go into a local page list, so the field is filled only when every item
            // has parsed.
            ArrayList<Category> page = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // getString throws on a missing key, and one bad item fails the whole page with
                // "0".
                page.add(new Category(o.getString("id"), o.getString("name"), o.getString("image")));
            }
            categories.addAll(page);
            return "1";
        } catch (Exception e) {
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String status) {
        // On failure this passes the still-empty list, never null.
        listener.onEnd(status, categories);
    }
}
