/*
 * Shows a borderless, undimmed dialog with an endlessly spinning icon, shared through a static
 * instance. getInstance reuses that instance, onCreate inflates the layout and builds the
 * animation using resource names, onStart starts the spin, and dismiss clears the instance so the
 * next getInstance builds a new dialog.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class LoadingDialog extends Dialog {
	public ImageView loadingIcon;
	public AnimationSet spinAnimation;
	/**
	 * This is the shared instance. getInstance keeps returning the dialog built with the first
	 * caller's context until dismiss clears it or that activity is destroyed.
	 */
	public static LoadingDialog instance;

	public LoadingDialog(Context context) {
		super(context);
		// Only an Activity context records an owner; for other contexts getOwnerActivity returns
		// null and the destroyed-activity check in getInstance does not apply.
		if (context instanceof Activity) setOwnerActivity((Activity) context);
	}

	public static LoadingDialog getInstance(Context context) {
		// && binds tighter than ||: rebuild when there is no instance, or when it has an owner
		// activity that is destroyed.
		if (instance == null || instance.getOwnerActivity() != null && instance.getOwnerActivity().isDestroyed()) {
			instance = new LoadingDialog(context);
		}
		return instance;
	}

	public static void setInstance(LoadingDialog instance) {
		LoadingDialog.instance = instance;
	}

	public final void createSpinAnimation() {
		spinAnimation = new AnimationSet(true);
		// One turn from 0 to 359 degrees about the view's centre (0.5 of its own width and
		// height), lasting 1000 ms and repeating forever; the linear interpolator keeps the speed
		// constant.
		final RotateAnimation animation = new RotateAnimation(0, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setStartOffset(0L);
		animation.setDuration(1000L);

		final LinearInterpolator linearInterpolator = new LinearInterpolator();
		spinAnimation.setInterpolator(linearInterpolator);
		spinAnimation.addAnimation(animation);
	}

	@Override
	public void dismiss() {
		// Back-key cancel also ends here, since Dialog.cancel dismisses the dialog, so the
		// instance is cleared then too.
		super.dismiss();
		//        TODO 置空指针，难以保证一定调用
		setInstance(null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestFeature must come before setContentView, or Android throws.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// 去掉dialog的背景框，否则进度条旁边一圈会有灰色的框，影响美感
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		Drawable d = new ColorDrawable(0x0000000);//如果dialog的背景边框不是透亮的，要加上这一句
		this.getWindow().setBackgroundDrawable(d);
		this.getWindow().setDimAmount(0); // 去掉遮罩

		// The layout is found by name; afterwards the back key cancels the dialog but a touch
		// outside it does not.
		setContentView(ResourceUtils.getResourceId(getContext(), "ald_new_loading", "layout"));
		//设置是否可取消，如应点击返回按钮关闭弹窗
		setCancelable(true);
		//设置点击空白区域取消
		setCanceledOnTouchOutside(false);
		// onStart dereferences loadingIcon and spinAnimation, so both must be set here, before the
		// dialog first starts.
		loadingIcon = findViewById(ResourceUtils.getResourceId(getContext(), "iv_ing", "id"));
		createSpinAnimation();
	}

	@Override
	public void onStart() {
		super.onStart();
		//开始动画
		loadingIcon.startAnimation(spinAnimation);
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
