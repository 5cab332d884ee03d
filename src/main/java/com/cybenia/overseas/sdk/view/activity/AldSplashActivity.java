/*
 * Shows a full-screen logo splash and then hands off to the game's main activity, finishing itself
 * so the splash leaves the back stack. onCreate prepares the window and content view,
 * onWindowFocusChanged posts the delayed launch on the shared handler, and onDestroy clears and
 * drops that handler. launcherActivity first tries an implicit intent whose action is the package
 * name, and otherwise starts the class named in the manifest meta-data "ALD_GAME_MAIN_ACTIVITY". A
 * nested video splash plays a raw resource and reports the end of playback through a
 * ResultCallback; its callback then starts the same launch.
 */
package com.cybenia.overseas.sdk.view.activity;

import app.util.ResourceUtils;
import app.util.LogUtils;
import app.sdk.callback.ResultCallback;
import app.device.AppMetaData;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.util.List;

public class AldSplashActivity extends Activity {

    /**
     * Delay in milliseconds from the last window focus change to the launch; 1500 means the game
     * starts 1.5 s after the latest focus event.
     */
    public int showTime = 1500;
    /**
     * Created in onCreate and set to null in onDestroy; it holds the pending delayed launch so
     * that it can be cancelled.
     */
    public Handler handle;
    /**
     * Content view chosen in onCreate; onWindowFocusChanged checks its type to decide whether to
     * arm the launch timer.
     */
    public View view;

    /**
     * Builds a white, full-screen LinearLayout with 50 px side padding around the drawable looked
     * up by the name "ald_vt_logo".
     */
    private View initSplashImageView() {
        LinearLayout layout = new LinearLayout(this);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(50, 0, 50, 0);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ImageView image = new ImageView(this);
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        image.setImageResource(ResourceUtils.getResourceId(this, "ald_vt_logo", "drawable"));
        layout.addView(image);
        return layout;
    }

    /**
     * Both callback branches log and then launch the game, so the video route continues whether it
     * reports success or failure.
     */
    private View initSplashVideoView() {
        SplashVideoView splashVideoView = new SplashVideoView(this);
        splashVideoView.showSplashView(this, new ResultCallback() {
            @Override
            public void onSuccess(String msg) {
                LogUtils.logObject("splashVideoView onSuccess msg=" + msg);
                launcherActivity();
            }

            @Override
            public void onFailed(String msg) {
                LogUtils.logObject("splashVideoView onFailed msg=" + msg);
                launcherActivity();
            }
        });
        return splashVideoView;
    }

    /**
     * If any activity answers an intent whose action is the package name, that implicit intent is
     * used; otherwise an explicit intent targets the meta-data class inside this package.
     */
    private void launcherActivity() {
        LogUtils.logObject("SplashView launcherActivity");
        String pkg = getApplication().getPackageName();
        Intent intent;
        if (isIntentExisting(this, pkg)) {
            intent = new Intent(pkg);
        } else {
            intent = new Intent();
            String className = AppMetaData.getMetaData(this, "ALD_GAME_MAIN_ACTIVITY");
            intent.setClassName(getPackageName(), className);
        }
        startActivity(intent);
        // Finishing right after startActivity keeps Back in the game from returning to the splash.
        finish();
    }

    /**
     * On API 12 to 18 the value is written to the decor view; on 19 and later, hide-navigation
     * plus immersive flags go into the window attributes so the navigation bar stays hidden.
     */
    public void hideBottomUIMenu() {
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
            window.setAttributes(params);
        }
    }

    /**
     * Returns true when at least one activity resolves the action with MATCH_DEFAULT_ONLY, meaning
     * it accepts launches in the DEFAULT category.
     */
    public boolean isIntentExisting(Context context, String action) {
        final PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(action);
        List<ResolveInfo> infos = pm.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return infos.size() > 0;
    }

    /**
     * RelativeLayout that centers an 800×800 px video with a same-size near-white overlay stacked
     * on top of it.
     */
    public static class SplashVideoView extends RelativeLayout {
        /**
         * Carries the short delay between the end of playback and the success callback.
         */
        public Handler mVideoViewHandler = new Handler();
        public int backgroundColor;
        public View whiteView;

        public SplashVideoView(Context context) {
            super(context);
        }

        /**
         * whiteView is added after the video so that it draws above it; it starts GONE and is
         * shown at completion to cover the last frame.
         */
        public void showSplashView(final Activity mActivity, ResultCallback callBack) {
            backgroundColor = Color.parseColor("#FEFEFE");
            whiteView = new View(mActivity);
            whiteView.setBackgroundColor(backgroundColor);
            whiteView.setVisibility(View.GONE);
            VideoView splashVideo = initVideoView(mActivity, callBack);
            final LayoutParams params = new LayoutParams(800, 800);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            setBackgroundColor(backgroundColor);
            addView(splashVideo, params);
            addView(whiteView, params);
        }

        public VideoView initVideoView(final Activity mActivity, final ResultCallback callBack) {
            final VideoView mVideoView = new VideoView(mActivity);
            mVideoView.setVideoURI(Uri.parse("android.resource://" + mActivity.getPackageName() + "/"
                    + ResourceUtils.getResourceId(mActivity, "ald_sp", "raw")));
            mVideoView.seekTo(2);
            mVideoView.setFocusable(true);
            mVideoView.setZOrderOnTop(true);
            mVideoView.requestFocus();
            mVideoView.setBackgroundColor(Color.WHITE);

            // Playback starts only once the player has prepared; the info listener returns true,
            // which marks each info event as handled.
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mVideoView.start();
                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                            return true;
                        }
                    });
                }
            });
            // Returning true tells VideoView that the error is handled, so it shows no error
            // dialog of its own; the error is only logged here.
            mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    LogUtils.logObject("splashVideoView what=" + what + "extra=" + extra);
                    return true;
                }
            });
            // The video background and the overlay switch to the same color to hide the last
            // frame, and success is reported 100 ms later.
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mVideoView.setBackgroundColor(backgroundColor);
                    whiteView.setVisibility(View.VISIBLE);
                    mVideoViewHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess("");
                        }

                    }, 100);
                }
            });
            return mVideoView;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window flags are set before super.onCreate and setContentView so they already hold
        // when the view is attached; on API 28 and later, content may also extend into short-edge
        // display cutouts.
        hideBottomUIMenu();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        super.onCreate(savedInstanceState);
        // The Handler is created on the main thread, so the delayed launch runs on the UI thread.
        handle = new Handler();
        view = initSplashImageView();
        setContentView(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handle == null) {
            return;
        }
        // Dropping pending callbacks keeps a destroyed splash from starting the game later; the
        // null check makes a repeated cleanup return early.
        handle.removeCallbacksAndMessages(null);
        handle = null;
        LogUtils.logObject("AldSplashActivity onDestroy");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the logo splash uses this timer; the video view starts the launch through its
        // callback. Each call, whether focus was gained or lost, replaces the pending launch.
        if (view instanceof LinearLayout) {
            handle.removeCallbacksAndMessages(null);
            // For example, focus gained at t=0 schedules the launch for 1500 ms; a focus loss at
            // 1000 ms pushes it back to 2500 ms.
            handle.postDelayed(() -> {
                LogUtils.logObject("AldSplashActivity onWindowFocusChanged()");
                launcherActivity();
            }, showTime);
        }
    }

}
