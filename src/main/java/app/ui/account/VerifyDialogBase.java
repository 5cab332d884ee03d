/*
 * Base for the account dialogs. Its constructor inflates a named layout into rootView before
 * subclass constructors look up views. It also runs the resend countdown on a send-code button
 * after a code is sent. The seconds live in one static counter shared by every instance.
 */
package app.ui.account;

import app.util.ResourceUtils;
import app.util.ToastUtils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cybenia.overseas.sdk.AldApplication;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VerifyDialogBase {
	
	/**
	 * Starts at 60 and is reset to 60 when a countdown ends; two countdowns running at once would
	 * both decrement it.
	 */
	public static int countdownSeconds = 60;
	public Dialog dialog;
	public View rootView;

	public VerifyDialogBase(Activity activity, String layoutName) {
		inflateLayout(activity, layoutName);
	}
	
	public static int getCountdown() {
		return countdownSeconds;
	}

	public static int setCountdown(int time) {
		countdownSeconds = time;
		return countdownSeconds;
	}

	public static int decrementCountdown() {
		// Post-decrement: returns the old value, e.g. 60, leaving 59.
		return countdownSeconds--;
	}
	
	public final void inflateLayout(Activity activity, String layoutName) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		// The layout is found by name in the activity's package and inflated without a parent, so
		// its root layout parameters are not applied.
		rootView = inflater.inflate(
				activity.getResources().getIdentifier(layoutName, "layout", activity.getPackageName()), null);
	}

	public void doOnSendSuccess(Activity activity, String content, TextView tv) {
		try {
			JSONObject json = new JSONObject(content);
			// getString throws when "msg" is missing, and the countdown then does not start.
			ToastUtils.show(activity, json.getString("msg"));
			startCountdown(tv);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// 发送验证码后按钮倒计时，结束后恢复可点击
	public void startCountdown(TextView tv) {

		String later = AldApplication.getAppContext().getResources().getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_later", "string"));
		String repeat = AldApplication.getAppContext().getResources().getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_repeat", "string"));
		tv.setTextColor(Color.parseColor("#a9aba9"));
		tv.setBackgroundResource(ResourceUtils.getResourceId(tv.getContext(), "ald_gray_shape", "drawable"));

		tv.setClickable(false);
		tv.setText(later + " " + countdownSeconds + "s " + repeat);
		// Ticks every 1000 ms: from 60 the label shows 59, 58 and so on, and on the tick that
		// reaches 0 the counter is reset and the button restored, about 60 seconds in all.
		tv.postDelayed(new Runnable() {

			@Override
			public void run() {
				decrementCountdown();
				if (getCountdown() <= 0) {
					setCountdown(60);
					tv.setText(AldApplication.getAppContext().getResources().getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_get_code", "string")));
					tv.setClickable(true);
					tv.setTextColor(tv.getResources().getColorStateList(ResourceUtils.getResourceId(tv.getContext(), "ald_text_color_5_selector", "drawable")));
					tv.setBackgroundResource(ResourceUtils.getResourceId(tv.getContext(), "gowan_org_gray_shape", "drawable"));

				} else {
					tv.setText(later + " " + countdownSeconds + "s " + repeat);
					// Reposts this same runnable for the next second.
					tv.postDelayed(this, 1000);
				}
			}

		}, 1000);

	}
	
}
