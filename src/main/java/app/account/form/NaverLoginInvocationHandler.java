/*
 * Receives Naver login callbacks as reflective method calls and routes them by method name:
 * success leads to LoginPanel.fetchNaverUser, while failure and error are only logged.
 */
package app.account.form;

import app.util.LogUtils;
import app.login.naver.NaverLoginManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class NaverLoginInvocationHandler implements InvocationHandler {

    final NaverLoginClickListener clickListener;

    public NaverLoginInvocationHandler(NaverLoginClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        // A method with any other name does nothing and gets null back.
        String name = method.getName();
        switch (name) {
            case "onSuccess":
                LogUtils.logObject("NaverLogin onSuccess");
                clickListener.loginPanel.fetchNaverUser(clickListener.activity, NaverLoginManager.getInstance().getAccessToken());
                break;
            case "onFailure":
                // The first argument must be an Integer or the cast throws; the second is printed
                // as it is.
                LogUtils.logWithTag("  i:" + ((Integer) args[0]).intValue() + "  s:" + args[1], "NaverLogin onFailure");
                break;
            case "onError":
                LogUtils.logWithTag("  i:" + ((Integer) args[0]).intValue() + "  s:" + args[1], "NaverLogin onError");
                break;
        }
        return null;
    }
}
