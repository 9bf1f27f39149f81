/*
 * Shows the user's stored playlists in a two-column grid, lets the user add a playlist by name
 * through a dialog, and opens a playlist's songs when a cell is tapped. The list is read from
 * FavoritesStore with getPlaylists(false). Each reload refills it in place, so the adapter keeps
 * the same list object. Every reload is followed by notifyDataSetChanged and updateEmptyState.
 * Reloads happen when the page becomes visible, on every resume after the first, and after an add,
 * and the search box passes its text to the adapter's filter.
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
import com.Elrizo.Frees.Notnet.CountryMusic.SongByOFFPlaylistActivity;

import java.util.ArrayList;

import app.library.adapter.PlaylistAdapter;
import app.library.listener.AlbumClickListener;
import app.library.listener.ItemClickListener;
import app.library.model.Playlist;
import app.library.util.ContentHelper;
import app.library.util.FavoritesStore;

public class PlaylistFragment2 extends Fragment {

    RecyclerView playlistList;
    PlaylistAdapter playlistAdapter;
    Button addButton;
    FrameLayout emptyView;
    /**
     * Created in onCreateView and handed to the adapter; later reloads clear and refill this same
     * object instead of assigning a new list.
     */
    ArrayList<Playlist> playlists;

    FavoritesStore musicRepository;
    /**
     * False until the first onResume. That first resume follows onCreateView, which has just read
     * the playlists, so only later resumes reload.
     */
    Boolean resumed = false;
    ContentHelper clickDispatcher;

    SearchView searchView;


    public static PlaylistFragment2 newInstance(int page) {
        PlaylistFragment2 fragment = new PlaylistFragment2();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_my_playlist, container, false);
        // Built before the playlists are read below, and used by every later reload and by the add
        // dialog.
        musicRepository = new FavoritesStore(getActivity());

        clickDispatcher = new ContentHelper(getActivity(), new AlbumClickListener() {
            @Override
            public void onClick(int position, String s) {

                // Takes the playlist at the tapped position from the adapter and sends the whole
                // object as the "item" extra to the playlist-songs screen.
                Intent intent = new Intent(getActivity(), SongByOFFPlaylistActivity.class);
                intent.putExtra("item", playlistAdapter.getItem(position));
                startActivity(intent);
            }
        });

        playlists = new ArrayList<>();
        playlists.addAll(musicRepository.getPlaylists(false));
        addButton = rootView.findViewById(R.id.button_add_myplaylist);
        emptyView = rootView.findViewById(R.id.fl_empty);

        playlistList = rootView.findViewById(R.id.rv_myplaylist);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        playlistList.setLayoutManager(layoutManager);
        playlistList.setItemAnimator(new DefaultItemAnimator());
        playlistList.setHasFixedSize(true);
        playlistList.setNestedScrollingEnabled(false);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddPlaylistDialog();
            }
        });

        // The adapter's onListChanged callback refreshes the empty view, and item taps go to
        // clickDispatcher with the position.
        playlistAdapter = new PlaylistAdapter(getActivity(), playlists, new ItemClickListener() {
            @Override
            public void onListChanged() {
                updateEmptyState();
            }

            @Override
            public void onItemClick(int position) {
                clickDispatcher.handleClick(position, "");
            }
        }, false);

        playlistList.setAdapter(playlistAdapter);
        // Runs once here so that a store with no playlists shows the message at once.
        updateEmptyState();
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * This can be called before onCreateView. While playlistAdapter is null nothing reloads, and
     * onCreateView reads the list itself.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser && playlistAdapter != null) {
            playlists.clear();
            playlists.addAll(musicRepository.getPlaylists(false));
            playlistAdapter.notifyDataSetChanged();
            updateEmptyState();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        // reload the playlists on every resume after the first one
        if (resumed && playlistAdapter != null) {
            playlists.clear();
            playlists.addAll(musicRepository.getPlaylists(false));
            playlistAdapter.notifyDataSetChanged();
            updateEmptyState();
        } else resumed = true;

        super.onResume();
    }


    /**
     * With zero playlists the frame is emptied before the message layout is added, so repeated
     * calls leave one message rather than a stack of them; the retry button in that layout is
     * hidden.
     */
    private void updateEmptyState() {
        if (playlists.size() > 0) {
            emptyView.setVisibility(View.GONE);
            playlistList.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            playlistList.setVisibility(View.GONE);
            emptyView.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View messageView = inflater.inflate(R.layout.layout_err_nodata, null);
            ((TextView) messageView.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_no_playlist_found));
            messageView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyView.addView(messageView);
        }
    }
    private void showAddPlaylistDialog() {
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        final Dialog alert = new Dialog(getActivity());
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.setContentView(R.layout.layout_dialog_add_playlist);

        final EditText input = alert.findViewById(R.id.et_dialog_addplay);
        ImageView close = alert.findViewById(R.id.iv_addplay_close);
        Button addButton = alert.findViewById(R.id.button_addplay_add);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A name that is blank after trimming, such as three spaces, does nothing and
                // leaves the dialog open; any other name is passed on as typed, without trimming.
                if (!input.getText().toString().trim().isEmpty()) {
                    playlists.clear();
                    // The list returned by addPlaylist replaces the shown contents before the grid
                    // and the empty view are refreshed and the dialog closes.
                    playlists.addAll(musicRepository.addPlaylist(input.getText().toString(), false));

                    Toast.makeText(getActivity(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
                    playlistAdapter.notifyDataSetChanged();
                    updateEmptyState();
                    alert.dismiss();
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });

        alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        alert.show();
        // Set after show() so the window takes the full width and only the height its content
        // needs.
        alert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // open keyboard automatically
        final Handler handler = new Handler();
        // Posted rather than run directly, so focus and the keyboard are requested after show()
        // has returned; imm was fetched from the activity before the dialog was built.
        handler.post(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(input, 0);
                input.requestFocus();
            }
        });
    }

    /**
     * Removes whatever items the menu already holds before inflating the search item, so this page
     * shows only that item.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // clean up
        menu.clear();

        // add search menu
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Text changes reach the adapter's filter only once the adapter exists and while the search
     * view is expanded; submits return false and are left to the SearchView.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String newQueryText) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newQueryText) {
            if (playlistAdapter != null && !searchView.isIconified()) {
                playlistAdapter.getFilter().filter(newQueryText);
                playlistAdapter.notifyDataSetChanged();
            }
            return true;
        }
    };

}
