/*
 * Launches MainActivity and waits until the home banners have items and the progress bar is gone.
 * It then draws the window's decor view into a 1080 by 1920 bitmap and saves it as a PNG. NATIVE
 * graphics mode makes Robolectric paint real pixels.
 */
package com.Elrizo.Frees.Notnet.CountryMusic;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: MainActivity with the stand-in server, its dashboard written to
 * target/screenshot-main.png once the home banners have loaded.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends AppTest {

    @Test
    public void startsAndShowsTheDashboard() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView banners = activity.findViewById(R.id.rv_home_banner);
        waitFor(() -> banners.getAdapter().getItemCount() > 0 && activity.findViewById(R.id.pb_home).getVisibility() == View.GONE);

        View decor = activity.getWindow().getDecorView();
        // The decor view is measured and laid out by hand at the bitmap's exact size, so the
        // drawing fills the bitmap.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshot-main.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream));
        }
        // Children exist only once the banners have been laid out, so this checks that they were
        // laid out and not just loaded.
        assertTrue(banners.getChildCount() > 0);
    }
}
