/*
 * Binds songs into rows on the shared list adapter. The type string given at construction decides
 * whether a row gets an options menu and which actions it offers. Taps report the song's index in
 * the caller's full list, even while a search filters the rows. Menu actions go through one
 * FavoritesStore made with the adapter, and removals take the song out of both lists through
 * removeSong, which tells the listener. Highlighting of the current song reads the player's shared
 * queue and position in ApiConstants.
 */
package app.library.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.Elrizo.Frees.Notnet.CountryMusic.R;

import java.util.ArrayList;

import app.library.listener.ItemClickListener;
import app.library.model.Playlist;
import app.library.model.Song;
import app.library.util.ApiConstants;
import app.library.util.FavoritesStore;

/**
 * Song rows: image, title, artist, duration and, for the types "online", "fav", "playlist" and
 * R.string.playlist, an options menu. "online"/"fav": add or remove a favourite, add to one of my
 * playlists ("fav" also drops an unfavoured row); "playlist" (my playlists) and R.string.playlist
 * (offline playlists): remove the song from that kind of playlist and from this list.
 */
public class SongAdapter extends BaseListAdapter<Song> {

    private final ItemClickListener listener;
    /**
     * Compared with equals in the constructor and on each bind, so it must not be null.
     */
    private final String type;
    /** Rows of an offline playlist, whose type is R.string.playlist. */
    private final boolean offlinePlaylist;
    private final FavoritesStore store;

    public SongAdapter(Context context, ArrayList<Song> songs, ItemClickListener listener, String type) {
        super(context, songs);
        this.listener = listener;
        this.type = type;
        // Resolved once here because the offline playlist type is a resource string rather than a
        // literal like the other types.
        this.offlinePlaylist = type.equals(context.getString(R.string.playlist));
        this.store = new FavoritesStore(context);
    }

    class SongHolder extends RecyclerView.ViewHolder {
        final TextView title, artist, duration;
        final ImageView image, more;

        SongHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_song_title);
            artist = view.findViewById(R.id.tv_song_artist);
            duration = view.findViewById(R.id.tv_song_duration);
            image = view.findViewById(R.id.iv_song);
            more = view.findViewById(R.id.iv_song_more);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // The null check skips the load-more row, which has no song.
                    if (position != RecyclerView.NO_POSITION && shown.get(position) != null) {
                        // The caller plays from its own list, so it gets the song's index there.
                        listener.onItemClick(shown == items ? position : items.indexOf(shown.get(position)));
                    }
                }
            });
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && shown.get(position) != null) {
                        // Passes the shown position, and showOptions reads the song from shown.
                        showOptions(v, position);
                    }
                }
            });
        }
    }

    @Override
    RecyclerView.ViewHolder createItemHolder(LayoutInflater inflater, ViewGroup parent) {
        return new SongHolder(inflater.inflate(R.layout.row_song, parent, false));
    }

    @Override
    void bindItem(RecyclerView.ViewHolder viewHolder, Song song) {
        SongHolder holder = (SongHolder) viewHolder;
        holder.title.setText(song.getTitle());
        holder.artist.setText(song.getArtist());
        holder.duration.setText(song.getDuration());
        // The accent colour only changes when a row is bound again, so a new current song shows
        // after the caller refreshes the rows.
        holder.title.setTextColor(ContextCompat.getColor(context, isPlaying(song) ? R.color.colorAccent : R.color.text_primary));
        loadImage(holder.image, song.getImage(), R.drawable.placeholder_song);
        // Types other than these four hide the button, so showOptions is only reached for them.
        boolean hasOptions = type.equals("online") || type.equals("fav") || type.equals("playlist") || offlinePlaylist;
        holder.more.setVisibility(hasOptions ? View.VISIBLE : View.GONE);
    }

    @Override
    boolean matches(Song song, String query) {
        return contains(song.getTitle(), query) || contains(song.getArtist(), query);
    }

    /** Whether song is the one the player is on. */
    private boolean isPlaying(Song song) {
        // False when the position is outside the queue, the queued entry is null, or this song has
        // no id. Otherwise ids are compared, not objects.
        int pos = ApiConstants.playPos;
        return pos >= 0 && pos < ApiConstants.playQueue.size() && ApiConstants.playQueue.get(pos) != null
                && song.getId() != null && song.getId().equals(ApiConstants.playQueue.get(pos).getId());
    }

    /** The options menu of the row at the shown position, anchored on its button. */
    private void showOptions(View anchor, final int position) {
        final Song song = shown.get(position);
        final String favourite = context.getString(R.string.add_to_favourites);
        final String unfavourite = context.getString(R.string.remove_from_favourites);
        final String toPlaylist = context.getString(R.string.add_to_playlist);
        final String remove = context.getString(R.string.remove);

        PopupMenu popup = new PopupMenu(context, anchor);
        // Playlist rows offer only removal. Other rows offer one favourite toggle, chosen from the
        // store's current state, plus adding to a playlist.
        if (type.equals("playlist") || offlinePlaylist) {
            popup.getMenu().add(remove);
        } else {
            popup.getMenu().add(store.isFavorite(song.getId()) ? unfavourite : favourite);
            popup.getMenu().add(toPlaylist);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Items are matched by their text, which works because each text came from the
                // string values captured above.
                String title = item.getTitle().toString();
                if (title.equals(favourite)) {
                    store.addFavorite(song);
                } else if (title.equals(unfavourite)) {
                    store.removeFavorite(song.getId());
                    // Only the favourites list drops the row; other lists keep showing the song.
                    if (type.equals("fav")) {
                        removeSong(song);
                    }
                } else if (title.equals(toPlaylist)) {
                    showPlaylists(song);
                } else if (title.equals(remove)) {
                    // The second argument is true for "playlist" (my online playlists) and false
                    // for an offline playlist.
                    store.removeSong(song.getId(), !offlinePlaylist);
                    removeSong(song);
                }
                return true;
            }
        });
        popup.show();
    }

    /** Drops song from the rows and tells the caller. */
    private void removeSong(Song song) {
        // remove() ignores a song that is no longer shown, yet the listener is still told.
        remove(song);
        listener.onListChanged();
    }

    /** Lists my (online) playlists; the one chosen gets the song. */
    private void showPlaylists(final Song song) {
        // Only online playlists are offered, the same kind addToPlaylist is told to use below.
        final ArrayList<Playlist> playlists = store.getPlaylists(true);
        if (playlists.size() == 0) {
            Toast.makeText(context, context.getString(R.string.no_playlists_yet), Toast.LENGTH_SHORT).show();
            return;
        }
        String[] names = new String[playlists.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = playlists.get(i).getName();
        }
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.add_to_playlist))
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes names, built in the same order as playlists, so it picks
                        // the playlist whose name was tapped.
                        store.addToPlaylist(song, playlists.get(which).getId(), true);
                        Toast.makeText(context, context.getString(R.string.added_to_playlist, playlists.get(which).getName()),
                                Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }
}
