/*
 * Shows the user's stored playlists in a two-column grid, lets the user add one through a dialog,
 * and opens a tapped playlist in SongByMyPlaylistActivity. onCreateView reads the playlists from
 * FavoritesStore into playlists and builds the adapter over that list. After an add, the list is
 * refilled with what addPlaylist returns and the adapter is notified. updateEmptyView switches
 * between the grid and a no-playlist message; it runs at creation, after an add, and whenever the
 * adapter calls onListChanged.
 */
package app.library;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Elrizo.Frees.Notnet.CountryMusic.R;
import com.Elrizo.Frees.Notnet.CountryMusic.SongByMyPlaylistActivity;

import java.util.ArrayList;

import app.library.adapter.PlaylistAdapter;
import app.library.listener.AlbumClickListener;
import app.library.listener.ItemClickListener;
import app.library.model.Playlist;
import app.library.util.ContentHelper;
import app.library.util.FavoritesStore;

public class PlaylistFragment extends Fragment {

    SearchView searchView;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // Kept so the query listener can check isIconified.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        public boolean onQueryTextChange(String newText) {
            // Filters only while the search field is expanded; returning true marks each change as
            // handled.
            if (playlistAdapter != null && !searchView.isIconified()) {
                playlistAdapter.getFilter().filter(newText);
                playlistAdapter.notifyDataSetChanged();
            }
            return true;
        }

        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };

    FrameLayout emptyView;
    RecyclerView playlistList;
    Button addButton;

    ContentHelper playbackController;
    FavoritesStore playlistController;

    PlaylistAdapter playlistAdapter;
    /**
     * Refilled in place with clear and addAll, so the object handed to the adapter stays the one
     * that changes.
     */
    ArrayList<Playlist> playlists;

    public PlaylistFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_playlist, container, false);

        playlistController = new FavoritesStore(getActivity());
        playbackController = new ContentHelper(getActivity(), new AlbumClickListener() {
            @Override
            public void onClick(int position, String type) {
                Intent intent = new Intent(getActivity(), SongByMyPlaylistActivity.class);
                // The Playlist at the tapped adapter position goes in as the item extra, which
                // requires Playlist to be Serializable or Parcelable.
                intent.putExtra("item", playlistAdapter.getItem(position));
                startActivity(intent);
            }
        });
        playlists = new ArrayList<>();
        // The store is read synchronously on the main thread each time the view is built.
        playlists.addAll(playlistController.getPlaylists(true));
        addButton = (Button) view.findViewById(R.id.button_add_myplaylist);
        emptyView = (FrameLayout) view.findViewById(R.id.fl_empty);
        playlistList = (RecyclerView) view.findViewById(R.id.rv_myplaylist);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        playlistList.setLayoutManager(gridLayoutManager);
        playlistList.setItemAnimator(new DefaultItemAnimator());
        playlistList.setHasFixedSize(true);
        playlistList.setNestedScrollingEnabled(false);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddPlaylistDialog();
            }
        });

        // onListChanged lets the adapter refresh the empty message when it changes the list
        // itself.
        playlistAdapter = new PlaylistAdapter(getActivity(), playlists, new ItemClickListener() {
            @Override
            public void onListChanged() {
                updateEmptyView();
            }

            @Override
            public void onItemClick(int position) {
                // Taps are routed through ContentHelper, which holds the callback above, with an
                // empty type.
                playbackController.handleClick(position, "");
            }
        }, true);
        playlistList.setAdapter(playlistAdapter);

        // Runs after setAdapter so the first frame shows either the grid or the message.
        updateEmptyView();
        setHasOptionsMenu(true);
        return view;
    }

    private void showAddPlaylistDialog() {
        // The keyboard service is fetched up front for the focus request that is posted after
        // show.
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_add_playlist);

        final EditText input = (EditText) dialog.findViewById(R.id.et_dialog_addplay);
        ImageView close = (ImageView) dialog.findViewById(R.id.iv_addplay_close);
        Button button = (Button) dialog.findViewById(R.id.button_addplay_add);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only names leave the dialog open; the untrimmed text is what
                // goes to addPlaylist.
                if (!input.getText().toString().trim().isEmpty()) {
                    playlists.clear();
                    // The list returned by addPlaylist replaces the shown list rather than being
                    // appended to it.
                    playlists.addAll(playlistController.addPlaylist(input.getText().toString(), true));
                    Toast.makeText(getActivity(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
                    playlistAdapter.notifyDataSetChanged();
                    updateEmptyView();
                    dialog.dismiss();
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // A transparent background lets the layout's own shape show, and the animation style is
        // set before show so it applies.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        dialog.show();
        // Sizing after show() makes the dialog span the screen width and fit its content height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Handler handler = new Handler();
        // The posted step runs after show() has finished, so the field can take focus and the
        // keyboard opens on it.
        handler.post(new Runnable() {
            public void run() {
                imm.showSoftInput(input, 0);
                input.requestFocus();

            }
        });
    }

    private void updateEmptyView() {
        // Decides from playlists itself, not from the adapter's filtered rows.
        if (playlists.size() > 0) {
            emptyView.setVisibility(View.GONE);
            playlistList.setVisibility(View.VISIBLE);
        } else {
            playlistList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // Clearing first keeps repeated calls from stacking messages.
            emptyView.removeAllViews();
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = li.inflate(R.layout.layout_err_nodata, null);
            TextView emptyText = (TextView) view.findViewById(R.id.tv_empty_msg);
            emptyText.setText(getString(R.string.err_no_playlist_found));
            View tryAgain = view.findViewById(R.id.btn_empty_try);
            // The retry button is hidden; the add button is the way out of the empty state.
            tryAgain.setVisibility(View.GONE);
            emptyView.addView(view);
        }
    }
}
