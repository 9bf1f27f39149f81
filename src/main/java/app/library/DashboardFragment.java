/*
 * Hosts the main tab screen: a bottom navigation bar with four items and a centre button, plus a
 * container that shows one content fragment at a time. Each item tap calls showFragment with a new
 * fragment and its title. showFragment swaps the container through a FragmentTransaction and sets
 * that title on the host activity's action bar. The home fragment is shown as soon as the view is
 * created, and the centre button opens the offline music screen.
 */
package app.library;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.Elrizo.Frees.Notnet.CountryMusic.MainActivity;
import com.Elrizo.Frees.Notnet.CountryMusic.OfflineMusicActivity;
import com.Elrizo.Frees.Notnet.CountryMusic.R;
import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import com.irfaan008.irbottomnavigation.SpaceItem;
import com.irfaan008.irbottomnavigation.SpaceOnClickListener;

import app.library.util.ContentHelper;

public class DashboardFragment extends Fragment {

    /**
     * The bottom navigation of this fragment's view.
     */
    SpaceNavigationView bottomNav;
    FragmentManager fragmentManager;

    ContentHelper helper;

    /**
     * The host must be a MainActivity, because the title is set through a cast to it. A search
     * title gets a reversible step: the fragment at the index equal to the back stack count is
     * removed, the new one is added, and the step goes on the back stack so Back undoes it. Any
     * other title replaces the container content with no back stack entry.
     */
    public void showFragment(Fragment fragment, String title) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (title.equals(getString(R.string.search))) {
            fragmentTransaction.remove(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            fragmentTransaction.add(R.id.fragment_dash, fragment, title);
            fragmentTransaction.addToBackStack(title);
        } else {
            fragmentTransaction.replace(R.id.fragment_dash, fragment, title);
        }
        fragmentTransaction.commit();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                          Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);

        setHasOptionsMenu(true);
        helper = new ContentHelper(getActivity());
        // This is the manager this fragment belongs to, not its child manager, and showFragment
        // uses it for R.id.fragment_dash.
        fragmentManager = getFragmentManager();

        bottomNav = rootView.findViewById(R.id.space);

        bottomNav.initWithSaveInstanceState(savedInstanceState);

        // Item indexes follow the order of these calls: 0 home, 1 recent, 2 categories, 3 latest.
        // The switch below matches that order.
        bottomNav.addSpaceItem(
                new SpaceItem(getString(R.string.home),
                        R.mipmap.ic_home_bottom));

        bottomNav.addSpaceItem(
                new SpaceItem(getString(R.string.recent),
                        R.mipmap.ic_recent));
        bottomNav.addSpaceItem(
                new SpaceItem(getString(R.string.categories),
                        R.mipmap.ic_categories));

        bottomNav.addSpaceItem(
                new SpaceItem(getString(R.string.latest),
                        R.mipmap.ic_latest));


        // The home tab is shown on creation, before any tap.
        HomeFragment homeFragment = new HomeFragment();
        showFragment(homeFragment, getString(R.string.home));

        bottomNav.setSpaceOnClickListener(new SpaceOnClickListener() {

            @Override
            public void onItemClick(int itemIndex, String itemName) {
                switch (itemIndex) {

                    case 0:
                        HomeFragment homeFragment = new HomeFragment();
                        showFragment(homeFragment, getString(R.string.home));
                        break;

                    case 1:
                        RecentSongsFragment recentSongsFragment = new RecentSongsFragment();
                        // This tab's action bar title uses the recently-played string rather than
                        // the item's label.
                        showFragment(recentSongsFragment, getString(R.string.recently_played));
                        break;

                    case 2:
                        CategoriesFragment categoriesFragment = new CategoriesFragment();
                        showFragment(categoriesFragment, getString(R.string.categories));
                        break;

                    case 3:
                        LatestFragment latestFragment = new LatestFragment();
                        showFragment(latestFragment, getString(R.string.latest));

                        break;
                }
            }

            @Override
            public void onCentreButtonClick() {
                // The centre button opens OfflineMusicActivity as a separate screen rather than
                // swapping the container.
                Intent intent = new Intent(getActivity(), OfflineMusicActivity.class);
                startActivity(intent);
            }

            // Tapping the already selected item again does nothing.
            @Override
            public void onItemReselected(int itemIndex, String itemName) {

            }
        });
        return rootView;
    }
}
