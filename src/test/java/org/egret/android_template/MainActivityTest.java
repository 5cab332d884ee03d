/*
 * Drives MainActivity through the harness and its server. Each test launches the app, logs in
 * through the login helper, then checks the update folder, the game page object from
 * EgretNativeAndroid.getLatest, the SDK singletons or what the server recorded. Files given to
 * app.write land in app.cdn, where the update downloads from. preloadDir names the local copy the
 * update writes. The helpers find the MainActivity in the stack, format stored role records, and
 * trap System.exit so the exit dialog can be tested without ending the JVM.
 */
package org.egret.android_template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.floatview.FloatBallManager;
import app.sdk.core.GameSdkImpl;
import app.sdk.core.SdkManager;

import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.cybenia.overseas.sdk.AldGameManger;
import com.cybenia.overseas.sdk.view.activity.LoginActivity;
import com.cybenia.overseas.sdk.view.ui.floatview.FlyingBallView;
import com.glealdgames.qq3.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The game app's own screen: the file update, the game page's calls, Back, logout and the lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private AppHarness app;

    @Before
    public void setUp() throws Exception {
        // A fresh harness and server per test; tearDown stops it even when an assertion fails.
        app = new AppHarness(false).serve();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void updatesChangedFilesThenOpensTheGamePage() throws Exception {
        // Lists version 2 for three names. The assertions below expect main.min.js and
        // default.res.json to be downloaded, but resource/config.json never to be written locally,
        // although the CDN holds it.
        app.write("filelist.json", "{\"js/main.min.js\":\"2\",\"resource/default.res.json\":\"2\",\"resource/config.json\":\"2\"}");
        app.write("resource/config.json", "{}");
        app.launch();
        // Taken from the MainActivity in the stack before login. Its drawable level is read once
        // the update has run.
        ImageView bar = main().findViewById(R.id.imageViewBar);
        MainActivity main = login("demo", "demo123");

        File dir = preloadDir();
        File js = new File(dir, "js/main.min.js");
        File res = new File(dir, "resource/default.res.json");
        assertEquals("console.log('qq3');\n", Files.readString(js.toPath()));
        assertTrue(res.isFile());
        assertFalse(new File(dir, "resource/config.json").exists());
        // The local filelist.json must equal the CDN's exactly. In the retry test it stays absent
        // while a download is failing.
        assertEquals(Files.readString(new File(app.cdn, "filelist.json").toPath()), Files.readString(new File(dir, "filelist.json").toPath()));
        // Drawable levels run 0 to 10000, so 10000 is the bar at 100% after every file.
        assertEquals(10000, bar.getDrawable().getLevel());
        String url = EgretNativeAndroid.getLatest().getUrl();
        // Passing url as the message shows the actual address in a failure report.
        assertTrue(url, url.startsWith(Constant.CDN_URL + "android_new.html?v=") && url.endsWith(Constant.PARAMETER));
        FrameLayout root = EgretNativeAndroid.getLatest().getRootFrameLayout();
        assertEquals(main.findViewById(android.R.id.content), root.getParent());
        // The load page sits on the Egret root as an image with a text above it. hideLoadPage in
        // thePageCallsReachTheSdk later empties this layout.
        assertTrue(root.getChildAt(0) instanceof ImageView && root.getChildAt(1) instanceof TextView);

        // a second start with the same list downloads nothing and opens the page
        js.setLastModified(1_000_000L);
        res.setLastModified(1_000_000L);
        app.relaunch(); // the saved account logs in by itself
        assertTrue(app.top() instanceof MainActivity);
        assertNotNull(EgretNativeAndroid.getLatest().getUrl());
        assertEquals(1_000_000L, js.lastModified());
        assertEquals(1_000_000L, res.lastModified());
    }

    @Test
    public void threeFailedDownloadsShowTheRetryButtonWhichResumes() throws Exception {
        // the list's order puts js/main.min.js first: it downloads, js/b.js is missing on the CDN
        app.write("filelist.json", "{\"js/main.min.js\":\"3\",\"js/b.js\":\"1\"}");
        app.launch();
        ImageView bar = main().findViewById(R.id.imageViewBar);
        login("demo", "demo123");

        assertEquals(View.VISIBLE, app.find("upd_btn").getVisibility());
        assertEquals("Lỗi cập nhật, thử lại...", ((TextView) app.find("updlable")).getText().toString());
        // One of two files is done, so the bar stops at 5000, half of the 10000 maximum.
        assertEquals(5000, bar.getDrawable().getLevel());
        assertNull(EgretNativeAndroid.getLatest().getUrl());
        File dir = preloadDir();
        // filelist.json is saved only once every listed file is in place, so after the failure it
        // is absent.
        assertFalse(new File(dir, "filelist.json").exists());

        app.write("js/b.js", "var b;\n");
        // Retry resumes. b.js now exists on the CDN, so the update completes, saves the list with
        // b.js and opens the page.
        app.click("upd_btn");
        assertNotNull(EgretNativeAndroid.getLatest().getUrl());
        assertEquals("var b;\n", Files.readString(new File(dir, "js/b.js").toPath()));
        assertTrue(Files.readString(new File(dir, "filelist.json").toPath()).contains("js/b.js"));
    }

    @Test
    public void aNameOutsideThePreloadFolderIsRefused() throws Exception {
        // "../x" would resolve outside the preload folder, and the update must refuse it.
        app.write("filelist.json", "{\"../x\":\"1\"}");
        app.launch();
        login("demo", "demo123");
        assertEquals(View.VISIBLE, app.find("upd_btn").getVisibility());

        // The server's request count before and after the retry proves that the refused name
        // caused no download at all.
        int requests = app.server.requestCount();
        app.click("upd_btn");
        assertEquals(requests, app.server.requestCount());
        assertEquals(View.VISIBLE, app.find("upd_btn").getVisibility());
        assertNull(EgretNativeAndroid.getLatest().getUrl());
    }

    @Test
    public void thePageCallsReachTheSdk() throws Exception {
        app.launch();
        MainActivity main = login("demo", "demo123");
        EgretNativeAndroid page = EgretNativeAndroid.getLatest();

        // callFromPage imitates the page calling a named native function. The app's reply is read
        // back as the last [name, argument] pair in getCalls.
        page.callFromPage("androidLogin", "");
        String[] call = page.getCalls().get(page.getCalls().size() - 1);
        assertEquals("loginSdkSuccess", call[0]);
        JSONObject user = new JSONObject(call[1]);
        String uid = app.server.account("demo").getString("user_id");
        assertEquals(uid, user.getString("userId"));
        // tokenid must equal the server's signature of the uid and of the timestamp the reply
        // carries, so the test recomputes it with the server's own sign.
        assertEquals(app.server.sign(uid, user.getString("timestamp")), user.getString("tokenid"));

        page.callFromPage("copyTo", "QQ3-GIFT");
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);
        assertEquals("QQ3-GIFT", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // One collect call must log the same value to Firebase Analytics and to AppsFlyer, keyed
        // by the event type: here tutorial_done = "3".
        page.callFromPage("collect", "{\"type\":\"tutorial_done\",\"value\":\"3\"}");
        FirebaseAnalytics.LoggedEvent fb = last(FirebaseAnalytics.getInstance(main).getLoggedEvents());
        assertEquals("3", fb.params.getString("tutorial_done"));
        assertEquals("3", last(AppsFlyerLib.getInstance().getLoggedEvents()).values.get("tutorial_done"));

        page.callFromPage("hideLoadPage", "");
        // hideLoadPage removes both the image and the text added during the update.
        assertEquals(0, page.getRootFrameLayout().getChildCount());

        // A template with two slots, role level then update type. The calls below fill it with (1,
        // createRole), (1, enterGame) and (2, levelUp).
        String role = "{\"roleid\":\"r7\",\"rolename\":\"Hero\",\"roleLevel\":\"%s\",\"server_id\":\"s1\",\"server_name\":\"S1\","
                + "\"hasgold\":\"50\",\"vip\":\"2\",\"updateRoleType\":\"%s\"}";
        page.callFromPage("uploadRole", String.format(role, "1", "createRole"));
        app.settle();
        JSONObject r = app.server.roles().get(0);
        assertEquals("add", r.getString("last_report"));
        // fields joins the stored columns in a fixed order, so this reads uid, server s1/S1, role
        // r7/Hero, level 1, vip_level 2 and balance 50. The page's vip becomes vip_level and
        // hasgold becomes balance.
        assertEquals(uid + " s1 S1 r7 Hero 1 2 50", fields(r));
        page.callFromPage("uploadRole", String.format(role, "1", "enterGame"));
        // After 1.9 s of main-looper time no role/login has been sent yet, so the enterGame report
        // waits longer than that. Only after the following settle does the record show logins = 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(app.server.calls("role/login").isEmpty());
        app.settle();
        assertEquals(1, app.server.roles().get(0).getInt("logins"));
        page.callFromPage("uploadRole", String.format(role, "2", "levelUp"));
        app.settle();
        // levelUp updates the same record rather than adding one: roles().get(0) now has level 2
        // and last_report "level".
        assertEquals("level", app.server.roles().get(0).getString("last_report"));
        assertEquals(uid + " s1 S1 r7 Hero 2 2 50", fields(app.server.roles().get(0)));

        // The billing stub only sells products a test adds. The pay call below is checked only as
        // far as the server's make_order request.
        BillingClient.addProduct("com.glealdgames.qq3.gem60", "0.99", "USD");
        // cp_order_id is itself JSON inside a string. The server must receive its orderId, cp-1,
        // as the order's cp_order_id.
        page.callFromPage("pay", "{\"cp_order_id\":\"{\\\"orderId\\\":\\\"cp-1\\\",\\\"callbackURL\\\":\\\"http://game/cb\\\"}\","
                + "\"pay_money\":\"99\",\"server_id\":\"s1\",\"server_name\":\"S1\",\"role_id\":\"r7\",\"role_name\":\"Hero\","
                + "\"role_level\":\"2\",\"product_name\":\"60 gems\",\"product_id\":\"qq3_gem_60\",\"ext\":\"x\"}");
        app.settle();
        assertEquals("cp-1", app.server.calls("pay/make_order").get(0).getString("cp_order_id"));
    }

    @Test
    public void backAsksBeforeExiting() throws Exception {
        app.launch();
        MainActivity main = login("demo", "demo123");
        // the game's callback, with its onExit answers noted
        GameSdkImpl impl = GameSdkImpl.getInstance();
        // The real callback is kept so the proxy can forward every call to it after noting
        // onExit's argument.
        AldGameManger.SDKCallback game = impl.sdkCallback;
        List<Object> exits = new ArrayList<>();
        impl.sdkCallback = (AldGameManger.SDKCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AldGameManger.SDKCallback.class}, (proxy, m, args) -> {
                    if (m.getName().equals("onExit")) exits.add(args[0]);
                    try {
                        // Rethrowing the cause keeps the callback's own exception instead of the
                        // reflection wrapper.
                        return m.invoke(game, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Cancel on the exit dialog makes no System.exit call, and the game hears onExit(false).
        assertNull(exitStatus(app.find("gowan_dialog_cancel")));
        assertEquals(List.of(false), exits);
        // The latest dialog is the exit dialog that cancel closed, and the activity stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(main.isFinishing());

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The second Back shows the dialog again, and its action button calls System.exit(0).
        // Because the trap throws out of System.exit, seeing onExit(true) recorded shows it ran
        // before the exit call.
        assertEquals(Integer.valueOf(0), exitStatus(app.find("gowan_dialog_action")));
        assertEquals(List.of(false, true), exits);
    }

    @Test
    public void logoutThenReLoginReachesTheGameAgain() throws Exception {
        app.launch();
        MainActivity main = login("demo", "demo123");
        AldGameManger sdk = AldGameManger.getInstance();
        FlyingBallView ball = FloatBallManager.getInstance().flyingBallView;
        assertEquals(View.VISIBLE, ball.getVisibility());

        sdk.logout(main);
        assertNull(SdkManager.getInstance().session);
        assertEquals(View.GONE, ball.getVisibility());

        sdk.reLogin(main);
        app.follow();
        assertTrue(app.top() instanceof LoginActivity);
        // addAccount returns the new account's id. It must become the SDK's uid and the userId the
        // page receives.
        String uid = String.valueOf(app.server.addAccount("other1", "other123"));
        // assertSame: the re-login lands back on the same MainActivity instance, not a new one.
        assertSame(main, login("other1", "other123"));
        assertEquals(uid, sdk.getUid());
        EgretNativeAndroid.getLatest().callFromPage("androidLogin", "");
        String[] call = EgretNativeAndroid.getLatest().getCalls().get(EgretNativeAndroid.getLatest().getCalls().size() - 1);
        assertEquals(uid, new JSONObject(call[1]).getString("userId"));
    }

    @Test
    public void lifecycleCallsReachTheSdk() throws Exception {
        app.launch();
        // Before login the SDK's uid is the empty string, not null.
        assertEquals("", AldGameManger.getInstance().getUid());
        MainActivity main = login("demo", "demo123");
        assertEquals(app.server.account("demo").getString("user_id"), AldGameManger.getInstance().getUid());

        // focus made the float ball on the game's window; resume shows it, pause hides it
        FlyingBallView ball = FloatBallManager.getInstance().flyingBallView;
        assertEquals(main, ball.activity);
        ActivityController<? extends Activity> c = app.topController();
        assertEquals(View.VISIBLE, ball.getVisibility());
        // Pause and resume go through the top controller, which after login holds MainActivity,
        // and they toggle the ball's visibility.
        c.pause();
        assertEquals(View.GONE, ball.getVisibility());
        c.resume();
        assertEquals(View.VISIBLE, ball.getVisibility());

        // a picked head portrait reaches the game's callback
        main.onActivityResult(143, Activity.RESULT_OK, new Intent().putExtra("ALD_Uri", Uri.parse("file:///sdcard/head.png")));
        assertEquals("/sdcard/head.png", ShadowLog.getLogsForTag("ald_game headPortrait").get(0).msg);

        // destroy releases the session and the ball
        c.pause().stop().destroy();
        assertEquals("", AldGameManger.getInstance().getUid());
        assertNull(FloatBallManager.getInstance().flyingBallView);
        assertFalse(ball.isAttachedToWindow());
    }

    private MainActivity login(String name, String password) throws Exception {
        // The login screen may first show a choice of ways to log in. The password button is
        // clicked only when present, so the helper also works when the form is already open, as
        // after reLogin.
        if (app.find("ald_login_account_pwd_login") != null) app.click("ald_login_account_pwd_login");
        app.type("ald_login_account_username", name);
        app.type("ald_login_account_password", password);
        app.click("ald_login_pwd_confirm");
        // The cast throws when login did not reach the game, so a failed login shows up as a
        // ClassCastException.
        return (MainActivity) app.top();
    }

    /** The CDN's folder under the preload path: "://" becomes "/", ":" becomes "#0A". */
    private static File preloadDir() throws Exception {
        return new File(Constant.PreloadPath + "http/127.0.0.1#0A" + new URL(Constant.CDN_URL).getPort() + "/cdn/");
    }

    private MainActivity main() {
        // Searches bottom first and returns the first MainActivity found.
        for (ActivityController<? extends Activity> c : app.stack) {
            if (c.get() instanceof MainActivity) return (MainActivity) c.get();
        }
        throw new IllegalStateException("no MainActivity");
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    private static String fields(JSONObject r) {
        StringBuilder sb = new StringBuilder();
        // This order fixes the string the role asserts compare. A missing key adds an empty field
        // through optString, leaving a double space.
        for (String f : new String[]{"user_id", "server_id", "server_name", "role_id", "role_name", "role_level", "vip_level", "balance"}) {
            sb.append(sb.length() == 0 ? "" : " ").append(r.optString(f));
        }
        return sb.toString();
    }

    /** Clicks the view; the status System.exit was called with (trapped there), or null. */
    @SuppressWarnings("removal")
    private static Integer exitStatus(View button) {
        // A one-element array, so the anonymous SecurityManager can store the status.
        Integer[] status = {null};
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Every other permission is allowed, so installing this manager doesn't disturb the
            // rest of the click's work.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int s) {
                status[0] = s;
                // Throwing keeps System.exit from ending the test JVM; the click unwinds with this
                // exception.
                throw new SecurityException("exit " + s);
            }
        });
        try {
            button.performClick();
        } catch (SecurityException e) {
            // the trapped exit
        } finally {
            // Restored in finally, so later code runs without the trap even if the click threw
            // something else.
            System.setSecurityManager(old);
        }
        return status[0];
    }
}
