package com.Elrizo.Frees.Notnet.CountryMusic;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.library.AlbumsFragment2;
import app.library.ArtistsFragment;
import app.library.PlaylistFragment2;
import app.library.SongsByCategoryFragment;
import app.library.util.ContentHelper;

import com.google.android.material.tabs.TabLayout;

/**
 * The device's own music in four tabs: songs, albums, artists and offline playlists.
 */
public class OfflineMusicActivity extends BaseActivity {
    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout contentView = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_offline_music, contentView);

        // The drawer stays locked closed on this screen.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        new ContentHelper(this).styleWindow(getWindow());

        toolbar.setTitle(getString(R.string.offline_music));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);

        tabLayout = findViewById(R.id.tabs_offline);
        viewPager = findViewById(R.id.vp_offline);
        // The albums, artists and playlists tabs load when they receive the visible hint, which
        // they only act on once their view exists. The pager hands the hint over before it
        // creates a newly added page's view, so all pages are kept created from the start.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * One fragment per tab. The visible-hint behaviour tells each fragment when its tab is shown.
     */
    class TabsAdapter extends FragmentPagerAdapter {

        TabsAdapter(FragmentManager fm) {
            super(fm, FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 1:
                    return AlbumsFragment2.newInstance(position);
                case 2:
                    return ArtistsFragment.newInstance(position);
                case 3:
                    return PlaylistFragment2.newInstance(position);
                default:
                    return SongsByCategoryFragment.newInstance(position);
            }
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 1:
                    return getString(R.string.albums);
                case 2:
                    return getString(R.string.artists);
                case 3:
                    return getString(R.string.playlists);
                default:
                    return getString(R.string.songs);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
