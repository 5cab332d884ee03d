/*
 * Holds the Application in a static field that init sets. It stays null until init runs.
 */
package app.sdk.core.impl.util;

import android.app.Application;

/**
 * 保存 SDK 所在的 Application
 */
public class AppUtils {

    public static Application application;

    public static void init(Application app) {
        application = app;
    }
}
