// Stand-in for AppsFlyer's AppsFlyerLib: nothing is sent. It keeps its settings and each logged
// event (getLoggedEvents), answers every request listener onSuccess, and on start reports the
// install to the conversion listener as organic (is_first_launch true on the first start only).
package com.appsflyer;

import android.content.Context;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerLib {

    /** One logged event: its name and a copy of its values. */
    public static class LoggedEvent {
        public final String name;
        public final Map<String, Object> values;

        LoggedEvent(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    private final List<LoggedEvent> loggedEvents = new CopyOnWriteArrayList<>();
    public volatile boolean waitForCustomerUserId;
    public volatile boolean debugLog;
    public volatile String devKey;
    public volatile String customerUserId;
    private volatile AppsFlyerConversionListener conversionListener;
    private int starts;

    public void waitForCustomerUserId(boolean wait) {
        waitForCustomerUserId = wait;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.conversionListener = listener;
        return this;
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        boolean firstLaunch;
        synchronized (this) {
            // The devKey and context arguments are ignored, and waitForCustomerUserId never holds
            // the start back as it does in AppsFlyer.
            firstLaunch = starts++ == 0;
        }
        // This answers at once on the calling thread, before the conversion callback runs.
        listener.onSuccess();
        if (conversionListener != null) {
            Map<String, Object> conversionData = new HashMap<>();
            conversionData.put("af_status", "Organic");
            conversionData.put("is_first_launch", firstLaunch);
            conversionListener.onConversionDataSuccess(conversionData);
        }
    }

    public void setCustomerIdAndLogSession(String customerUserId, Context context) {
        // This only stores the id; unlike AppsFlyer, no session is logged.
        this.customerUserId = customerUserId;
    }

    public void logEvent(Context context, String name, Map<String, Object> values, AppsFlyerRequestListener listener) {
        logEvent(context, name, values);
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public void logEvent(Context context, String name, Map<String, Object> values) {
        loggedEvents.add(new LoggedEvent(name, values == null ? null : new HashMap<>(values)));
    }

    /** Test hook: every event logged, in order (a live list). */
    public List<LoggedEvent> getLoggedEvents() {
        return loggedEvents;
    }
}
