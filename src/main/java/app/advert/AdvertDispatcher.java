/*
 * Fans advert and extra events out to a list of AdvertListener objects. The list starts with the
 * Firebase and AppsFlyer adapters and grows through addListener. Each dispatch logs the event and
 * calls every listener in registration order on the caller's thread.
 */
package app.advert;

import app.util.LogUtils;
import app.analytics.adapter.AppsFlyerAnalytics;
import app.analytics.adapter.FirebaseAnalyticsAdapter;

import android.content.Context;

import com.cybenia.overseas.sdk.module.advert.conts.AdvertStatusEnum;

import java.util.ArrayList;
import java.util.List;

public class AdvertDispatcher {
    public List<AdvertListener> listeners;

    public AdvertDispatcher() {
        this.listeners = new ArrayList<>();
        // 默认的监听类
        addListener(FirebaseAnalyticsAdapter.getInstance());
        addListener(AppsFlyerAnalytics.getInstance());
    }

    /**
     * Null is ignored, but duplicates are not checked, so a listener added twice gets each event
     * twice.
     */
    public void addListener(AdvertListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void dispatch(Context context, AdvertStatusEnum state, Object param) {
        LogUtils.logObject("上报事件：" + state);
        if (!listeners.isEmpty()) {
            // An exception from one listener stops delivery to the listeners after it.
            for (AdvertListener listener : listeners) {
                listener.onAdvertStatus(context, state, param);
            }
        }
    }
    public void dispatchExtra(Context context,String eventName, String param) {
        LogUtils.logObject("额外上报事件："+eventName);
        if (!listeners.isEmpty()) {
            for (AdvertListener listener : listeners) {
                listener.onExtraEvent(context,eventName, param);
            }
        }
    }
}
