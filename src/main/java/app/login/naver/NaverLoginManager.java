/*
 * Drives the Naver login SDK entirely through reflection, with every SDK class and method named by
 * string. initialize fetches the SDK singleton into sdkInstance, and until that succeeds
 * authenticate, logout and getAccessToken return early. Login state comes from getState and is
 * compared by reference against the NidOAuthLoginState constants read once in the constructor.
 * Results come back through dynamic proxies of OAuthLoginCallback, driven by a caller-supplied
 * InvocationHandler or, for logout, by an inline one.
 */
package app.login.naver;

import app.util.LogUtils;
import app.util.ClassLoaderUtils;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class NaverLoginManager {
    /**
     * Holds the SDK's NaverIdLoginSDK singleton; it is null until initialize finds it.
     */
    public Object   sdkInstance;

    /**
     * These are compared with == against getState results, not with equals, so they must be the
     * very objects the SDK returns.
     */
    public Object stateNeedLogin;
    public Object stateNeedInit;
    public Object stateNeedRefresh;

    public NaverLoginManager() {
        // 返回值未使用
        ClassLoaderUtils.getStaticField("com.navercorp.nid.oauth.NidOAuthLoginState", "OK");
        stateNeedLogin    = ClassLoaderUtils.getStaticField("com.navercorp.nid.oauth.NidOAuthLoginState", "NEED_LOGIN");
        stateNeedInit     = ClassLoaderUtils.getStaticField("com.navercorp.nid.oauth.NidOAuthLoginState", "NEED_INIT");
        stateNeedRefresh  = ClassLoaderUtils.getStaticField("com.navercorp.nid.oauth.NidOAuthLoginState", "NEED_REFRESH_TOKEN");
    }

    /**
     * The instance is built when InstanceHolder is first touched, which happens on the first
     * getInstance call, and the JVM runs that class initialization once.
     */
    public static class InstanceHolder {
        public static final NaverLoginManager instance = new NaverLoginManager();

        public static NaverLoginManager getInstance() {
            return instance;
        }
    }
    
    public static NaverLoginManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * The Activity is passed as the Context parameter, and the parameter type array must match the
     * SDK signature exactly or the reflective lookup will not find the method.
     */
    public void initialize(Activity activity, String clientId, String clientSecret, String clientName) {
        sdkInstance = ClassLoaderUtils.getStaticField("com.navercorp.nid.NaverIdLoginSDK", "INSTANCE");
        if(null == sdkInstance) return;
        ClassLoaderUtils.invoke(sdkInstance, "initialize",
                        new Class<?>[]{Context.class, String.class, String.class, String.class},
                        new Object[]{activity, clientId, clientSecret, clientName});
    }

    /**
     * Nothing happens before initialize or while the state is NEED_INIT; otherwise each
     * OAuthLoginCallback method the SDK calls is forwarded to the caller's handler with its
     * arguments.
     */
    public void authenticate(Activity activity, InvocationHandler invocationHandler) {
        if (null == sdkInstance || !isInitialized()) return;
        Object oAuthLoginCallback = ClassLoaderUtils.newProxy("com.navercorp.nid.oauth.OAuthLoginCallback", invocationHandler);
        try {
            // Class.forName supplies the callback interface type so the lookup matches
            // authenticate(Context, OAuthLoginCallback); if that class is missing, the exception
            // is printed and no login starts.
            ClassLoaderUtils.invoke(sdkInstance, "authenticate",
                    new Class<?>[]{Context.class, Class.forName("com.navercorp.nid.oauth.OAuthLoginCallback")},
                    new Object[]{activity, oAuthLoginCallback});
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logout first revokes the token on the server through NidOAuthLogin.callDeleteTokenApi. Only
     * when that reports onSuccess does the handler clear the local session with the SDK's logout.
     * On onFailure or onError the session is kept, and the two callback arguments, an int code and
     * a message, are logged.
     */
    public void logout(Activity activity) {
        if (null == sdkInstance || !isLoggedIn()) {
            return;
        }
        Object nidOAuthLogin = ClassLoaderUtils.newInstance("com.navercorp.nid.oauth.NidOAuthLogin");
        Object oAuthLoginCallback = ClassLoaderUtils.newProxy("com.navercorp.nid.oauth.OAuthLoginCallback", new InvocationHandler() {
            @Override
            public Object invoke(Object o, Method method, Object[] objects) {
                String detail;
                String title;
                switch (method.getName()) {
                    case "onSuccess":
                        ClassLoaderUtils.invoke(sdkInstance, "logout");
                        LogUtils.logObject("Naverlogout  onSuccess "+ NaverLoginManager.getInstance().getAccessToken());
                        break;
                    case "onFailure":
                        title = "Naverlogout onFailure";
                        detail = "  i:"+(int) objects[0]+"  s:"+objects[1];
                        LogUtils.logWithTag(detail, title);
                        break;
                    case "onError":
                        title = "Naverlogout onError";
                        detail = "  i:"+(int) objects[0]+"  s:"+objects[1];
                        LogUtils.logWithTag(detail, title);
                        break;
                }
                return null;
            }
        });
        try {
            ClassLoaderUtils.invoke(nidOAuthLogin, "callDeleteTokenApi",
                    new Class<?>[]{Context.class, Class.forName("com.navercorp.nid.oauth.OAuthLoginCallback")},
                    new Object[]{activity, oAuthLoginCallback});
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public final Object getState() {
        return ClassLoaderUtils.invoke(sdkInstance, "getState");
    }

    /**
     * A null state counts as not initialized, and any other state except NEED_INIT counts as
     * initialized, including NEED_LOGIN.
     */
    public boolean isInitialized() {
        Object state = getState();
        if (state == null) {
            return false;
        }
        return state != stateNeedInit;
    }

    /**
     * NEED_REFRESH_TOKEN counts as logged in, so an expired token still leaves a session that
     * refreshAccessToken can renew.
     */
    public boolean isLoggedIn() {
        Object state = getState();
        if (state == null) {
            return false;
        }
        return state != stateNeedLogin && state != stateNeedInit;
    }

    public boolean needsTokenRefresh() {
        return getState() == stateNeedRefresh;
    }


    /**
     * Both guards must pass, and each one calls getState again. With state NEED_REFRESH_TOKEN,
     * isLoggedIn and needsTokenRefresh are both true, so the refresh API is called. With any other
     * logged-in state the second guard returns and nothing is sent.
     */
    public void refreshAccessToken(Activity activity, InvocationHandler invocationHandler) {
        if (!isLoggedIn()){
            return;
        }

        if (!needsTokenRefresh()){
            return;
        }

        Object nidOAuthLogin = ClassLoaderUtils.newInstance("com.navercorp.nid.oauth.NidOAuthLogin");
        Object oAuthLoginCallback = ClassLoaderUtils.newProxy("com.navercorp.nid.oauth.OAuthLoginCallback", invocationHandler);

        try {
            ClassLoaderUtils.invoke(nidOAuthLogin, "callRefreshAccessTokenApi",
                    new Class<?>[]{Context.class, Class.forName("com.navercorp.nid.oauth.OAuthLoginCallback")},
                    new Object[]{activity, oAuthLoginCallback});
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public String getAccessToken() {
        if (null == sdkInstance){
            return null;
        }

        Object res = ClassLoaderUtils.invoke(sdkInstance, "getAccessToken");
        // String.valueOf turns a null token from the SDK into the text "null" rather than a null
        // reference, so a null return here means only that initialize has not set sdkInstance.
        return String.valueOf(res);
    }

}
