/*
 * Keeps a single, lazily created FlyingBallView behind a double-checked singleton and forwards
 * show, hide, popup-dismiss and release calls to it. Each of these calls does nothing while no
 * ball exists.
 */
package app.floatview;

import app.util.LogUtils;
import android.app.Activity;

import com.cybenia.overseas.sdk.view.ui.floatview.FlyingBallView;


public class FloatBallManager {
    /**
     * volatile makes a fully constructed instance visible to threads that skip the synchronized
     * block.
     */
    public static volatile FloatBallManager instance;
    public  boolean initialized; // set once the ball has been created
    public FlyingBallView flyingBallView = null;

    public static FloatBallManager getInstance() {
        if (instance == null) {
            synchronized (FloatBallManager.class) {
                if (instance == null) instance = new FloatBallManager();
            }
        }
        return instance;
    }

    public void removeFlyingBall() {
        if (flyingBallView != null) {
            flyingBallView.release();
            flyingBallView = null;
        }
    }

    public void showFullBall(Activity activity) {
        LogUtils.logObject("displayFull()");
        if( flyingBallView != null){
            LogUtils.logObject("flyingBallView != null");
            flyingBallView.showBall(activity);
        }
    }

    public void createFlyingBall(Activity activity, Boolean bool) {
        // The flag is never cleared, so after removeFlyingBall a second call returns early and no
        // new ball is created.
        if (initialized) return;
        initialized = true;
        // unboxing fails fast on a null flag
        bool.booleanValue();
        flyingBallView = new FlyingBallView(activity, bool);
    }

    public void hideBall() {
        if (flyingBallView != null) {
            flyingBallView.hideBall();
        }
    }

    public void dismissAccountPopup() {
        if (flyingBallView != null) {
            flyingBallView.dismissAccountPopup();
        }
    }


    public void reset() {

    }
}
