package app.library.listener;

/**
 * Callbacks of the list adapters: a row was tapped, or the adapter changed its own list.
 */
public interface ItemClickListener {
    void onItemClick(int position);

    void onListChanged();
}
