/*
 * Starts Naver authentication on a tap, handing it a NaverLoginInvocationHandler that reads back
 * this listener's panel and activity to fetch the user once sign-in succeeds.
 */
package app.account.form;

import app.login.naver.NaverLoginManager;

import android.app.Activity;
import android.view.View;

public class NaverLoginClickListener implements View.OnClickListener {
    final LoginPanel loginPanel;
    final Activity activity;

    public NaverLoginClickListener(LoginPanel loginPanel, Activity activity) {
        this.loginPanel = loginPanel;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NaverLoginManager.getInstance().authenticate(activity, new NaverLoginInvocationHandler(this));
    }
}
