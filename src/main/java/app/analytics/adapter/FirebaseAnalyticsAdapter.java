/*
 * Forwards a subset of SDK and game events to Firebase Analytics, mapping role creation to
 * SIGN_UP, role login to LOGIN, payment to PURCHASE and level-up to LEVEL_UP. SDK_INIT must come
 * first, because it alone sets mFirebaseAnalytics, which the other cases use without a null check.
 */
package app.analytics.adapter;

import app.advert.AdvertListener;
import app.util.LogUtils;

import android.content.Context;
import android.os.Bundle;

import com.cybenia.overseas.sdk.module.advert.conts.AdvertStatusEnum;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.concurrent.Executors;

public class FirebaseAnalyticsAdapter implements AdvertListener {

    /**
     * Created by getInstance on its first call and reused afterwards.
     */
    public static FirebaseAnalyticsAdapter instance;
    /**
     * Null until SDK_INIT; while it is null, onExtraEvent skips logging.
     */
    public FirebaseAnalytics mFirebaseAnalytics;
    public String tag = "FireBase";

    public FirebaseAnalyticsAdapter() {
        Executors.newCachedThreadPool();
    }

    public static FirebaseAnalyticsAdapter getInstance() {
        if (instance == null) {
            instance = new FirebaseAnalyticsAdapter();
        }
        return instance;
    }

    @Override
    public void onAdvertStatus(Context context, AdvertStatusEnum type, Object values) {
        Bundle bundle = new Bundle();
        switch (type) {
            case SDK_INIT:
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                LogUtils.logObject(tag + "设置SDk初始化");
                break;
            case GAME_CREATE_ROLE:
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
                break;
            case GAME_LOGIN_ROLE:
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
                break;
            case SDK_PAY_FINISH:
                // values is stored as a string under amount, e.g. 9.99 becomes "9.99" and null
                // becomes "null".
                bundle.putString("amount", values + "");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
                LogUtils.logWithTag(tag + "上报充值", tag);
                break;
            case GAME_UPDATE_LEVEL:
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, bundle);
                break;
            default:
                break;
        }
    }

    @Override
    public void onExtraEvent(Context context, String tag, String tagValue) {
        Bundle bundle = new Bundle();
        bundle.putString(tag, tagValue);
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent(tag, bundle);
        }
    }
}
