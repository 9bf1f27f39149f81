/*
 * Builds the start screen on BaseActivity's frame: its layout goes into content_frame, the toolbar
 * gets a drawer toggle, and each drawer pick either swaps the fragment in R.id.fragment and the
 * toolbar title or opens settings. Every swap also drops the dashboard's tab fragment from
 * R.id.fragment_dash. Back closes an open drawer before BaseActivity's own back order applies.
 */
package com.Elrizo.Frees.Notnet.CountryMusic;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;

import app.library.AlbumsFragment;
import app.library.DashboardFragment;
import app.library.DeviceSongsFragment;
import app.library.FavoritesFragment;
import app.library.PlaylistFragment;
import app.library.SongCategoryFragment;

/**
 * The start screen: the dashboard with its bottom tabs in R.id.fragment, and the drawer that
 * opens the other screens.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must run first, because BaseActivity sets the layout and the toolbar and drawer
        // fields used below.
        super.onCreate(savedInstanceState);
        FrameLayout contentFrame = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_main, contentFrame);

        setSupportActionBar(toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // Matches the toggle icon to the drawer's current state.
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                drawerLayout.closeDrawer(GravityCompat.START);
                return openScreen(item.getItemId());
            }
        });

        // On recreation the fragment manager restores the shown fragment itself, so adding the
        // dashboard again would stack a second one.
        if (savedInstanceState == null) {
            showScreen(new DashboardFragment(), getString(R.string.home));
        }
    }

    /**
     * Returns true for the handled menu ids, which lets the NavigationView mark that item as
     * selected; unknown ids give false and change nothing.
     */
    private boolean openScreen(int itemId) {
        if (itemId == R.id.nav_home) {
            showScreen(new DashboardFragment(), getString(R.string.home));
        } else if (itemId == R.id.nav_albums) {
            showScreen(new AlbumsFragment(), getString(R.string.albums));
        } else if (itemId == R.id.nav_songs) {
            showScreen(new SongCategoryFragment(), getString(R.string.songs));
        } else if (itemId == R.id.nav_favorites) {
            showScreen(new FavoritesFragment(), getString(R.string.favourites));
        } else if (itemId == R.id.nav_playlists) {
            showScreen(new PlaylistFragment(), getString(R.string.my_playlists));
        } else if (itemId == R.id.nav_device_songs) {
            showScreen(new DeviceSongsFragment(), getString(R.string.device_songs));
        } else if (itemId == R.id.nav_settings) {
            startActivity(new Intent(this, SettingActivity.class));
        } else {
            return false;
        }
        return true;
    }

    private void showScreen(Fragment fragment, String title) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The dashboard's tab fragment sits in the activity's manager too; it goes with the dashboard.
        Fragment dashboardTab = getSupportFragmentManager().findFragmentById(R.id.fragment_dash);
        if (dashboardTab != null) {
            transaction.remove(dashboardTab);
        }
        // The title doubles as the fragment tag, and with no back stack entry, Back leaves the
        // activity instead of returning to the previous screen.
        transaction.replace(R.id.fragment, fragment, title).commit();
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes Back first; otherwise BaseActivity collapses the panel, dismisses a
        // dialog, or leaves the screen.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
