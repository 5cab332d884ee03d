/*
 * Callback pair that AdvertDispatcher calls for each status event and each named extra event.
 */
package app.advert;

import android.content.Context;

import com.cybenia.overseas.sdk.module.advert.conts.AdvertStatusEnum;

public interface AdvertListener {
    void onAdvertStatus(Context context, AdvertStatusEnum statusEnum, Object param);
    void onExtraEvent(Context context, String eventName, String param);
}
