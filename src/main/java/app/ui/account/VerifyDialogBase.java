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
	
	public static int pingTime = 60;
	public Dialog dialog;
	public View rootView;

	public VerifyDialogBase(Activity activity, String layoutName) {
		inflateLayout(activity, layoutName);
	}
	
	public static int getPingTime() {
		return pingTime;
	}

	public static int setPingTime(int time) {
		pingTime = time;
		return pingTime;
	}

	public static int decreasePingTime() {
		return pingTime--;
	}
	
	public final void inflateLayout(Activity activity, String layoutName) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		View layout = inflater.inflate(
				activity.getResources().getIdentifier(layoutName, "layout", activity.getPackageName()), null);
		rootView = layout;
	}

	public void doOnSendSuccess(Activity activity, String content, TextView tv) {
		try {
			JSONObject json = new JSONObject(content);
			ToastUtils.show(activity, json.getString("msg"));
			sendSms(tv);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// 发送验证码后按钮倒计时，结束后恢复可点击
	public void sendSms(TextView tv) {

		String later = AldApplication.getAppContext().getResources().getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_later", "string"));
		String repeat = AldApplication.getAppContext().getResources().getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_repeat", "string"));
		tv.setTextColor(Color.parseColor("#a9aba9"));
		tv.setBackgroundResource(ResourceUtils.getResourceId(tv.getContext(), "ald_gray_shape", "drawable"));

		tv.setClickable(false);
		tv.setText(later + " " + pingTime + "s " + repeat);
		tv.postDelayed(new Runnable() {

			@Override
			public void run() {
				decreasePingTime();
				if (getPingTime() <= 0) {
					setPingTime(60);
					tv.setText(AldApplication.getAppContext().getResources().getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_get_code", "string")));
					tv.setClickable(true);
					tv.setTextColor(tv.getResources().getColorStateList(ResourceUtils.getResourceId(tv.getContext(), "ald_text_color_5_selector", "drawable")));
					tv.setBackgroundResource(ResourceUtils.getResourceId(tv.getContext(), "gowan_org_gray_shape", "drawable"));

				} else {
					tv.setText(later + " " + pingTime + "s " + repeat);
					tv.postDelayed(this, 1000);
				}
			}

		}, 1000);

	}
	
}
