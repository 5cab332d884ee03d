/*
 * Forwards SDK lifecycle and game events to AppsFlyer as named in-app events. One shared instance
 * receives onAdvertStatus calls. APPLICATION_INIT must arrive first, because it configures and
 * starts the AppsFlyerLib singleton that every later case logs through. Each call also overwrites
 * the shared context field, which the deferred start task reads. Every logEvent call gets a
 * listener from requestListener that logs success or failure under a short label, and onExtraEvent
 * passes free-form tag/value pairs straight through.
 */
package app.analytics.adapter;

import app.advert.AdvertListener;
import app.device.AppMetaData;
import app.device.DeviceInfo;
import app.executor.TaskRunner;
import app.sdk.core.SdkManager;
import app.util.LogUtils;

import android.content.Context;

import com.cybenia.overseas.sdk.module.advert.conts.AdvertStatusEnum;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;

public class AppsFlyerAnalytics implements AdvertListener {
    /**
     * Created by getInstance on its first call; later calls return the same object.
     */
    public static AppsFlyerAnalytics instance;
    /**
     * Replaced on every onAdvertStatus call. The TaskRunner task reads this field when it runs, so
     * it sees whatever context was stored last, not necessarily the one passed with
     * APPLICATION_INIT.
     */
    public Context context;
    /**
     * Empty until the TaskRunner task in APPLICATION_INIT fills it from DeviceInfo.getUniqueId.
     */
    public String customerId = "";

    public AppsFlyerAnalytics() {
        Executors.newCachedThreadPool();
    }

    public static AppsFlyerAnalytics getInstance() {
        if (instance == null) {
            instance = new AppsFlyerAnalytics();
        }
        return instance;
    }

