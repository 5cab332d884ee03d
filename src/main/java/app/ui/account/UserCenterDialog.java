/*
 * Builds the user-center menu from the "ald_center" layout, showing the session id as the account
 * name. The copy, member, charge, switch-account and back controls are all wired to one caller
 * listener. Each control gets its own tag, which is how that listener tells the taps apart.
 */
package app.ui.account;

import app.util.ResourceUtils;
import app.sdk.core.SdkManager;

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
		TextView accountName = (TextView) rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_center_content_account", "id"));
		// String.valueOf renders the session id as text whatever its declared type.
		accountName.setText(String.valueOf(SdkManager.getInstance().session.sessionId));
		TextView copyButton = (TextView) rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_center_click_copy", "id"));
		copyButton.setTag(26);
		copyButton.setOnClickListener(l);

		RelativeLayout layoutMember = (RelativeLayout) rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_center_member_layout", "id"));
		RelativeLayout layoutCharge = (RelativeLayout) rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_center_charge_layout", "id"));
		layoutCharge.setTag(3);
		layoutCharge.setOnClickListener(l);
		// The charge row is made visible here, whatever its layout default.
		layoutCharge.setVisibility(View.VISIBLE);
		RelativeLayout layoutSwitch = (RelativeLayout) rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_center_switchaccount_layout", "id"));
		layoutMember.setTag(2);
		layoutMember.setOnClickListener(l);
		layoutSwitch.setTag(1);
		layoutSwitch.setOnClickListener(l);

		// The back button is looked up by the same id name the member dialog uses, here within
		// this layout.
		ImageButton backButton = (ImageButton) rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_center_member_back", "id"));
		backButton.setOnClickListener(l);
		backButton.setTag(100);
	}
	
}
