/*
 * Launches the app under Robolectric with native graphics and records what its first screen shows,
 * as a PNG image and as a list of visible texts. The track API server is started on the port named
 * by the trackapi.port system property, or 8089 when that property is unset. The player service's
 * binder is handed to the host before MainActivity is built, so the activity's bind reaches it.
 * The main looper then runs until a last active track exists and the first genre has artwork, and
 * only after that is the window captured.
 */
package io.caldelia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.caldelia.Activity.MainActivity;
import io.caldelia.Util.AppSettings;

import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import trackapi.TrackApiServer;

/**
 * Starts the app on the host: the track API stand-in, then MainActivity; leaves
 * target/screenshot.png and target/screen.txt (the visible texts). Run with
 * mvn -B -o verify -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        TrackApiServer.start(Integer.getInteger("trackapi.port", 8089));
        AppStartTest.bindablePlayerService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppStartTest.idleUntil(() -> AppSettings.getInstance().getLastActiveTrack() != null && AppSettings.getInstance().genres.get(0).artworkUrl != null);

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so capture has to wait until setup has
        // measured the window, because createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter("target/screen.txt", "UTF-8")) {
            dump(screen, out);
        }
    }

    /**
     * Walks the tree depth-first, printing parents before children. A view that is hidden, or that
     * has no visible rectangle on screen, is skipped together with everything under it.
     */
    private static void dump(View view, PrintWriter out) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Buttons and edit fields extend TextView, so their labels are printed too; empty texts
        // print nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
