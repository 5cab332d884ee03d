/*
 * Shows a draggable floating ball in an application-panel window attached to the host activity,
 * which fades and then docks against a screen edge when left idle. Touch events drive it: a press
 * shows the touch icon, a drag moves the window and shows a top bar whose icon turns yellow while
 * the ball is over it, and a release over that bar removes the window. Any other release snaps the
 * ball to the nearer edge and either expands a docked ball or opens the user center. Timer tasks
 * post messages 1 (fade) and 2 (dock) to uiHandler, so view changes run on the handler's thread.
 * The docked, expanded and onRightEdge flags are shared by the touch code, the handler and
 * refreshBallState. The constructor adds the view hidden, showBall makes it visible, and release
 * removes it and stops the timer.
 */
package com.cybenia.overseas.sdk.view.ui.floatview;

import app.util.ResourceUtils;
import app.util.LogUtils;
import app.device.DeviceInfo;
import app.floatview.FloatViewHolder;
import app.activation.ActivationStore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cybenia.overseas.sdk.view.activity.UserCenterActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A FrameLayout placed directly in a window through WindowManager that is its own touch listener
 * for the ball icon, so drags move the whole window rather than a child view.
 */
@SuppressLint("NewApi")
public class FlyingBallView extends FrameLayout implements View.OnTouchListener {
    public Bitmap iconDefault;
    public Bitmap iconDefaultHalf;
    public Bitmap iconTouch;
    public Bitmap iconHideLeft;
    public Bitmap iconHideRight;
    public Bitmap dotRed;
    public Bitmap dotRedTrans;
    public float touchDownX;
    public float touchDownY;
    public int screenWidth;
    public int screenHeight;
    public int topBarHeight;
    /**
     * The size fields are static and rewritten by every constructor, so all instances share the
     * last computed pixel sizes.
     */
    public static int iconWidth;
    public static int iconHeight;
    public static int hideWidth;
    public static int hideHeight;
    public static int dotWidth;
    public static int dotHeight;
    /**
     * True when the ball sits on the right edge; it chooses the handle bitmap, the red dot side,
     * the inner gravity and where rotation puts x.
     */
    public boolean onRightEdge = false;
    /**
     * expanded and docked are set together through setState: showBall and the dock message give
     * docked-only, and a tap on a docked ball gives expanded-only.
     */
    public boolean expanded = false;
    public boolean docked = false;
    /**
     * Set once a move passes the 10 px slop, so the following ACTION_UP counts as a drag, not a
     * tap.
     */
    public boolean dragged = false;
    /**
     * While true, scheduleHideTimers returns at once; the account popup's dismiss listener and
     * dismissAccountPopup clear it.
     */
    public boolean menuShowing;
    public WindowManager.LayoutParams layoutParams;
    public WindowManager windowManager;
    public ImageView ballIcon;
    public ImageView redDot;
    public ImageView closeIcon;

