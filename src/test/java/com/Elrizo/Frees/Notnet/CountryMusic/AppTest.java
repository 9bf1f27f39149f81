package com.Elrizo.Frees.Notnet.CountryMusic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.library.util.ApiConstants;
import app.stub.server.StubServer;

/**
 * What every test of the app shares: the stand-in server on the port the build points the app at
 * (app.server in pom.xml), Picasso's provider, the app's shared state reset, and waiting for work
 * done on background threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StubServer server;
    private NetworkInfo network;

    @Before
    public void startApp() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.Elrizo.Frees.Notnet.CountryMusic.com.squareup.picasso");
        server = StubServer.start(URI.create(ApiConstants.SERVER_URL).getPort());
        ApiConstants.playQueue.clear();
        ApiConstants.playPos = 0;
        ApiConstants.isOnline = true;
        ApiConstants.songs.clear();
        ApiConstants.albums.clear();
        ApiConstants.artists.clear();
        // the bus outlives each test: screens left running by earlier tests leave it
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
            EventBus.getDefault().unregister(subscriber);
        }
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** Takes the device off the network, or puts it back on. */
    protected void online(boolean on) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (network == null) {
            network = connectivity.getActiveNetworkInfo();
        }
        shadowOf(connectivity).setActiveNetworkInfo(on ? network : null);
        idle();
    }

    /** Scrolls back a little, then to the end, so that a paged list asks for its next page. */
    protected static void scrollToEnd(RecyclerView list) {
        list.scrollBy(0, -300);
        list.scrollBy(0, 100000);
        idle();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds; AsyncTasks run on real threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap on the centre of view, given to target: the view itself or one holding it. */
    protected static void touch(View target, View view) {
        int[] targetAt = new int[2], viewAt = new int[2];
        target.getLocationInWindow(targetAt);
        view.getLocationInWindow(viewAt);
        float x = viewAt[0] - targetAt[0] + view.getWidth() / 2f, y = viewAt[1] - targetAt[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The expanded search box of the toolbar's options menu. */
    protected static SearchView searchBox(MainActivity activity) {
        idle();
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
        item.expandActionView();
        idle();
        return (SearchView) item.getActionView();
    }

    /** The first view under root showing exactly this text, or null. */
    protected static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
