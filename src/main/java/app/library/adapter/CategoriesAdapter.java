/*
 * Binds categories into grid cells of image and name on the shared list adapter, which handles
 * filtering, the load-more row and image loading.
 */
package app.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Elrizo.Frees.Notnet.CountryMusic.R;

import java.util.ArrayList;

import app.library.model.Category;

/**
 * Category grid cells: image and name. Taps are handled by the screen.
 */
public class CategoriesAdapter extends BaseListAdapter<Category> {

    public CategoriesAdapter(Context context, ArrayList<Category> categories) {
        super(context, categories);
    }

    /**
     * Holds the looked-up views so each rebind of a recycled cell skips findViewById.
     */
    static class CategoryHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        CategoryHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_category);
            name = view.findViewById(R.id.tv_category_name);
        }
    }

    @Override
    RecyclerView.ViewHolder createItemHolder(LayoutInflater inflater, ViewGroup parent) {
        return new CategoryHolder(inflater.inflate(R.layout.row_category, parent, false));
    }

    @Override
    void bindItem(RecyclerView.ViewHolder viewHolder, Category category) {
        CategoryHolder holder = (CategoryHolder) viewHolder;
        holder.name.setText(category.getName());
        // A missing image, including the text "null", shows the placeholder instead of loading.
        loadImage(holder.image, category.getImage(), R.drawable.placeholder_song);
    }

    @Override
    boolean matches(Category category, String query) {
        // Only the name is searched, and a category with a null name never matches.
        return contains(category.getName(), query);
    }
}
