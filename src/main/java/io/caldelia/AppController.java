package io.caldelia;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.caldelia.Util.AppSettings;

/**
 * The application: reachable from anywhere through getInstance(), it makes AppSettings (prefs and
 * the remote-config fetch) at launch.
 */
public class AppController extends Application {

    /**
     * Null until attachBaseContext runs; from then on it holds this one object for the life of the
     * process.
     */
    private static AppController instance;

    private Tracker tracker;

    // Set here, before onCreate, as receivers may be made (and reach AppSettings) before it runs.
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Made at launch so prefs load and the remote config fetch starts early, unless a receiver
        // already made it.
        AppSettings.getInstance();
    }

    public static AppController getInstance() {
        return instance;
    }

    /**
     * Synchronized so that concurrent first calls make a single tracker, which later calls reuse.
     */
    public synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker("UA-000000-1");
        }
        return tracker;
    }

    public void showToast(String message, int duration) {
        Toast.makeText(getApplicationContext(), message, duration).show();
    }
}
