/*
 * Shows songs as rows with a check box and keeps a set of selected songs that outlives scrolling.
 * A row tap toggles membership and updates the box, binding restores the box from the set, and the
 * getters read the set in list order. The listener is told the tapped position after each toggle,
 * so it can read getSelectedCount or getSelectedSongs.
 */
package app.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Elrizo.Frees.Notnet.CountryMusic.R;

import java.util.ArrayList;
import java.util.HashSet;

import app.library.listener.ItemClickListener;
import app.library.model.Song;

/**
 * Song rows with a check box: a tap toggles the row's selection and tells the listener.
 */
public class SongSelectionAdapter extends RecyclerView.Adapter<SongSelectionAdapter.SelectHolder> {

    private final ArrayList<Song> songs;
    private final ItemClickListener listener;
    /**
     * Membership relies on Song's equals and hashCode, so two equal songs share one selection
     * state.
     */
    private final HashSet<Song> selected = new HashSet<>();

    public SongSelectionAdapter(Context context, ArrayList<Song> songs, ItemClickListener listener, String type) {
        this.songs = songs;
        this.listener = listener;
    }

    class SelectHolder extends RecyclerView.ViewHolder {
        final CheckBox check;
        final TextView title, artist;

        SelectHolder(View view) {
            super(view);
            check = view.findViewById(R.id.cb_select_song);
            title = view.findViewById(R.id.tv_select_title);
            artist = view.findViewById(R.id.tv_select_artist);
            // The box only shows the state; the row (box included) takes the tap.
            check.setClickable(false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Song song = songs.get(position);
                    // remove returns false only when the song was absent, in which case it is
                    // added, so one lookup toggles.
                    if (!selected.remove(song)) {
                        selected.add(song);
                    }
                    check.setChecked(selected.contains(song));
                    // Position is an index into songs, since no filtering happens here.
                    listener.onItemClick(position);
                }
            });
        }
    }

    @Override
    public SelectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_song_select, parent, false));
    }

    @Override
    public void onBindViewHolder(SelectHolder holder, int position) {
        Song song = songs.get(position);
        holder.title.setText(song.getTitle());
        holder.artist.setText(song.getArtist());
        // Needed because holders are recycled; without it a reused row keeps the previous song's
        // tick.
        holder.check.setChecked(selected.contains(song));
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    public int getSelectedCount() {
        return selected.size();
    }

    /** The selected songs in list order. */
    public ArrayList<Song> getSelectedSongs() {
        // Walks songs rather than the set, so order follows the list: tapping C then A in [A, B,
        // C] gives [A, C].
        ArrayList<Song> result = new ArrayList<>();
        for (Song song : songs) {
            if (selected.contains(song)) {
                result.add(song);
            }
        }
        return result;
    }

    /** Selects every song, or none. */
    public void selectAll(boolean select) {
        // Clearing first makes select false leave nothing selected, and notifyDataSetChanged
        // rebinds so every box shows the new state.
        selected.clear();
        if (select) {
            selected.addAll(songs);
        }
        notifyDataSetChanged();
    }
}
