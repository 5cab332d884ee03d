package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import app.dialog.TipsDialog;

/**
 * 功能：用于SDK的弹窗处理
 */
public class DialogUtils {
	/**
	 * 显示一个用于通知的消息弹窗
	 *
	 * @param activity
	 * @param title        标题
	 * @param message      消息
	 * @param actionString 确认按钮文字
	 * @param cancelString 取消按钮文字
	 * @return 返回可操作的弹窗
	 */
	public static TipsDialog showMessageDialog(Activity activity, String title, String message, String actionString, String cancelString) {
		// The dialog cannot be closed with Back but does close on an outside tap.
		return showConfiguredDialog(activity, false, true, title, message, actionString, cancelString);
	}

	/**
	 * 显示一个弹窗
	 *
	 * @param activity            上下文活动
	 * @param isCancelable        能否被返回键关闭
	 * @param cancelOnTouchOutSide 能否被点击其余区域关闭
	 * @param title               标题
	 * @param message             消息
	 * @param actionString        主要操作文本
	 * @param cancelString        取消操作文本
	 * @return 返回可操作的弹窗
	 */
	public static TipsDialog showConfiguredDialog(Activity activity, boolean isCancelable, boolean cancelOnTouchOutSide, String title, String message, String actionString, String cancelString) {
		// When there is no live activity, this returns an unconfigured dialog that is never shown,
		// so callers always get a non-null result.
		if (activity == null || activity.isFinishing()) {
			return new TipsDialog(activity, isCancelable, cancelOnTouchOutSide);
		}
		TipsDialog dialog = new TipsDialog(activity, isCancelable, cancelOnTouchOutSide);
		dialog.setTitleText(title);
		dialog.setContentHtml(message);
		dialog.setActionText(actionString);
		dialog.setCancelText(cancelString);
		dialog.show();
		return dialog;
	}

	/**
	 * text and cancelable are unused, since the shared LoadingDialog sets its own cancel
	 * behaviour. context matters only when no instance exists yet.
	 */
	public static Dialog showLoadingDialog(Context context, String text, boolean cancelable) {
		Dialog dialog = LoadingDialog.getInstance(context);
		dialog.show();
		return dialog;
	}
}
