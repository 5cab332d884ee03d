// Stand-in for the Facebook SDK's FacebookSdk: initialising only keeps the application context.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /** Test hook: the context given to sdkInitialize, or null before it. */
    public static synchronized Context getApplicationContext() {
        return applicationContext;
    }
}
