package app.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.Elrizo.Frees.Notnet.CountryMusic.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

/**
 * What the list adapters share: they show the caller's own list, or while a search text is set
 * the items matching it; a null item is the load-more row, a spinner that spans the grid.
 */
abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private static final int TYPE_ITEM = 0, TYPE_LOAD_MORE = 1;

    final Context context;
    // The list the caller passed and keeps changing; shown is that list, or the matching items.
    final ArrayList<T> items;
    ArrayList<T> shown;
    private View loadMoreBar;
    private boolean loadMoreHidden = false;

    BaseListAdapter(Context context, ArrayList<T> items) {
        this.context = context;
        this.items = items;
        this.shown = items;
    }

    /** Makes the holder of an item row. */
    abstract RecyclerView.ViewHolder createItemHolder(LayoutInflater inflater, ViewGroup parent);

    /** Shows item in the holder made by createItemHolder. */
    abstract void bindItem(RecyclerView.ViewHolder holder, T item);

    /** Whether item matches the lower-case, non-empty search text. */
    abstract boolean matches(T item, String query);

    public T getItem(int position) {
        return shown.get(position);
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public int getItemViewType(int position) {
        return shown.get(position) == null ? TYPE_LOAD_MORE : TYPE_ITEM;
    }

    /** True for the load-more row, which takes the whole width of a grid. */
    public boolean isFullSpan(int position) {
        return position >= 0 && position < shown.size() && shown.get(position) == null;
    }

    /** Hides the load-more spinner, now and on later load-more rows. */
    public void hideLoadMore() {
        loadMoreHidden = true;
        if (loadMoreBar != null) {
            loadMoreBar.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_LOAD_MORE) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.row_load_more, parent, false)) {
            };
        }
        return createItemHolder(inflater, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        T item = shown.get(position);
        if (item == null) {
            loadMoreBar = holder.itemView.findViewById(R.id.pb_load_more);
            loadMoreBar.setVisibility(loadMoreHidden ? View.GONE : View.VISIBLE);
        } else {
            bindItem(holder, item);
        }
    }

    /** Takes the item out of both lists, if it is shown. */
    void remove(T item) {
        int position = shown.indexOf(item);
        if (position < 0) {
            return;
        }
        shown.remove(position);
        if (shown != items) {
            items.remove(item);
        }
        notifyItemRemoved(position);
    }

    /**
     * Filters by the text, case-insensitively; an empty text shows the whole list again. The
     * matching runs in publishResults, on the main thread, where the screens change their lists.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                FilterResults results = new FilterResults();
                results.values = text == null ? "" : text.toString().trim().toLowerCase(Locale.getDefault());
                return results;
            }

            @Override
            protected void publishResults(CharSequence text, FilterResults results) {
                String query = (String) results.values;
                if (query.isEmpty()) {
                    shown = items;
                } else {
                    shown = new ArrayList<>();
                    for (T item : items) {
                        if (item != null && matches(item, query)) {
                            shown.add(item);
                        }
                    }
                }
                notifyDataSetChanged();
            }
        };
    }

    /** Whether text contains the lower-case query, ignoring case; null never matches. */
    static boolean contains(String text, String query) {
        return text != null && text.toLowerCase(Locale.getDefault()).contains(query);
    }

    /** Whether image names one: not null, empty, "null" or "file://null". */
    static boolean hasImage(String image) {
        return image != null && !image.isEmpty() && !image.equals("null") && !image.equals("file://null");
    }

    /** Loads image into view over the placeholder; no image (see hasImage) shows the placeholder. */
    static void loadImage(ImageView view, String image, int placeholder) {
        if (!hasImage(image)) {
            Picasso.get().cancelRequest(view);
            view.setImageResource(placeholder);
        } else {
            Picasso.get().load(image).placeholder(placeholder).into(view);
        }
    }
}
