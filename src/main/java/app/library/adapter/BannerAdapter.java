/*
 * Shows banners as rows of image, name and song count, binding straight from the caller's list
 * without the filtering or load-more row of the list adapters. Images load through the shared
 * static helper of BaseListAdapter.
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

import app.library.model.Banner;

/**
 * A row per banner: image, name and number of songs. Taps are handled by the screen.
 */
public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerHolder> {

    private final Context context;
    /**
     * The caller's list, read on every bind and count, so changes to it show once the caller
     * notifies this adapter.
     */
    private final ArrayList<Banner> banners;

    public BannerAdapter(Context context, ArrayList<Banner> banners) {
        this.context = context;
        this.banners = banners;
    }

    static class BannerHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name, count;

        BannerHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_banner);
            name = view.findViewById(R.id.tv_banner_name);
            count = view.findViewById(R.id.tv_banner_count);
        }
    }

    @Override
    public BannerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BannerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_banner, parent, false));
    }

    @Override
    public void onBindViewHolder(BannerHolder holder, int position) {
        Banner banner = banners.get(position);
        holder.name.setText(banner.getName());
        // A banner with no song list counts as 0, so the row reads "0 " plus the songs text rather
        // than failing.
        int songs = banner.getSongs() == null ? 0 : banner.getSongs().size();
        holder.count.setText(songs + " " + context.getString(R.string.songs));
        // A missing, empty or "null" image shows the placeholder instead of loading.
        BaseListAdapter.loadImage(holder.image, banner.getImage(), R.drawable.placeholder_song);
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }
}
