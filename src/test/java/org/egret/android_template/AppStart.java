package org.egret.android_template;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.crypto.AesCipher;
import app.executor.TaskRunner;
import app.sdk.config.SdkConstants;
import app.stub.StubServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app under Robolectric against the stand-in server (stubs/server) and prints
 * each screen (view ids and texts, shown dialogs, toasts). Not matched by surefire's default
 * includes; run it with {@code mvn -q test -Dtest=AppStart}, optionally with
 * {@code -Dlaunch.click=id1,id2,...} to click views by id name in order ({@code id=text} types
 * text into a field instead).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private StubServer server;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final List<Intent> intents = new ArrayList<>();
    private int toasts;

    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result r = new JUnitCore().run(AppStart.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTestHeader() + ": " + f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        File cdn = Files.createTempDirectory("qq3-cdn").toFile();
        write(cdn, "filelist.json", "{\"js/main.min.js\":\"2\",\"resource/default.res.json\":\"2\"}");
        write(cdn, "js/main.min.js", "console.log('qq3');\n");
        write(cdn, "resource/default.res.json", "{\"groups\":[],\"resources\":[]}\n");
        write(cdn, "android_new.html", "<html><body><script src=\"js/main.min.js\"></script></body></html>\n");
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", new File(cdn, "share.png"));
        server = new StubServer(cdn).start();
        try {
            server.addProduct("qq3_gem_60", "com.glealdgames.qq3.gem60", "0.99");
            // The app's servers point here before the SDK's init (MainActivity.onCreate).
            String base = server.baseUrl();
            SdkConstants.keyOne = new AesCipher().encryptPacked(base);
            SdkConstants.keyThree = new AesCipher().encryptPacked(base);
            SdkConstants.keyFour = new AesCipher().encryptPacked(base);
            Constant.CDN_URL = server.cdnUrl();
            System.out.println("=== stand-in server " + base + ", CDN " + server.cdnUrl());

            Application app = RuntimeEnvironment.getApplication();
            open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
            dump();
            // the splash hands over after its delay
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            follow();

            for (String step : System.getProperty("launch.click", "").split(",")) {
                if (step.isBlank()) continue;
                String[] kv = step.trim().split("=", 2);
                View v = find(kv[0]);
                if (v == null) throw new IllegalStateException("no view @id/" + kv[0] + " on the screen");
                if (kv.length == 2) {
                    System.out.println(">>> type @id/" + kv[0] + " \"" + kv[1] + "\"");
                    ((TextView) v).setText(kv[1]);
                    continue;
                }
                System.out.println(">>> click @id/" + kv[0]);
                v.performClick();
                follow();
            }
        } finally {
            server.stop();
        }
    }

    private static void write(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
    }

    /** Waits for TaskRunner workers and the server to be quiet while the main looper runs on. */
    private void settle() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        ThreadPoolExecutor pool = (ThreadPoolExecutor) TaskRunner.getInstance().executor;
        long lastBusy = System.currentTimeMillis();
        long end = lastBusy + 60_000;
        int quietMs = 0;
        int seen = -1;
        while (System.currentTimeMillis() < end) {
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || server.requestCount() != seen;
            seen = server.requestCount();
            main.idleFor(Duration.ofMillis(100));
            if (busy) {
                lastBusy = System.currentTimeMillis();
                quietMs = 0;
            } else {
                quietMs += 100;
            }
            if (quietMs >= 2500 && System.currentTimeMillis() - lastBusy >= 1000) return;
            Thread.sleep(20);
        }
    }

    /** Settles, then follows started and finished activities; prints each screen it leaves or stops on. */
    private void follow() throws InterruptedException {
        while (true) {
            settle();
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            ShadowActivity.IntentForResult next = shadowOf(top.get()).getNextStartedActivityForResult();
            if (next != null) {
                open(next.intent, next.requestCode);
            } else if (top.get().isFinishing() && stack.size() > 1) {
                int code = requestCodes.remove(stack.size() - 1);
                Intent started = intents.remove(stack.size() - 1);
                ShadowActivity finished = shadowOf(top.get());
                top.pause().stop().destroy();
                stack.remove(stack.size() - 1);
                ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                if (code >= 0) shadowOf(below.get()).receiveResult(started, finished.getResultCode(), finished.getResultIntent());
                below.resume().windowFocusChanged(true);
            } else {
                dump();
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> cls;
        try {
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : info != null && info.activityInfo.packageName.equals(app.getPackageName()) ? info.activityInfo.name : null;
            cls = name == null ? null : (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            cls = null;
        }
        if (cls == null) {
            System.out.println("=== started outside the app: " + intent);
            return;
        }
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            if (top.get().isFinishing()) {
                top.pause().stop().destroy();
                stack.remove(stack.size() - 1);
                requestCodes.remove(requestCodes.size() - 1);
                intents.remove(intents.size() - 1);
            } else {
                dump();
                top.windowFocusChanged(false).pause();
            }
        }
        stack.add(Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true));
        requestCodes.add(requestCode);
        intents.add(intent);
    }

    /** The view with this id name on the top dialog that has it, else on the top activity. */
    private View find(String idName) {
        Activity a = stack.get(stack.size() - 1).get();
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        if (id == 0) return null;
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View v = live(dialogs.get(i)) ? dialogs.get(i).getWindow().getDecorView().findViewById(id) : null;
            if (v != null) return v;
        }
        return a.findViewById(id);
    }

    /** Showing, and not left behind by a destroyed activity. */
    private static boolean live(Dialog d) {
        Context c = d.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return d.isShowing() && !(c instanceof Activity && ((Activity) c).isDestroyed());
    }

    private void dump() {
        Activity a = stack.get(stack.size() - 1).get();
        System.out.println("=== screen: " + a.getClass().getName());
        dumpView(a.getWindow().getDecorView(), 1);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (live(d)) {
                System.out.println("=== dialog " + d.getClass().getName());
                dumpView(d.getWindow().getDecorView(), 1);
            }
        }
        if (ShadowToast.shownToastCount() != toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("=== toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
    }

    private static void dumpView(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) return;
        boolean shown = !(v instanceof ViewGroup) || v.getId() != View.NO_ID;
        if (shown) {
            StringBuilder sb = new StringBuilder("  ".repeat(depth)).append(v.getClass().getSimpleName());
            if (v.getId() != View.NO_ID) {
                try {
                    Resources res = v.getResources();
                    sb.append(" @id/").append(res.getResourceEntryName(v.getId()));
                } catch (Resources.NotFoundException e) {
                    sb.append(" #").append(Integer.toHexString(v.getId()));
                }
            }
            if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
            if (v.hasOnClickListeners()) sb.append(" [click]");
            System.out.println(sb);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dumpView(g.getChildAt(i), shown ? depth + 1 : depth);
            }
        }
    }
}
