/*
 * Shows categories in a three-column grid filled page by page from the server, with a search box
 * that filters what is already loaded. The flow matches the album list: onCreateView sets up the
 * views and makes the first loadCategories call, scrolling near the end makes the later calls, and
 * the CategoriesLoader callback appends each page and builds or refreshes the adapter. The
 * difference is that a scroll load first appends a null item so the adapter can show a progress
 * row. Both the callback and the no-network branch remove that item when reloadRequested is set.
 * updateEmptyView shows an error layout with a retry button when the list is empty.
 */
package app.library;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Elrizo.Frees.Notnet.CountryMusic.R;
import com.Elrizo.Frees.Notnet.CountryMusic.SongByCatActivity;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import app.library.adapter.CategoriesAdapter;
import app.library.task.CategoriesLoader;
import app.library.listener.CategoriesCallback;
import app.library.listener.AlbumClickListener;
import app.library.model.Category;
import app.library.util.ApiConstants;
import app.library.util.ContentHelper;
import app.library.util.EndlessScrollListener;
import app.library.util.RecyclerItemClickListener;

public class CategoriesFragment extends Fragment {

    RecyclerView categoryList;
    ArrayList<Category> categories;
    CategoriesAdapter categoryAdapter;
    CircularProgressBar progressBar;
    FrameLayout emptyContainer;
    ContentHelper helper;
    SearchView searchView;
    GridLayoutManager layoutManager;

    String errorMessage;
    /**
     * Next page number appended to ApiConstants.URL_CATEGORIES. It starts at 1 and goes up only
     * when a page returns items.
     */
    int pageNumber = 1;
    /**
     * Set when a page returns empty; after that the scroll listener hides the load-more row
     * instead of asking again.
     */
    Boolean endReached = false;
    /**
     * Set before the first scroll load and not cleared in this class. While true, a finished load
     * takes the last list item to be the placeholder and removes it, and new data only notifies
     * the adapter.
     */
    Boolean reloadRequested = false;

    /**
     * True from the moment the placeholder is added until the load ends, so only one placeholder
     * and one request exist at a time.
     */
    Boolean loading = false;