    public PopupWindow accountWindow;
    public PopupWindow menuWindow;
    public FloatViewHolder userPanel;
    public Activity activity;
    public FrameLayout iconFrame;
    public FloatContainer innerLayout;
    public FloatContainer rootLayout;
    public TimerTask fadeTask;
    public TimerTask dockTask;
    public Timer timer;
    /**
     * Receives the timer messages, because TimerTask.run executes on the Timer's background thread
     * and cannot touch views; message 1 fades, message 2 docks, and both do nothing unless the
     * ball is expanded.
     */
    public Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            // 闲时本窗体透明化
            if (msg.what == 1) {
                // Fade: shows the half icon and the transparent dot, and sets window alpha to 1.0
                // instead of the 0.7 that refreshBallState uses.
                if (expanded) {
                    redDot.setImageBitmap(dotRedTrans);
                    ballIcon.setImageBitmap(iconDefaultHalf);
                    layoutParams.alpha = 1.0f;
                    try {
                        // Errors are swallowed, for example when the view is no longer attached to
                        // the window.
                        windowManager.updateViewLayout(FlyingBallView.this, layoutParams);
                    } catch (Exception e) {
                    }
                }
            } else if (msg.what == 2) {
                if (expanded) {
                    // Dock: the state becomes docked and not expanded, so refreshBallState draws
                    // the narrow edge handle; later repeats of either task then find expanded
                    // false and do nothing.
                    setState(true, false);
                    try {
                        refreshBallState();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Order matters: the sizes must be set before loadIcons and buildViews, and initLayoutParams
     * must run before buildViews (updateGravity reads onRightEdge) and before addView.
     */
    public FlyingBallView(Activity context, Boolean whichWindow) {
        super(context);
        this.activity = context;
        // One sixteenth of the screen height, for example 1920 / 16 = 120 px; it is both the
        // delete bar's height and the drop threshold in onTouch.
        topBarHeight = getScreenHeight() / 16;
        iconWidth = dpToPx(activity, 50);
        iconHeight = dpToPx(activity, 50);
        hideWidth = dpToPx(activity, 25);
        hideHeight = dpToPx(activity, 50);
        dotWidth = dpToPx(activity, 8);
        dotHeight = dpToPx(activity, 8);

        loadIcons(activity);

        DeviceInfo.isEnvironmentUnsafe(context);
        initLayoutParams();
        buildViews();
        this.addView(rootLayout);
        windowManager = activity.getWindowManager();
        // The view is attached here, but buildViews left it GONE, so nothing shows until showBall.
        windowManager.addView(this, layoutParams);
        timer = new Timer();
    }

    /**
     * Swaps the close icon in the top bar: BLACK gives the black drawable and any other colour the
     * yellow one; closeIcon exists only after createMenuLayout has run.
     */
    private void setPopupWindowBackground(int selectedColor) {
        int resId;
        if (android.graphics.Color.BLACK == selectedColor) {
            resId = ResourceUtils.getResourceId(activity, "ald_delete_black", "drawable");
        } else
            resId = ResourceUtils.getResourceId(activity, "ald_delete_yellow", "drawable");
        closeIcon.setImageResource(resId);

    }

    private int getScreenWidth() {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    private int getScreenHeight() {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Rounds to the nearest pixel, for example density 2.75 and 50 dp gives 137.5 + 0.5 = 138 px.
     */
    public final int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Builds rootLayout > innerLayout > iconFrame > (ballIcon, redDot); the redDot sits in the
     * same FrameLayout as the icon so it can overlay a corner.
     */
    public final void buildViews() {
        if (rootLayout == null) {
            rootLayout = new FloatContainer(activity);
            rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (innerLayout == null) {
            innerLayout = new FloatContainer(activity);
            innerLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    iconWidth, iconHeight));
        }

        if (iconFrame == null) {
            iconFrame = new FrameLayout(activity);
            iconFrame.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        if (ballIcon == null) {
            ballIcon = new ImageView(activity);
            ballIcon.setLayoutParams(new FrameLayout.LayoutParams(
                    iconWidth, iconHeight));
            ballIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            ballIcon.setClickable(true);
            // Only ballIcon receives touches, so the window moves only when the icon itself is
            // dragged.
            ballIcon.setOnTouchListener(this);
        }
        iconFrame.addView(ballIcon);

        if (redDot == null) {
            redDot = new ImageView(activity);
            layoutDotRight();
            // The dot is visible if either stored flag is true and stays invisible otherwise;
            // later code only swaps its bitmap and position.
            if (ActivationStore.getBoolean(activity, "tweet_show")
                    || ActivationStore.getBoolean(activity, "package_show"))
                redDot.setVisibility(VISIBLE);
            else redDot.setVisibility(INVISIBLE);
            redDot.setScaleType(ImageView.ScaleType.FIT_XY);
            redDot.setClickable(false);
        }
        iconFrame.addView(redDot);

        // Builds the account popup once; nothing in this class shows it.
        initAccountPopup();

        updateGravity();
        innerLayout.addView(iconFrame);
        rootLayout.addView(innerLayout);

        // Hides the whole float view, not just the ball, until showBall.
        setVisibility(GONE);
    }

    /**
     * action 1 closes the top bar and action 0 opens it if it is not already open; sc is not read.
     * The null check keeps repeated ACTION_MOVE calls from stacking windows, and below KitKat no
     * bar is shown.
     */
    public final void updateMenuWindow(int action, int sc) {
        if (action == 1 && menuWindow != null) {
            menuWindow.dismiss();
            menuWindow = null;
        }
        if (action == 0 && menuWindow == null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                return;
            showMenuWindow();
        }

    }

    /**
     * Starts docked (handle shape), so scheduleHideTimers only clears old tasks here, because it
     * schedules only when expanded.
     */
    public void showBall(Activity activity) {
        this.setVisibility(View.VISIBLE);
        this.setState(true, false);
        refreshBallState();
        scheduleHideTimers();
    }

    /**
     * Only hides the view and stops pending tasks; the window stays attached for a later showBall.
     */
    public void hideBall() {
        this.setVisibility(View.GONE);
        cancelTimers();
    }

    /**
     * Resource ids are looked up by name through context, while decoding uses the activity's
     * resources.
     */
    public final void loadIcons(Context context) {
        final String drawable = "drawable";
        iconDefault = BitmapFactory.decodeResource(activity.getResources(),
                ResourceUtils.getResourceId(context, "gowan_float_view_icon_default", drawable));
        iconDefaultHalf = BitmapFactory.decodeResource(activity.getResources(),
                ResourceUtils.getResourceId(context, "gowan_float_view_icon_default_half", drawable));
        iconTouch = BitmapFactory.decodeResource(activity.getResources(),
                ResourceUtils.getResourceId(context, "gowan_float_view_icon_touch", drawable));
        iconHideLeft = BitmapFactory.decodeResource(activity.getResources(),
                ResourceUtils.getResourceId(context, "gowan_float_view_icon_hide_left", drawable));
        iconHideRight = BitmapFactory.decodeResource(activity.getResources(),
                ResourceUtils.getResourceId(context, "gowan_float_view_icon_hide_right", drawable));
        dotRed = BitmapFactory.decodeResource(activity.getResources(),
                ResourceUtils.getResourceId(context, "gowan_dot_red", drawable));
        dotRedTrans = BitmapFactory.decodeResource(activity.getResources(),
                ResourceUtils.getResourceId(context, "gowan_dot_red_trans", drawable));
    }


    public final void setState(boolean isDocked, boolean isExpanded) {
        docked = isDocked;
        expanded = isExpanded;
    }

    /**
     * TYPE_APPLICATION_PANEL puts the window over the activity's own window, and
     * FLAG_NOT_FOCUSABLE lets key input keep going to the activity. TOP|LEFT gravity makes x and y
     * offsets from the top-left corner, which the snap logic in onTouch depends on.
     */
    public final void initLayoutParams() {

        int flag = activity.getWindow().getAttributes().flags;

        windowManager = activity.getWindowManager();

        DisplayMetrics outMetrics = new DisplayMetrics();

        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Runs after screenWidth and screenHeight have already been copied, so the stored
            // sizes come from getMetrics.
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);
        }
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = 0;
        // Starts a third of the way down, for example 1920 / 3 = 640 px.
        layoutParams.y = screenHeight / 3;
        onRightEdge = true;

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Detaches the window, cancels both tasks and then ends the Timer thread; timer is null
     * afterwards.
     */
    public void release() {
        removeFromWindow();
        cancelTimers();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Closes the account popup, then posts message 2 so an expanded ball docks at once instead of
     * waiting 10 s, and drops any pending fade and dock tasks.
     */
    public void dismissAccountPopup() {
        if (accountWindow != null && accountWindow.isShowing()) {
            accountWindow.dismiss();
            menuShowing = false;
        }
        Message msg = uiHandler.obtainMessage();
        msg.what = 2;
        uiHandler.sendMessage(msg);
        cancelTimers();
    }

    /**
     * Inflates the user panel through FloatViewHolder and looks up its child views by resource
     * name in the host package.
     */
    public final void initAccountPopup() {
        userPanel = new FloatViewHolder(activity);
        final TextView accountTv = (TextView) userPanel.floatView.findViewById
                (getResources().getIdentifier("gowan_float_usernametv", "id", activity
                        .getPackageName()));
        final TextView uidTv = (TextView) userPanel.floatView.findViewById
                (getResources().getIdentifier("gowan_float_userid", "id", activity
                        .getPackageName()));
        final LinearLayout accountLayout = (LinearLayout) userPanel.floatView.findViewById
                (getResources().getIdentifier("gowan_float_account_parent", "id", activity
                        .getPackageName()));
        final LinearLayout switchAccountLayout = (LinearLayout) userPanel.floatView.findViewById
                (getResources().getIdentifier("gowan_float_switch_parent", "id", activity
                        .getPackageName()));
        final LinearLayout serviceLayout = (LinearLayout) userPanel.floatView.findViewById
                (getResources().getIdentifier("gowan_float_service_parent", "id", activity
                        .getPackageName()));
        accountWindow = new PopupWindow(userPanel.floatView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Gives the focusable, outside-touchable popup a background so taps outside it dismiss it.
        accountWindow.setBackgroundDrawable(new ColorDrawable());
        accountWindow.setOutsideTouchable(true);
        accountWindow.setFocusable(true);
        accountWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // When the popup closes, the fade and dock countdown starts again.
                menuShowing = false;
                scheduleHideTimers();
            }

        });
    }

    /**
     * Builds a new full-width bar each time and shows it at the top of the activity's decor view;
     * it acts as the drop target for deleting the ball.
     */
    public final void showMenuWindow() {
        LogUtils.logObject("initPopupWindow");

        FrameLayout menuLayout = createMenuLayout();
        menuWindow = new PopupWindow(activity);
        menuWindow.setContentView(menuLayout);
        menuWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        menuWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        menuWindow.setBackgroundDrawable(new BitmapDrawable());
        menuWindow.setOutsideTouchable(false);
        menuWindow.setFocusable(true);
        menuWindow.showAtLocation(activity.getWindow().getDecorView().getRootView(),
                Gravity.TOP, 0, 0);

    }

    /**
     * 根据悬浮球当前的状态（收缩或展开，位于左侧还是右侧）刷新其外观
     */
    public final void refreshBallState() {
        // Docked: the handle image points away from the edge and the dot moves to the inner side,
        // at 25 × 50 dp. Expanded: full 50 dp icon with the dot opposite the edge. Neither:
        // returns before the alpha and window update.
        ViewGroup.LayoutParams params = ballIcon.getLayoutParams();
        if (docked) {
            redDot.setImageBitmap(dotRedTrans);
            if (onRightEdge) {
                ballIcon.setImageBitmap(iconHideRight);
                layoutHandleLeft();
            } else {
                ballIcon.setImageBitmap(iconHideLeft);
                layoutHandleRight();
            }
            params.height = hideHeight;
            params.width = hideWidth;
            ballIcon.setLayoutParams(params);
        } else {
            if (!expanded) {
                return;
            }
            redDot.setImageBitmap(dotRed);
            if (onRightEdge) {
                layoutDotLeft();
            } else {
                layoutDotRight();
            }
            params.width = iconWidth;
            params.height = iconHeight;
            ballIcon.setLayoutParams(params);
            ballIcon.setImageBitmap(iconDefault);
        }
        // Both drawn states use 0.7 alpha; the fade message later sets 1.0.
        layoutParams.alpha = 0.7f;
        windowManager.updateViewLayout(FlyingBallView.this, layoutParams);
    }

    /**
     * LayoutParams here is FrameLayout.LayoutParams, because the class extends FrameLayout; the
     * dot is 3 dp from the top of the icon.
     */
    public final void layoutDotLeft() {
        LayoutParams layoutParams = new LayoutParams(dotWidth, dotHeight);
        layoutParams.gravity = Gravity.LEFT;
        layoutParams.topMargin = dpToPx(activity, 3);
        layoutParams.rightMargin = dpToPx(activity, 2);
        redDot.setLayoutParams(layoutParams);
    }

    public final void layoutDotRight() {
        LayoutParams layoutParams = new LayoutParams(dotWidth, dotHeight);
        layoutParams.gravity = Gravity.RIGHT;
        layoutParams.topMargin = dpToPx(activity, 3);
        layoutParams.rightMargin = dpToPx(activity, 2);
        redDot.setLayoutParams(layoutParams);
    }

    /**
     * The handle variants place the dot 10 dp down, to fit the narrower handle image.
     */
    public final void layoutHandleLeft() {
        LayoutParams layoutParams = new LayoutParams(dotWidth, dotHeight);
        layoutParams.gravity = Gravity.LEFT;
        layoutParams.topMargin = dpToPx(activity, 10);
        redDot.setLayoutParams(layoutParams);
    }

    public final void layoutHandleRight() {
        LayoutParams layoutParams = new LayoutParams(dotWidth, dotHeight);
        layoutParams.gravity = Gravity.RIGHT;
        layoutParams.topMargin = dpToPx(activity, 10);
        redDot.setLayoutParams(layoutParams);
    }

    /**
     * Aligns iconFrame to the edge inside innerLayout, so the narrow handle touches the screen
     * edge rather than floating 25 dp from it.
     */
    public final void updateGravity() {
        if (onRightEdge) {
            innerLayout.setGravity(Gravity.RIGHT);
        } else {
            innerLayout.setGravity(Gravity.LEFT);
        }
    }

    /**
     * removeViewImmediate throws if the view is not attached, for example after a drop on the
     * delete bar already removed it; that error is printed and ignored.
     */
    public final void removeFromWindow() {
        try {
            windowManager.removeViewImmediate(FlyingBallView.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels both earlier tasks first, because a TimerTask cannot be scheduled twice. When
     * expanded, it fades after 5 s and docks after 10 s, both repeating every 3 s; the repeats are
     * no-ops once the ball is docked.
     */
    public final void scheduleHideTimers() {

        if (menuShowing) return;
        if (fadeTask != null) {
            try {
                fadeTask.cancel();
                fadeTask = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (dockTask != null) {
            try {
                dockTask.cancel();
                dockTask = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        fadeTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = uiHandler.obtainMessage();
                msg.what = 1;
                uiHandler.sendMessage(msg);
            }
        };
        dockTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = uiHandler.obtainMessage();
                msg.what = 2;
                uiHandler.sendMessage(msg);
            }
        };
        if (expanded) {
            timer.schedule(fadeTask, 5 * 1000, 3 * 1000);
            timer.schedule(dockTask, 10 * 1000, 3 * 1000);
        }
    }

    /**
     * After rotation, a right-edge ball is moved to the new screenWidth so it stays on the right;
     * a left-edge ball and y keep their old values.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        int oldX = layoutParams.x;
        int oldY = layoutParams.y;

        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:

                if (!onRightEdge) {
                    layoutParams.x = oldX;
                } else {
                    layoutParams.x = screenWidth;
                }
                layoutParams.y = oldY;

                break;
            // The portrait case falls into default, which only breaks, so it ends the same way as
            // landscape.
            case Configuration.ORIENTATION_PORTRAIT:

                if (!onRightEdge) {
                    layoutParams.x = oldX;
                } else {
                    layoutParams.x = screenWidth;
                }
                layoutParams.y = oldY;

            default:
                break;
        }
        // Skips the window update while hidden and applies the new position on the next update.
        if (getVisibility() != View.GONE) {
            windowManager.updateViewLayout(FlyingBallView.this,
                    layoutParams);
        }
    }

    /**
     * Stops the fade and dock countdown on every event. It always returns false, so the clickable
     * ImageView's own handling still takes the stream and MOVE and UP events keep arriving.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        cancelTimers();
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The press point inside the icon, kept as the grab offset for moves and the
                // reference for the slop check.
                touchDownX = event.getX();
                touchDownY = event.getY();
                this.dragged = false;

                redDot.setImageBitmap(dotRed);
                if (onRightEdge) {
                    layoutDotLeft();
                } else {
                    layoutDotRight();
                }
                ViewGroup.LayoutParams params = ballIcon.getLayoutParams();
                params.width = iconWidth;
                params.height = iconHeight;
                ballIcon.setImageBitmap(iconTouch);
                layoutParams.alpha = 0.7f;
                windowManager.updateViewLayout(FlyingBallView.this, layoutParams);
                break;
            case MotionEvent.ACTION_MOVE:
                // Only an expanded ball can be dragged; a docked handle ignores moves and expands
                // on release.
                if (expanded) {
                    updateMenuWindow(0, android.graphics.Color.BLACK);
                    LogUtils.logObject("MotionEvent.ACTION_MOVE event.getRawY()=" + event.getRawY()
                            + " topFrameLayoutHeight=" + topBarHeight);
                    // The bar turns yellow when the icon is over it, for example with bar 120,
                    // icon 138 and rawY 250: 250 - 138 = 112 ≤ 120.
                    if (event.getRawY() - v.getHeight() <= topBarHeight) {
                        setPopupWindowBackground(android.graphics.Color.YELLOW);
                    } else {
                        setPopupWindowBackground(android.graphics.Color.BLACK);
                    }
                    float moveX = event.getX();
                    float moveY = event.getY();
                    // A 10 px slop separates a tap from a drag.
                    if (Math.abs(touchDownX - moveX) > 10
                            || Math.abs(touchDownY - moveY) > 10) {
                        this.dragged = true;
                        // Keeps the grab point under the finger, for example rawX 500 and
                        // touchDownX 40 gives x = 460.
                        layoutParams.x = Math.round(rawX) - Math.round(touchDownX);
                        layoutParams.y = Math.round(rawY) - Math.round(touchDownY);
                        windowManager.updateViewLayout(FlyingBallView.this, layoutParams);
                        if (this.accountWindow != null && this.accountWindow.isShowing()) {
                            this.accountWindow.dismiss();
                        }
                        return false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // The top bar closes on every release, whether or not there was a drag.
                updateMenuWindow(1, android.graphics.Color.BLACK);
                // Released over the top delete bar: remove the ball
                if (event.getRawY() - v.getHeight() <= topBarHeight) {
                    // The removal happens directly; the timers were already cancelled at the top
                    // of onTouch.
                    windowManager.removeView(this);
                    return false;
                }

                // Snaps to the nearer edge, for example width 1080 and x 600 ≥ 540 gives x = 1080
                // on the right; x 300 gives 0 on the left.
                int mScreenWidth = screenWidth;
                if (layoutParams.x >= mScreenWidth / 2) {
                    layoutParams.x = mScreenWidth;
                    onRightEdge = true;
                } else if (layoutParams.x < mScreenWidth / 2) {
                    layoutParams.x = 0;
                    onRightEdge = false;
                }
                windowManager.updateViewLayout(FlyingBallView.this, layoutParams);
                // The state is captured before setState, so a tap on a docked ball only expands
                // it, a tap on an expanded ball opens the user center, and a tap on a ball in
                // neither state does nothing.
                boolean old_expanded = expanded;
                if (!this.dragged) {
                    if (docked) {
                        setState(false, true);
                    } else if (old_expanded) {
                        Intent intent = new Intent(activity, UserCenterActivity.class);
                        activity.startActivity(intent);
                    }
                }
                // Applies the new edge side to the layout before redrawing, then restarts the
                // countdown only while expanded.
                updateGravity();
                refreshBallState();
                if (expanded) {
                    scheduleHideTimers();
                }

                touchDownY = 0;
                touchDownX = 0;
        }
        return false;
    }

    /**
     * Cancels only the tasks; the Timer stays alive for reuse by scheduleHideTimers.
     */
    public final void cancelTimers() {
        if (fadeTask != null) {
            fadeTask.cancel();
            fadeTask = null;
        }
        if (dockTask != null) {
            dockTask.cancel();
            dockTask = null;
        }
    }

    /**
     * A plain LinearLayout subclass, used for both wrapper layers so updateGravity can call
     * setGravity.
     */
    public class FloatContainer extends LinearLayout {

        public FloatContainer(Context context) {
            super(context);
        }

    }

    /**
     * The bar is screenWidth - topBarHeight wide and topBarHeight tall, for example 1080 - 120 =
     * 960 × 120 px, centred at the top. closeIcon is reassigned on every call, so
     * setPopupWindowBackground always changes the newest bar.
     */
    public final FrameLayout createMenuLayout() {
        ViewGroup.LayoutParams params;
        //1. add close icon
        closeIcon = new ImageView(activity);
        closeIcon.setPadding(0, 10, 0, 10);
        closeIcon.setImageResource(ResourceUtils.getResourceId(activity, "ald_delete_black", "drawable"));

        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.setBackgroundResource(ResourceUtils.getResourceId(activity, "ald_rectangle_shape", "drawable"));
        frameLayout.setAlpha(0.7f);
        params = new LayoutParams(getScreenWidth() - topBarHeight, topBarHeight);
        ((LayoutParams) params).gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        frameLayout.setLayoutParams(params);

        frameLayout.addView(closeIcon);

        return frameLayout;
    }

}
