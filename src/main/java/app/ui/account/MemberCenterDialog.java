/*
 * Drives the member-center screen held in the inherited rootView and its email-binding flow. From
 * the main menu one of three lazily inflated stubs opens: email entry, code entry or the
 * bound-email display. showStep rewires the back button for each step, while the caller's
 * clickListener handles the other taps, told apart by tag. A confirmed code is sent through
 * UserApi on TaskRunner; on success loadUserInfo refreshes the shared UserCenterActivity.user,
 * whose email decides which stub refreshEmail opens next time.
 */
package app.ui.account;

import app.util.ResourceUtils;
import app.util.LogUtils;
import app.executor.TaskRunner;
import app.model.UserInfo;
import app.sdk.api.ApiClient;
import app.sdk.api.UserApi;
import app.sdk.callback.JsonCallback;
import app.sdk.callback.ResultCallback;
import app.util.DialogUtils;
import app.util.ToastUtils;
import app.util.ViewUtils;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybenia.overseas.sdk.AldApplication;
import com.cybenia.overseas.sdk.view.activity.UserCenterActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberCenterDialog extends VerifyDialogBase {
	
	public TextView titleView;
	public LinearLayout mainLayout;
	/**
	 * Each stub is inflated on first show; after that only its visibility is toggled.
	 */
	public ViewStub boundStub;
	public ViewStub unbind1Stub;
	public ViewStub unbind2Stub;
	/**
	 * Null until showBindEmailInput runs; showVerifyCodeInput, submitEmailBinding and sendBindCode
	 * read it, so they depend on the email step having been shown first.
	 */
	public EditText emailEdit;
	public EditText codeEdit;
	public TextView sendCodeButton;
	/**
	 * The caller's listener, which tells this dialog's controls apart by their view tags.
	 */
	public View.OnClickListener clickListener;
	public ImageButton backButton;
	public Activity activity;

	public MemberCenterDialog(Activity activity, View.OnClickListener clickListener) {
		super(activity, "ald_center_member");
		this.activity = activity;
		this.clickListener = clickListener;
		// The superclass constructor has already inflated rootView, which every lookup in
		// bindViews needs.
		bindViews(activity, clickListener);
	}

	public final void bindViews(Activity activity, View.OnClickListener clickListener) {
		backButton = (ImageButton) rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_center_member_back", "id"));
		titleView = (TextView) rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_center_member_title_tv", "id"));
		mainLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_center_member_main_layout", "id"));
		RelativeLayout adultLayout = (RelativeLayout) rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_center_member_personal_layout", "id"));
		RelativeLayout emailLayout = (RelativeLayout) rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_center_member_email_layout", "id"));

		mainLayout.setVisibility(View.VISIBLE);
		titleView.setText(AldApplication.getAppContext().getResources().getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_vip_center", "string")));
		
		// Must come after backButton is found, since it sets that button's tag and listener.
		showStep(0);

		// The tag lets the shared listener recognise this row.
		adultLayout.setTag(4);
		adultLayout.setOnClickListener(clickListener);

		unbind1Stub = (ViewStub) rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_center_member_email_unbind_1", "id"));
		unbind2Stub = (ViewStub) rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_center_member_email_unbind_2", "id"));
		boundStub = (ViewStub) rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_center_member_email_albind", "id"));

		emailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainLayout.setVisibility(View.GONE);
				titleView.setText(AldApplication.getAppContext().getResources().getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_binding_email", "string")));

				refreshEmail(activity);
			}
		});
	}

	// 根据当前步骤设置返回按钮的行为
	public final void showStep(int step) {
		switch (step) {
			case 0:
				backButton.setTag(0);
				backButton.setOnClickListener(this.clickListener);
				break;
			// Back from the code step returns to the email-entry stub and switches to step 2, so
			// the next back press goes to the main menu.
			case 1:
				backButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						unbind1Stub.setVisibility(View.VISIBLE);
						unbind2Stub.setVisibility(View.GONE);
						mainLayout.setVisibility(View.GONE);
						boundStub.setVisibility(View.GONE);
						showStep(2);
						titleView.setText(AldApplication.getAppContext().getResources().getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_binding_email", "string")));
					}
				});
				break;
			// Back from email entry or the bound view restores the main menu and hands the button
			// back to the external listener through step 0; any other step value leaves the button
			// unchanged.
			case 2:
				backButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mainLayout.setVisibility(View.VISIBLE);
						boundStub.setVisibility(View.GONE);
						unbind2Stub.setVisibility(View.GONE);
						unbind1Stub.setVisibility(View.GONE);
						showStep(0);
						titleView.setText(AldApplication.getAppContext().getResources().getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_vip_center", "string")));
					}
				});
				break;
		}
	}

	public final void refreshEmail(Activity activity) {
		// TextUtils.isEmpty treats null as empty, so a user without an email goes to the entry
		// stub.
		if (TextUtils.isEmpty(UserCenterActivity.user.email)) {
			showBindEmailInput();
		} else {
			showBoundEmail();
		}
	}

	public final void showBindEmailInput() {
		// A stub keeps a parent until it is inflated; inflate swaps it for its layout, and later
		// setVisibility calls on the stub apply to that inflated view.
		if (unbind1Stub.getParent() != null) {
			unbind1Stub.inflate();
		} else {
			unbind1Stub.setVisibility(View.VISIBLE);
		}
		showStep(2);

		// These lookups only find views once the stub above has been inflated.
		emailEdit = (EditText) rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_center_member_email_edt", "id"));
		Button confirmButton = (Button) rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_center_member_1_confirm", "id"));

		ViewUtils.resetView(confirmButton);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a non-empty value containing "@" passes, e.g. "a@b" goes on while "ab"
				// shows the format-error toast.
				if (TextUtils.isEmpty(emailEdit.getText().toString()) || !emailEdit.getText().toString().contains("@")) {
					ToastUtils.show(activity, activity.getResources().getString(ResourceUtils.getResourceId(activity.getApplicationContext(), "ald_format_error", "string")));
					return;
				}
				// The code stub is built before this one is hidden, while emailEdit still holds
				// the typed address it copies.
				showVerifyCodeInput();
				unbind1Stub.setVisibility(View.GONE);
			}
		});
	}

	public final void showVerifyCodeInput() {
		if (unbind2Stub.getParent() != null) {
			unbind2Stub.inflate();
		} else {
			unbind2Stub.setVisibility(View.VISIBLE);
		}
		showStep(1);

		TextView currentEmail = (TextView) rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_center_member_email_tv", "id"));
		currentEmail.setText(emailEdit.getText().toString());

		Button submitBindButton = (Button) rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_center_member_verity_confirm_btn", "id"));
		sendCodeButton = (TextView) rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_center_member_email_send_btn", "id"));
		sendCodeButton.setOnClickListener(clickListener);
		// The send-code tap goes to the shared listener with this tag; sendCodeButton is kept so
		// sendBindCode can run its countdown on it.
		sendCodeButton.setTag(12);

		codeEdit = (EditText) rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_center_member_code_edt", "id"));
		ViewUtils.resetView(submitBindButton);
		submitBindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(codeEdit.getText().toString())) {
					ToastUtils.show(activity, AldApplication.getAppContext().getResources().getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_phone_code_cant_empty", "string")));
					return;
				}
				// onFailed does nothing because submitEmailBinding has already toasted the server
				// message.
				submitEmailBinding(activity, new ResultCallback() {
					@Override
					public void onSuccess(String res) {
						showBoundEmail();
						unbind2Stub.setVisibility(View.GONE);
					}

					@Override
					public void onFailed(String res) {

					}
				});
			}
		});
	}

	public final void showBoundEmail() {
		if (boundStub.getParent() != null) {
			boundStub.inflate();
		} else {
			boundStub.setVisibility(View.VISIBLE);
		}
		// Step 2 so back returns to the main menu.
		showStep(2);

		TextView boundEmailTextView = (TextView) rootView.findViewById(ResourceUtils.getResourceId(activity, "ald_center_member_email_allbind_email_tv", "id"));
		boundEmailTextView.setText(UserCenterActivity.user.email);
		// The just-typed address overrides the stored email, since user.email is only updated when
		// loadUserInfo's response arrives.
		if (emailEdit != null && !TextUtils.isEmpty(emailEdit.getText().toString())) {
			boundEmailTextView.setText(emailEdit.getText().toString());
		}
	}

	public void submitEmailBinding(final Activity activity, final ResultCallback callback) {
		final Dialog dialog = DialogUtils.showLoadingDialog(activity,
				AldApplication.getAppContext().getResources().getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_binding_email", "string")), false);
		// The request runs on TaskRunner and reads both edit fields from inside that task.
		TaskRunner.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				UserApi.getInstance(activity).bindMail(emailEdit.getText().toString(), codeEdit.getText().toString(), new JsonCallback() {
					@Override
					public void onFinish(String result) {
						dialog.dismiss();
						// An empty result shows a network-error toast and neither callback fires;
						// a JSONException likewise fires neither.
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject json = new JSONObject(result);
								final int code = json.optInt("code");
								ToastUtils.show(activity, json.optString("msg"));
								// Code 0 means success; the server msg is toasted in both cases,
								// and on success user info is reloaded before the caller's
								// onSuccess.
								if (code != 0) {
									callback.onFailed(result);
								} else {
									loadUserInfo(activity);
									callback.onSuccess(result);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							ToastUtils.show(activity, AldApplication.getAppContext().getResources().getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_network_error_try", "string")));
						}
					}
				});
			}
		});
	}

	public final void loadUserInfo(final Activity activity) {
		UserApi.getInstance(activity).getUserInfo(new JsonCallback() {
			@Override
			public void onFinish(String result) {
				try {
					// The response is decrypted by ApiClient before parsing; optString yields ""
					// for missing keys, so an absent email clears user.email and refreshEmail then
					// offers the entry stub again.
					String decryptedResponse = ApiClient.getInstance(activity).decryptResponse(result);
					LogUtils.logObject("更新个人信息：" + decryptedResponse);
					JSONObject json = new JSONObject(decryptedResponse);
					// Writes into the shared static user, so every screen reading
					// UserCenterActivity.user sees the change.
					UserInfo user = UserCenterActivity.user;
					user.realName = json.optString("real_name");
					user.sex = json.optString("sex");
					user.phone = json.optString("phone");
					user.birthday = json.optString("birthday");
					user.email = json.optString("email");
				} catch (JSONException e) {
					LogUtils.logObject("获取的个人信息失败：");
					e.printStackTrace();
				}
			}
		});
	}

	public void sendBindCode(final Activity activity) {
		final Dialog dialog = DialogUtils.showLoadingDialog(activity, "", false);
		// Asks for a code for the typed email with purpose "bind_mail"; code 0 passes the response
		// to doOnSendSuccess, which starts the countdown on sendCodeButton, so showVerifyCodeInput
		// must have run first.
		ApiClient.getInstance(activity).sendEmailCode(emailEdit.getText().toString(), "bind_mail", new JsonCallback() {
			@Override
			public void onFinish(String result) {
				dialog.dismiss();
				// An empty result only closes the loading dialog.
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						int code = json.optInt("code");
						ToastUtils.show(activity, json.optString("msg"));
						if (code == 0) doOnSendSuccess(activity, result, sendCodeButton);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
