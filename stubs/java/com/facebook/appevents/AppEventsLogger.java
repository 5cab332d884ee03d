// Stand-in for the Facebook SDK's AppEventsLogger: activating an app only records it.
package com.facebook.appevents;

import android.app.Application;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppEventsLogger {
    private static final List<Application> activatedApps = new CopyOnWriteArrayList<>();

    public static void activateApp(Application application) {
        activatedApps.add(application);
    }

    /** Test hook: each application passed to activateApp, in order (a live list). */
    public static List<Application> getActivatedApps() {
        return activatedApps;
    }
}
