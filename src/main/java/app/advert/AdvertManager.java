/*
 * Singleton that forwards advert status and extra events to its AdvertDispatcher and can limit
 * each event to one report per install. When the config's advertSwitch is "1", a boolean
 * preference named after the event records that it was sent.
 */
package app.advert;

import app.sdk.core.SdkManager;
import app.activation.ActivationStore;

import android.content.Context;

import com.cybenia.overseas.sdk.module.advert.conts.AdvertStatusEnum;

public class AdvertManager {
    public AdvertDispatcher dispatcher;

    public static AdvertManager instance;

    public static AdvertManager getInstance() {
        if (instance == null) {
            instance = new AdvertManager();
        }
        return instance;
    }

    public AdvertManager() {
        this.dispatcher = new AdvertDispatcher();
    }

    /** 接收事件并将事件广播出去 */
    public void report(Context context, AdvertStatusEnum state, Object object) {

        // These five states are always dispatched, whatever the switch says.
        switch (state) {
            case SDK_CREATE_ORDER:
            case SDK_PAY_FINISH:
            case SDK_LOGIN:
            case APPLICATION_INIT:
            case SDK_INIT:

                dispatcher.dispatch(context,state, object);
                break;

            default:
                if (SdkManager.getInstance().config.advertSwitch.equals("1")) {
                    // With the switch on, the first report of a state dispatches and sets the
                    // flag, so later reports of that state are dropped. The flags share the
                    // preference file with the "activate" key and the extra-event names.
                    if (!ActivationStore.getBoolean(context, state.name())) {
                        this.dispatcher.dispatch(context, state, object);
                    }
                    ActivationStore.putBoolean(context, state.name(), true);
                } else {
                    this.dispatcher.dispatch(context, state, object);
                }
                break;
        }
    }

    public void reportExtra(Context context,String eventName,String extra) {
        // Same once-only rule as report, keyed by eventName; an event name equal to a state name
        // shares that state's flag.
        if (SdkManager.getInstance().config.advertSwitch.equals("1")) {
            if (!ActivationStore.getBoolean(context, eventName)) {
                this.dispatcher.dispatchExtra(context,eventName, extra);
            }
            ActivationStore.putBoolean(context, eventName, true);
        } else {
            this.dispatcher.dispatchExtra(context,eventName, extra);
        }
    }
}
