package app.ui.account;

import app.sdk.core.SdkManager;
import app.util.ResourceUtil2;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class UserCenterDialog extends VerifyDialogBase {

	public UserCenterDialog(Activity activity, View.OnClickListener l) {
		super(activity, "ald_center");
		setupListeners(activity, l);
	}
	
	public final void setupListeners(Activity activity, View.OnClickListener l) {
		TextView accountName = (TextView) rootView.findViewById(ResourceUtil2.getId(activity, "id", "ald_center_content_account"));
		accountName.setText(String.valueOf(SdkManager.getInstance().loginInfo.sessionId));
		TextView copyButton = (TextView) rootView.findViewById(ResourceUtil2.getId(activity, "id", "ald_center_click_copy"));
		copyButton.setTag(26);
		copyButton.setOnClickListener(l);

		RelativeLayout layoutMember = (RelativeLayout) rootView.findViewById(ResourceUtil2.getId(activity, "id", "ald_center_member_layout"));
		RelativeLayout layoutCharge = (RelativeLayout) rootView.findViewById(ResourceUtil2.getId(activity, "id", "ald_center_charge_layout"));
		layoutCharge.setTag(3);
		layoutCharge.setOnClickListener(l);
		layoutCharge.setVisibility(View.VISIBLE);
		RelativeLayout layoutSwitch = (RelativeLayout) rootView.findViewById(ResourceUtil2.getId(activity, "id", "ald_center_switchaccount_layout"));
		layoutMember.setTag(2);
		layoutMember.setOnClickListener(l);
		layoutSwitch.setTag(1);
		layoutSwitch.setOnClickListener(l);

		ImageButton backButton = (ImageButton) rootView.findViewById(ResourceUtil2.getId(activity, "id", "ald_center_member_back"));
		backButton.setOnClickListener(l);
		backButton.setTag(100);
	}
	
}
