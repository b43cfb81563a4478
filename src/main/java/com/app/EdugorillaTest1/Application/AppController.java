/*
 * Runs once at process start, before any activity: it builds the EasyPrefs store named after the
 * package and copies the backend address from resources into ApiClient, where later client builds
 * read it. The analytics tracker is created on first request and then reused.
 */
package com.app.EdugorillaTest1.Application;

import android.app.Application;
import android.content.ContextWrapper;

import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Retrofit.ApiClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.pixplicity.easyprefs.library.Prefs;

/** The app: sets up EasyPrefs and the backend's address, and holds the analytics tracker. */
public class AppController extends Application {
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        new Prefs.Builder()
                .setContext(this)
                .setMode(ContextWrapper.MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();
        // Anything that reads ApiClient.BASE_URL after startup sees the resource value.
        ApiClient.BASE_URL = getString(R.string.BASE_URL);
    }

    /**
     * synchronized so that two threads asking at the same moment still end up sharing one tracker.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        }
        return mTracker;
    }
}
