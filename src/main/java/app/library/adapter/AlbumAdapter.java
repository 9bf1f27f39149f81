/*
 * Binds albums into grid cells of art, name and artist on top of the shared list adapter, which
 * supplies filtering, the load-more row and image loading. Which image a cell uses depends on
 * whether the list holds server albums.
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

import app.library.model.Album;

/**
 * Album grid cells: art, name and artist. Server albums show their thumb (or image); device
 * albums their "file://" art path. Taps are handled by the screen.
 */
public class AlbumAdapter extends BaseListAdapter<Album> {

    /**
     * Set once by the screen. True for server albums, the only case in which the thumb is tried
     * before the image.
     */
    private final boolean online;

    public AlbumAdapter(Context context, ArrayList<Album> albums, boolean online) {
        super(context, albums);
        this.online = online;
    }

    static class AlbumHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name, artist;

        AlbumHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_album);
            name = view.findViewById(R.id.tv_album_name);
            artist = view.findViewById(R.id.tv_album_artist);
        }
    }

    @Override
    RecyclerView.ViewHolder createItemHolder(LayoutInflater inflater, ViewGroup parent) {
        return new AlbumHolder(inflater.inflate(R.layout.row_album, parent, false));
    }

    @Override
    void bindItem(RecyclerView.ViewHolder viewHolder, Album album) {
        AlbumHolder holder = (AlbumHolder) viewHolder;
        holder.name.setText(album.getName());
        holder.artist.setText(album.getArtist());
        // Example: online with thumb "null" falls back to getImage(), while offline always uses
        // getImage() whatever the thumb holds. An unusable result shows the placeholder.
        loadImage(holder.image, online && hasImage(album.getThumb()) ? album.getThumb() : album.getImage(),
                R.drawable.placeholder_song);
    }

    @Override
    boolean matches(Album album, String query) {
        // Search looks at name and artist, so a query matching either one keeps the album.
        return contains(album.getName(), query) || contains(album.getArtist(), query);
    }
}
