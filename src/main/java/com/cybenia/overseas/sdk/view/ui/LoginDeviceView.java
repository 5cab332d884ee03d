/*
 * Shows the current device and a list of devices for login, built from a layout resolved by name
 * at runtime. Every constructor calls init, which inflates the layout into this view, finds its
 * child views and icons, fills in the current device row and then starts loadDevices. loadDevices
 * asks UserApi for the device data and, in its callback, either hides the "more" section or
 * appends one inflated row per entry to parentLayout, reusing the inflater and icons set up in
 * init.
 */
package com.cybenia.overseas.sdk.view.ui;

import app.sdk.api.UserApi;
import app.sdk.callback.JsonCallback;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LoginDeviceView extends RelativeLayout {

	public LayoutInflater inflater;
	public Context context;

	public LoginDeviceView(Context context) {
		super(context);
		init(context);
	}

	public LoginDeviceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoginDeviceView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public TextView currentDeviceText;
	public LinearLayout parentLayout;
	public LinearLayout moreLayout;
	public Drawable iphoneIcon;
	public Drawable androidIcon;

	/**
	 * All resource ids are looked up by name in the host package, so each named layout, id and
	 * drawable must exist there or the lookups fail.
	 */
	public final void init(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(getContext());
		inflater.inflate(getResources().getIdentifier("gowan_login_device", "layout", getContext().getPackageName()), this);
		currentDeviceText = (TextView) findViewById(getResources().getIdentifier("gowan_current_device", "id", getContext().getPackageName()));
		parentLayout = (LinearLayout) findViewById(getResources().getIdentifier("gowan_parent", "id", getContext().getPackageName()));
		moreLayout = (LinearLayout) findViewById(getResources().getIdentifier("gowan_ll_more", "id", getContext().getPackageName()));
		iphoneIcon = context.getResources().getDrawable(getResources().getIdentifier("gowan_login_device_iphone", "drawable", getContext().getPackageName()));
		androidIcon = context.getResources().getDrawable(getResources().getIdentifier("gowan_login_device_android", "drawable", getContext().getPackageName()));

		ImageView deviceIcon = (ImageView) findViewById(getResources().getIdentifier("gowan_drvice_icon", "id", getContext().getPackageName()));
		String model = app.device.DeviceInfo.getModel();
		// The icon is chosen from the model string, so a model such as "iPhone 12" gets iphoneIcon
		// and anything else gets androidIcon.
		deviceIcon.setImageDrawable(isIphone(model) ? iphoneIcon : androidIcon);
		currentDeviceText.setText(model);
		loadDevices();

	}

	public void loadDevices() {
		UserApi userApi = UserApi.getInstance(context);
		userApi.loginDevice(new JsonCallback() {
			@Override
			public void onFinish(String json) {
				List<DeviceInfo> beans = new ArrayList<DeviceInfo>();
				// With no response body, both the "more" container and its separator line are
				// removed from layout with GONE rather than hidden.
				if (json == null || json.isEmpty()) {
					moreLayout.setVisibility(GONE);
					findViewById(getResources().getIdentifier("ald_line_more", "id", getContext().getPackageName())).setVisibility(GONE);
					return;
				}

				// Each entry inflates its own row with a null parent, so the row is attached only
				// by the addView call below, in list order.
				for (int index = 0; index < beans.size(); index++) {
					View view = inflater.inflate(getResources().getIdentifier("gowan_login_device_item", "layout", getContext().getPackageName()), null);
					TextView deviceName = (TextView) view.findViewById(getResources().getIdentifier("gowan_hint_device", "id", getContext().getPackageName()));
					TextView time = (TextView) view.findViewById(getResources().getIdentifier("gowan_hint_time", "id", getContext().getPackageName()));
					ImageView deviceIcon = (ImageView) view.findViewById(getResources().getIdentifier("gowan_icon", "id", getContext().getPackageName()));
					deviceName.setText(beans.get(index).deviceName);
					time.setText(beans.get(index).time);
					deviceIcon.setImageDrawable(isIphone(beans.get(index).deviceName) ? iphoneIcon : androidIcon);
					parentLayout.addView(view);
				}
			}
		});

	}

	/**
	 * Holds one listed device: the name shown in the row, also used to pick its icon, and the time
	 * text shown beside it.
	 */
	public class DeviceInfo {
		public String deviceName;
		public String time;
	}

	/**
	 * The check is case-sensitive for the two spellings given, so "IPHONE" returns false.
	 */
	public final boolean isIphone(String device) {
		return device.contains("iphone") || device.contains("iPhone");
	}
}