    @Override
    public void onAdvertStatus(Context eventContext, AdvertStatusEnum type, Object values) {
        context = eventContext;
        // Stays empty for every case except SDK_PAY_FINISH; the first_open callback also captures
        // this same empty map.
        Map<String, Object> eventValues = new HashMap<>();
        switch (type) {
            case APPLICATION_INIT:
                AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
                    @Override
                    public void onAppOpenAttribution(Map<String, String> conversionData) {
                        for (String attrName : conversionData.keySet())
                            LogUtils.logObject("AppsFlyerConversionListener attribute: " + attrName + " = " + conversionData.get(attrName));
                    }

                    @Override
                    public void onAttributionFailure(String errorMessage) {
                        LogUtils.logObject("AppsFlyerConversionListener Failure onAttributionFailure : " + errorMessage);
                    }

                    @Override
                    public void onConversionDataFail(String errorMessage) {
                        LogUtils.logObject("AppsFlyerConversionListener error getting conversion data: " + errorMessage);
                    }

                    @Override
                    public void onConversionDataSuccess(Map<String, Object> conversionData) {
                        Object o = conversionData.get("af_status");
                        // A payload without af_status makes requireNonNull throw
                        // NullPointerException inside the callback.
                        if (Objects.requireNonNull(o).toString().equals("Organic")) {
                            LogUtils.logObject("AppsFlyerConversionListener Organic");
                        } else {
                            LogUtils.logObject("AppsFlyerConversionListener Non-Organic");
                        }
                        for (String attrName : conversionData.keySet()) {
                            LogUtils.logObject("AppsFlyerConversionListener Success attribute: " + attrName + " = " + conversionData.get(attrName));
                            // first_open is logged only when is_first_launch is true; the cast
                            // expects a Boolean value under that key.
                            if (attrName.equals("is_first_launch")) {
                                if ((boolean) conversionData.get(attrName)) {
                                    AppsFlyerLib.getInstance().logEvent(eventContext, "first_open", eventValues, requestListener("first_open"));
                                    LogUtils.logObject("AF first_open");
                                }
                            }
                        }
                    }
                };
                // Must precede init: with this flag AppsFlyer holds back launch reporting until a
                // customer user id is supplied, which setCustomerIdAndLogSession does later in the
                // TaskRunner task.
                AppsFlyerLib.getInstance().waitForCustomerUserId(true);
                // The dev key is read from app metadata under appflyer-key, and the same lookup is
                // repeated for start.
                AppsFlyerLib.getInstance().init(AppMetaData.getMetaData(this.context, "appflyer-key"), conversionListener, context);

                boolean debugEnabled = AppMetaData.isDebugEnabled(context);
                AppsFlyerLib.getInstance().setDebugLog(debugEnabled);

                // Handed to TaskRunner so that the id lookup, start and setCustomerIdAndLogSession
                // run in this order after init, outside this call.
                TaskRunner.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        customerId = DeviceInfo.getUniqueId(context.getApplicationContext());
                        LogUtils.logObject("reportAdvertEvent customerId = " + customerId);

                        AppsFlyerLib.getInstance().start(context, AppMetaData.getMetaData(context, "appflyer-key"), requestListener("start"));
                        // Supplies the id that waitForCustomerUserId(true) was waiting for, so the
                        // held session can be sent.
                        AppsFlyerLib.getInstance().setCustomerIdAndLogSession(customerId, context);
                    }
                });
                break;
            case GAME_CREATE_ROLE:
                AppsFlyerLib.getInstance().logEvent(context, "creat role", eventValues, requestListener("role"));
                break;
            case SDK_CREATE_ORDER:
                AppsFlyerLib.getInstance().logEvent(context, "add to payment", eventValues, requestListener("add to payment"));
                break;
            case SDK_REGISTER:
                AppsFlyerLib.getInstance().logEvent(context, "register", eventValues, requestListener("register"));
                LogUtils.logObject("AppsFlyer设置SDk注册");
                break;
            case GAME_LOGIN_ROLE:
                AppsFlyerLib.getInstance().logEvent(context, "login", eventValues, requestListener("login"));
                break;
            case SDK_LOGIN:
                long time = System.currentTimeMillis();
                // reg_time is treated as seconds and turned into milliseconds by appending three
                // zeros as text, e.g. 100 becomes 100000. A value that isn't numeric makes
                // Long.valueOf throw NumberFormatException.
                long regTime = Long.valueOf(SdkManager.getInstance().session.reg_time + "000");
                int days = daysBetween(time, regTime);
                LogUtils.logObject("AppsFlyer SDK_LOGIN:retented user " + days + "nd day");
                // Only the 2nd and 3rd day of retention are sent to AppsFlyer; all other logins
                // are only logged locally.
                if (days == 2 || days == 3) {
                    AppsFlyerLib.getInstance().logEvent(context, "retented user " + days + "nd day", eventValues, requestListener("retented user " + days + "nd day"));
                }
                break;
            case SDK_PAY_FINISH:
                // values is sent as text, e.g. an Integer 5 becomes "5", always with USD as the
                // currency.
                eventValues.put("af_revenue", values + "");
                eventValues.put("af_currency", "USD");
                AppsFlyerLib.getInstance().logEvent(context.getApplicationContext(), "purchase", eventValues, requestListener("purchase"));
                LogUtils.logObject("af上报充值" + eventValues.toString());
                break;
            default:
                break;
        }
    }

    // The registration day counts as day 1, so a login a day later is on the 2nd day.
    public final int daysBetween(long now, long returnDate) {
        // Integer division drops partial days. For example, 36 hours after registration gives 1
        // full day, plus 1, so 2, and anything under 24 hours gives 1. A negative gap truncates
        // toward zero, so a registration time up to a day in the future still yields 1.
        return (int) ((now - returnDate) / (24 * 60 * 60 * 1000L)) + 1;
    }

    /**
     * Builds a listener that only writes log lines tagged with name; it changes no state and does
     * not retry.
     */
    public final AppsFlyerRequestListener requestListener(final String name) {
        AppsFlyerRequestListener listener = new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                LogUtils.logObject("AppsFlyerRequestListener:" + name + " --> onSuccess");
            }

            @Override
            public void onError(int i, String s) {
                LogUtils.logObject("AppsFlyerRequestListener:" + name + " --> onError:code:" + i + "  msg:" + s);
            }
        };
        return listener;
    }

    @Override
    public void onExtraEvent(Context context, String tag, String tagValue) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put(tag, tagValue);
        // Logs an event named after tag that carries one tag→tagValue entry. No request listener
        // is passed, so the outcome is not logged.
        AppsFlyerLib.getInstance().logEvent(context, tag, eventValue);
    }
}
