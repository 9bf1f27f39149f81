/*
 * Binds playlists into grid cells on the shared list adapter and gives each cell two taps. The
 * cell reports its shown position to the listener. The options button opens a one-item menu whose
 * delete goes first to the favourites store, then out of this adapter's lists, then to the
 * listener. The online flag chooses which kind of stored playlist the delete targets.
 */
package app.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.Elrizo.Frees.Notnet.CountryMusic.R;

import java.util.ArrayList;

import app.library.listener.ItemClickListener;
import app.library.model.Playlist;
import app.library.util.FavoritesStore;

/**
 * Playlist grid cells: the first song image and the name, and an options button whose "Delete"
 * removes the playlist from the store (online or offline kind) and from the list.
 */
public class PlaylistAdapter extends BaseListAdapter<Playlist> {

    private final ItemClickListener listener;
    /**
     * Passed to the store on delete, so it must match the kind of playlist this list shows.
     */
    private final boolean online;

    public PlaylistAdapter(Context context, ArrayList<Playlist> playlists, ItemClickListener listener, boolean online) {
        super(context, playlists);
        this.listener = listener;
        this.online = online;
    }

    class PlaylistHolder extends RecyclerView.ViewHolder {
        final ImageView image, more;
        final TextView name;

        PlaylistHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_playlist);
            name = view.findViewById(R.id.tv_playlist_name);
            more = view.findViewById(R.id.iv_playlist_more);
            // The position given is the shown one, which getItem takes.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // The holder has no current position while it is being removed or rebound, and
                    // the tap is dropped then.
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(position);
                    }
                }
            });
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        // Takes the item from shown, so under a search the menu acts on the
                        // filtered playlist, not the one at that index of the full list.
                        showOptions(v, shown.get(position));
                    }
                }
            });
        }
    }

    @Override
    RecyclerView.ViewHolder createItemHolder(LayoutInflater inflater, ViewGroup parent) {
        return new PlaylistHolder(inflater.inflate(R.layout.row_playlist, parent, false));
    }

    @Override
    void bindItem(RecyclerView.ViewHolder viewHolder, Playlist playlist) {
        PlaylistHolder holder = (PlaylistHolder) viewHolder;
        holder.name.setText(playlist.getName());
        ArrayList<String> images = playlist.getImages();
        // The cover is the first stored image. A null or empty image list shows the placeholder.
        loadImage(holder.image, images != null && images.size() > 0 ? images.get(0) : null, R.drawable.placeholder_song);
    }

    @Override
    boolean matches(Playlist playlist, String query) {
        return contains(playlist.getName(), query);
    }

    /** The options menu of a cell, anchored on its button. */
    private void showOptions(View anchor, final Playlist playlist) {
        PopupMenu popup = new PopupMenu(context, anchor);
        popup.getMenu().add(context.getString(R.string.delete));
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Store first, then remove() from the shown and full lists, then the listener, so
                // the caller is told only after both lists already lack the playlist.
                new FavoritesStore(context).removePlaylist(playlist.getId(), online);
                remove(playlist);
                listener.onListChanged();
                return true;
            }
        });
        popup.show();
    }
}
