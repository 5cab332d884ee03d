package app.ui.account;

import app.executor.TaskRunner;
import app.model.UserInfo;
import app.sdk.api.ApiClient;
import app.sdk.api.UserApi;
import app.sdk.callback.JsonCallback;
import app.sdk.callback.ResultCallback;
import app.util.DialogUtils;
import app.util.Logger;
import app.util.ResourceUtil2;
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
	public ViewStub boundStub;
	public ViewStub unbind1Stub;
	public ViewStub unbind2Stub;
	public EditText emailEdit;
	public EditText codeEdit;
	public TextView sendCodeButton;
	public View.OnClickListener clickListener;
	public ImageButton backButton;
	public Activity activity;

	public MemberCenterDialog(Activity activity, View.OnClickListener clickListener) {
		super(activity, "ald_center_member");
		this.activity = activity;
		this.clickListener = clickListener;
		bindViews(activity, clickListener);
	}

	public final void bindViews(Activity activity, View.OnClickListener clickListener) {
		backButton = (ImageButton) rootView.findViewById(ResourceUtil2.getId(activity, "id", "ald_center_member_back"));
		titleView = (TextView) rootView.findViewById(ResourceUtil2.getId(activity, "id", "ald_center_member_title_tv"));
		mainLayout = (LinearLayout) rootView.findViewById(ResourceUtil2.getId(activity, "id", "ald_center_member_main_layout"));
		RelativeLayout adultLayout = (RelativeLayout) rootView.findViewById(ResourceUtil2.getId(activity, "id", "ald_center_member_personal_layout"));
		RelativeLayout emailLayout = (RelativeLayout) rootView.findViewById(ResourceUtil2.getId(activity, "id", "ald_center_member_email_layout"));

		mainLayout.setVisibility(View.VISIBLE);
		titleView.setText(AldApplication.getAppContext().getResources().getString(ResourceUtil2.getId(AldApplication.getAppContext(), "string", "ald_vip_center")));
		
		showStep(0);

		adultLayout.setTag(4);
		adultLayout.setOnClickListener(clickListener);

		unbind1Stub = (ViewStub) rootView.findViewById(ResourceUtil2.getId(activity, "id", "ald_center_member_email_unbind_1"));
		unbind2Stub = (ViewStub) rootView.findViewById(ResourceUtil2.getId(activity, "id", "ald_center_member_email_unbind_2"));
		boundStub = (ViewStub) rootView.findViewById(ResourceUtil2.getId(activity, "id", "ald_center_member_email_albind"));

		emailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainLayout.setVisibility(View.GONE);
				titleView.setText(AldApplication.getAppContext().getResources().getString(ResourceUtil2.getId(AldApplication.getAppContext(), "string", "ald_binding_email")));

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
			case 1:
				backButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						unbind1Stub.setVisibility(View.VISIBLE);
						unbind2Stub.setVisibility(View.GONE);
						mainLayout.setVisibility(View.GONE);
						boundStub.setVisibility(View.GONE);
						showStep(2);
						titleView.setText(AldApplication.getAppContext().getResources().getString(ResourceUtil2.getId(AldApplication.getAppContext(), "string", "ald_binding_email")));
					}
				});
				break;
			case 2:
				backButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mainLayout.setVisibility(View.VISIBLE);
						boundStub.setVisibility(View.GONE);
						unbind2Stub.setVisibility(View.GONE);
						unbind1Stub.setVisibility(View.GONE);
						showStep(0);
						titleView.setText(AldApplication.getAppContext().getResources().getString(ResourceUtil2.getId(AldApplication.getAppContext(), "string", "ald_vip_center")));
					}
				});
				break;
		}
	}

	public final void refreshEmail(Activity activity) {
		if (TextUtils.isEmpty(UserCenterActivity.user.email)) {
			showBindEmailInput();
		} else {
			showBoundEmail();
		}
	}

	public final void showBindEmailInput() {
		if (unbind1Stub.getParent() != null) {
			unbind1Stub.inflate();
		} else {
			unbind1Stub.setVisibility(View.VISIBLE);
		}
		showStep(2);

		emailEdit = (EditText) rootView.findViewById(ResourceUtil2.getId(activity, "id", "ald_center_member_email_edt"));
		Button confirmButton = (Button) rootView.findViewById(ResourceUtil2.getId(activity, "id", "ald_center_member_1_confirm"));

		ViewUtils.resetView(confirmButton);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(emailEdit.getText().toString()) || !emailEdit.getText().toString().contains("@")) {
					ToastUtils.show(activity, activity.getResources().getString(ResourceUtil2.getId(activity.getApplicationContext(), "string", "ald_format_error")));
					return;
				}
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

		TextView currentEmail = (TextView) rootView.findViewById(ResourceUtil2.getId(activity, "id", "ald_center_member_email_tv"));
		currentEmail.setText(emailEdit.getText().toString());

		Button submitBindButton = (Button) rootView.findViewById(ResourceUtil2.getId(activity, "id", "ald_center_member_verity_confirm_btn"));
		sendCodeButton = (TextView) rootView.findViewById(ResourceUtil2.getId(activity, "id", "ald_center_member_email_send_btn"));
		sendCodeButton.setOnClickListener(clickListener);
		sendCodeButton.setTag(12);

		codeEdit = (EditText) rootView.findViewById(ResourceUtil2.getId(activity, "id", "ald_center_member_code_edt"));
		ViewUtils.resetView(submitBindButton);
		submitBindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(codeEdit.getText().toString())) {
					ToastUtils.show(activity, AldApplication.getAppContext().getResources().getString(ResourceUtil2.getId(AldApplication.getAppContext(), "string", "ald_phone_code_cant_empty")));
					return;
				}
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
		showStep(2);

		TextView boundEmailTextView = (TextView) rootView.findViewById(ResourceUtil2.getId(activity, "id", "ald_center_member_email_allbind_email_tv"));
		boundEmailTextView.setText(UserCenterActivity.user.email);
		if (emailEdit != null && !TextUtils.isEmpty(emailEdit.getText().toString())) {
			boundEmailTextView.setText(emailEdit.getText().toString());
		}
	}

	public void submitEmailBinding(final Activity activity, final ResultCallback callback) {
		final Dialog dialog = DialogUtils.showLoadingDialog(activity,
				AldApplication.getAppContext().getResources().getString(ResourceUtil2.getId(AldApplication.getAppContext(), "string", "ald_binding_email")), false);
		TaskRunner.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				UserApi.getInstance(activity).bindMail(emailEdit.getText().toString(), codeEdit.getText().toString(), new JsonCallback() {
					@Override
					public void onFinish(String result) {
						dialog.dismiss();
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject json = new JSONObject(result);
								final int code = json.optInt("code");
								ToastUtils.show(activity, json.optString("msg"));
								if (code != 0) {
									ToastUtils.show(activity, json.optString("msg"));
									callback.onFailed(result);
								} else {
									loadUserInfo(activity);
									callback.onSuccess(result);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							ToastUtils.show(activity, AldApplication.getAppContext().getResources().getString(ResourceUtil2.getId(AldApplication.getAppContext(), "string", "ald_network_error_try")));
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
					String decryptedResponse = ApiClient.getInstance(activity).decryptResponse(result);
					Logger.log((Object) ("更新个人信息：" + decryptedResponse));
					JSONObject json = new JSONObject(decryptedResponse);
					UserInfo user = UserCenterActivity.user;
					user.realName = json.optString("real_name");
					user.sex = json.optString("sex");
					user.phone = json.optString("phone");
					user.birthday = json.optString("birthday");
					user.email = json.optString("email");
				} catch (JSONException e) {
					Logger.log((Object) "获取的个人信息失败：");
					e.printStackTrace();
				}
			}
		});
	}

	public void sendBindCode(final Activity activity) {
		final Dialog dialog = DialogUtils.showLoadingDialog(activity, "", false);
		ApiClient.getInstance(activity).sendEmailCode(emailEdit.getText().toString(), "bind_mail", new JsonCallback() {
			@Override
			public void onFinish(String result) {
				dialog.dismiss();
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
