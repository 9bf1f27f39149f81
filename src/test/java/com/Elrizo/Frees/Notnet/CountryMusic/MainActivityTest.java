/*
 * Drives MainActivity under Robolectric in one test that checks the dashboard host holds the home
 * screen, then taps each bottom tab, the centre "Music" entry and two drawer items on the same
 * activity. After each tap it checks the fragment container that should change and the action bar
 * title, or the intent of the activity that was started.
 */
package com.Elrizo.Frees.Notnet.CountryMusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.library.AlbumsFragment;
import app.library.CategoriesFragment;
import app.library.DashboardFragment;
import app.library.HomeFragment;
import app.library.LatestFragment;
import app.library.RecentSongsFragment;

/** The app starts on the dashboard; tabs, centre button and drawer lead to their screens. */
public class MainActivityTest extends AppTest {

    @Test
    public void startsOnTheDashboardAndItsTabsAndDrawerOpenTheirScreens() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof DashboardFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_dash) instanceof HomeFragment);
        assertEquals("Home", activity.getSupportActionBar().getTitle());

        View nav = activity.findViewById(R.id.space);
        // Parallel arrays: index i pairs a tab's text with its expected fragment class and title,
        // e.g. i = 0 taps "Recent" and expects RecentSongsFragment titled "Recently Played"; Home
        // comes last, so the loop ends on the starting screen.
        Class<?>[] screens = {RecentSongsFragment.class, CategoriesFragment.class, LatestFragment.class, HomeFragment.class};
        String[] tabs = {"Recent", "Categories", "Latest", "Home"};
        String[] titles = {"Recently Played", "Categories", "Latest", "Home"};
        for (int i = 0; i < tabs.length; i++) {
            findText(nav, tabs[i]).performClick();
            idle();
            // Compares exact classes rather than using instanceof, so a subclass of the expected
            // fragment would fail here.
            assertEquals(screens[i], activity.getSupportFragmentManager().findFragmentById(R.id.fragment_dash).getClass());
            assertEquals(titles[i], activity.getSupportActionBar().getTitle());
        }

        // The Music entry starts OfflineMusicActivity instead of swapping a fragment, so its
        // result is read from the intent recorded by the shadow.
        findText(nav, "Music").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OfflineMusicActivity.class.getName(), started.getComponent().getClassName());

        // Drawer items are fired through the menu's performIdentifierAction; Albums replaces the
        // outer R.id.fragment container, while the tabs only change R.id.fragment_dash inside the
        // dashboard.
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_albums, 0);
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof AlbumsFragment);
        assertEquals("Albums", activity.getSupportActionBar().getTitle());
        // Settings starts SettingActivity, so its check reads the recorded intent and not a
        // fragment.
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
