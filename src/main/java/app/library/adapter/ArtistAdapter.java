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

import app.library.model.Artist;

/**
 * Artist grid cells: image (the placeholder when there is none, as for device artists, whose
 * image is the text "null") and name. Taps are handled by the screen. Server and device artists
 * (online true or false) show the same cell.
 */
public class ArtistAdapter extends BaseListAdapter<Artist> {

    public ArtistAdapter(Context context, ArrayList<Artist> artists, boolean online) {
        super(context, artists);
    }

    static class ArtistHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        ArtistHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_artist);
            name = view.findViewById(R.id.tv_artist_name);
        }
    }

    @Override
    RecyclerView.ViewHolder createItemHolder(LayoutInflater inflater, ViewGroup parent) {
        return new ArtistHolder(inflater.inflate(R.layout.row_artist, parent, false));
    }

    @Override
    void bindItem(RecyclerView.ViewHolder viewHolder, Artist artist) {
        ArtistHolder holder = (ArtistHolder) viewHolder;
        holder.name.setText(artist.getName());
        loadImage(holder.image, artist.getImage(), R.drawable.placeholder_song);
    }

    @Override
    boolean matches(Artist artist, String query) {
        return contains(artist.getName(), query);
    }
}