    /**
     * With a connection it starts a CategoriesLoader for the current page. Without one it shows
     * the internet error and undoes the scroll-load state.
     */
    private void loadCategories() {
        if (helper.isNetworkAvailable()) {
            CategoriesLoader categoriesLoader = new CategoriesLoader(new CategoriesCallback() {
                @Override
                public void onStart() {
                    // The spinner shows only while the list is empty, so the first load replaces
                    // the grid and later pages keep it visible.
                    if (categories.size() == 0) {
                        categories.clear();
                        emptyContainer.setVisibility(View.GONE);
                        categoryList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String response, ArrayList<Category> currentCategories) {
                    if (getActivity() != null) {
                        // The placeholder must come out before new items are appended, or the null
                        // would sit in the middle of the list. For example, 18 items plus the
                        // placeholder make 19; removing the last leaves 18, which is also the
                        // position reported as removed.
                        if (reloadRequested) {
                            // drop the placeholder item added for the load-more progress row
                            categories.remove(categories.size() - 1);
                            categoryAdapter.notifyItemRemoved(categories.size());
                        }
                        if (response.equals("1")) {
                            // An empty page ends paging. hideLoadMore is wrapped in try/catch so
                            // that an exception there does not skip the empty-view update below.
                            if (currentCategories.size() == 0) {
                                errorMessage = getString(R.string.err_no_cat_found);
                                endReached = true;
                                try {
                                    categoryAdapter.hideLoadMore();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                updateEmptyView();
                            } else {
                                // For example, page 2 with items makes the next request end in 3.
                                pageNumber++;
                                categories.addAll(currentCategories);
                                showCategoriesAdapter();
                            }
                        } else {
                            // A response other than "1" leaves pageNumber unchanged, so the next
                            // attempt asks for the same page.
                            errorMessage = getString(R.string.err_server);
                            updateEmptyView();
                        }
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            });
            categoriesLoader.execute(ApiConstants.URL_CATEGORIES + pageNumber);
        } else {
            // With no network no callback will run, so this branch has to remove the placeholder
            // and clear loading itself.
            if (reloadRequested) {
                // the next scroll adds the placeholder again and asks for the same page
                categories.remove(categories.size() - 1);
                categoryAdapter.notifyItemRemoved(categories.size());
            }
            loading = false;
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyView();
        }
    }

    /**
     * The first successful load creates and attaches the adapter. After a scroll load has set
     * reloadRequested, the existing adapter is only notified.
     */
    private void showCategoriesAdapter() {
        if (!reloadRequested) {
            categoryAdapter = new CategoriesAdapter(getActivity(), categories);
            categoryList.setAdapter(categoryAdapter);
            updateEmptyView();
        } else {
            categoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Chooses the error layout by comparing errorMessage with the no-categories, no-internet and
     * server strings. The retry button reloads starting from the current pageNumber.
     */
    public void updateEmptyView() {
        if (categories.size() > 0) {
            categoryList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            categoryList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View errorView = null;
            if (errorMessage.equals(getString(R.string.err_no_cat_found))) {
                errorView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                errorView = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                errorView = inflater.inflate(R.layout.layout_err_server, null);
            }
            TextView textViewMsg = errorView.findViewById(R.id.tv_empty_msg);
            textViewMsg.setText(errorMessage);
            View btnTry = errorView.findViewById(R.id.btn_empty_try);

            btnTry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadCategories();
                }
            });
            emptyContainer.addView(errorView);
        }
    }

    public CategoriesFragment() {
        // Required empty public constructor
    }

    /**
     * Filtering runs only once the adapter exists and the search view is expanded. Returning false
     * on submit leaves the default action to the SearchView.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            if (categoryAdapter != null && !searchView.isIconified()) {
                categoryAdapter.getFilter().filter(newText);
                categoryAdapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items already in the menu, so the search item is not added on top of them.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                          Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_categories, container, false);

        // The listener opens SongByCatActivity with the categories type and the id and name of the
        // item at the tapped adapter position.
        helper = new ContentHelper(getActivity(), new AlbumClickListener() {
            @Override
            public void onClick(int pos, String type) {
                Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                intent.putExtra("type", getString(R.string.categories));
                intent.putExtra("id", categoryAdapter.getItem(pos).getId());
                intent.putExtra("name", categoryAdapter.getItem(pos).getName());
                startActivity(intent);
            }
        });

        categories = new ArrayList<>();
        progressBar = rootView.findViewById(R.id.pb_cat);
        emptyContainer = rootView.findViewById(R.id.fl_empty);
        categoryList = rootView.findViewById(R.id.rv_cat);
        // Three columns. A full-span item fills a row on its own, while ordinary items sit three
        // to a row.
        layoutManager = new GridLayoutManager(getActivity(), 3);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Full-span items get layoutManager.getSpanCount() columns. All others take one of the
                // three.
                return categoryAdapter.isFullSpan(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        categoryList.setLayoutManager(layoutManager);
        categoryList.setItemAnimator(new DefaultItemAnimator());
        categoryList.setHasFixedSize(true);

        // Each tap goes to helper.handleClick with the item position and an empty type string.
        categoryList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                helper.handleClick(i, "");
            }
        }));

        // On each near-end scroll, if more pages may exist and nothing is loading, it appends a
        // null placeholder, reports the insertion at the last index, then posts the load. Once
        // endReached is set, each call hides the load-more row instead.
        categoryList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!endReached) {
                    if (!loading) {
                        loading = true;

                        // placeholder item for the load-more progress row
                        categories.add(null);
                        categoryAdapter.notifyItemInserted(categories.size() - 1);
                        // Posted with no delay, so the load runs after this scroll callback
                        // returns and after the insertion notice above.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reloadRequested = true;
                                loadCategories();
                            }
                        }, 0);
                    }
                } else {
                    categoryAdapter.hideLoadMore();
                }
            }
        });

        // The first page loads as the view is created, once the views and adapter-independent
        // listeners are in place.
        loadCategories();
        // Needed for onCreateOptionsMenu to be called and add the search item.
        setHasOptionsMenu(true);
        return rootView;
    }
}
