/*
 * Drives the app inside Robolectric as a user would: serve() resets static state, writes a small
 * CDN folder, starts the StubServer and points SdkConstants and Constant.CDN_URL at it, and
 * launch() opens the launcher intent. The stack of ActivityControllers, with each start's request
 * code and intent kept at the same index, plays the system's back stack. open() pushes; follow()
 * pushes started activities, pops finished ones and delivers results. settle() decides when the
 * app is idle by watching the TaskRunner pool and the server's request count while the main looper
 * runs on. find(), click() and type() reach views by id name, looking in live dialogs before the
 * activity.
 */
package org.egret.android_template;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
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

import com.android.billingclient.api.BillingClient;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app from its launcher intent against the stand-in server (stubs/server), as the start
 * does: follows the activities it starts and finishes, clicks views by id name, and waits for the
 * TaskRunner workers whose replies land on the main looper. Used by AppStart and the tests.
 */
public class AppHarness {

    public StubServer server;
    /**
     * Temporary folder the server serves as the CDN; tests may add files here, such as share.png.
     */
    public File cdn;
    /**
     * Controllers in start order, the last being the top; indexes match requestCodes and intents.
     */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * -1 marks a start not made for result; follow() returns a result only for codes of 0 or more.
     */
    private final List<Integer> requestCodes = new ArrayList<>();
    private final List<Intent> intents = new ArrayList<>();
    private final boolean print;
    /**
     * Toast count at the last dump, so dump() prints each new toast once.
     */
    private int toasts;

    public AppHarness(boolean print) {
        this.print = print;
    }

    /** Starts the server with a small CDN folder and points the app at it; nothing is launched yet. */
    public AppHarness serve() throws Exception {
        // Statics are cleared first, so singletons left from a previous test cannot keep the old
        // server or state.
        resetStatics();
        // Clears products and unavailability that an earlier test gave BillingClient.
        BillingClient.reset();
        // frames only as the clock moves: the loading dialog's endless spin would keep idle() busy
        ShadowChoreographer.setPaused(true);
        cdn = Files.createTempDirectory("qq3-cdn").toFile();
        // filelist.json names the two files written below, each with version 2.
        write("filelist.json", "{\"js/main.min.js\":\"2\",\"resource/default.res.json\":\"2\"}");
        write("js/main.min.js", "console.log('qq3');\n");
        write("resource/default.res.json", "{\"groups\":[],\"resources\":[]}\n");
        write("android_new.html", "<html><body><script src=\"js/main.min.js\"></script></body></html>\n");
        server = new StubServer(cdn).start();
        // Every test gets qq3_gem_60 at 0.99 and the account demo with password demo123 without
        // adding them.
        server.addProduct("qq3_gem_60", "com.glealdgames.qq3.gem60", "0.99");
        server.addAccount("demo", "demo123");
        // The app's servers point here before the SDK's init (MainActivity.onCreate).
        String base = server.baseUrl();
        // The same base, encrypted with AesCipher.encryptPacked, goes into all three keys, so
        // every server the app addresses is this one.
        SdkConstants.keyOne = new AesCipher().encryptPacked(base);
        SdkConstants.keyThree = new AesCipher().encryptPacked(base);
        SdkConstants.keyFour = new AesCipher().encryptPacked(base);
        Constant.CDN_URL = server.cdnUrl();
        // the phones this game is for have the Play Store: SocialLoginManager makes a Google client only then
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        // the Application's start, wiped by resetStatics, runs again as in a new process
        RuntimeEnvironment.getApplication().onCreate();
        return this;
    }

    /** Launches the app's launcher intent and follows it through the splash to where it rests. */
    public AppHarness launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // -1: the launcher start is not made for result.
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        if (print) dump();
        // the splash hands over after its delay
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        follow();
        return this;
    }

    public void stop() {
        // Guarded because serve() may fail before the server exists.
        if (server != null) server.stop();
    }

    public void write(String name, String text) throws Exception {
        File f = new File(cdn, name);
        // Parent folders are made, so nested names like js/main.min.js work.
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
    }

    public Activity top() {
        // Throws an IndexOutOfBoundsException if nothing has been launched yet.
        return stack.get(stack.size() - 1).get();
    }

    public ActivityController<? extends Activity> topController() {
        return stack.get(stack.size() - 1);
    }

    public void click(String idName) throws InterruptedException {
        View v = find(idName);
        // A missing view fails at once with its id name instead of a NullPointerException.
        if (v == null) throw new IllegalStateException("no view @id/" + idName + " on the screen");
        if (print) System.out.println(">>> click @id/" + idName);
        v.performClick();
        // follow() after the click picks up any activity the click started or finished.
        follow();
    }

    public void type(String idName, String text) {
        // Sets the text directly: no key events, no settle and no follow.
        View v = find(idName);
        if (v == null) throw new IllegalStateException("no view @id/" + idName + " on the screen");
        if (print) System.out.println(">>> type @id/" + idName + " \"" + text + "\"");
        ((TextView) v).setText(text);
    }

    /** Waits for TaskRunner workers and the server to be quiet while the main looper runs on. */
    public void settle() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Runs in 100 ms looper steps for at most 60 s of real time; on timeout it returns without
        // failing.
        long lastBusy = System.currentTimeMillis();
        long end = lastBusy + 60_000;
        int quietMs = 0;
        int seen = -1;
        while (System.currentTimeMillis() < end) {
            // Busy if a worker is active or queued, or the server's request count moved; seen
            // starts at -1, so the first round is always busy.
            boolean busy = workersBusy() || server.requestCount() != seen;
            seen = server.requestCount();
            // The looper advances every round, busy or not, so replies that workers post run.
            main.idleFor(Duration.ofMillis(100));
            if (busy) {
                lastBusy = System.currentTimeMillis();
                quietMs = 0;
            } else {
                quietMs += 100;
            }
            // Both clocks must agree: 25 quiet rounds (2500 ms of looper time) and at least 1000
            // real ms since the last busy round.
            if (quietMs >= 2500 && System.currentTimeMillis() - lastBusy >= 1000) return; // real ms: MainActivity's update Timer waits 500
            // A short real sleep lets worker threads and the server make progress.
            Thread.sleep(10);
        }
    }

    private static boolean workersBusy() {
        // The cast assumes TaskRunner's executor is a ThreadPoolExecutor.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) TaskRunner.getInstance().executor;
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }

    /** Settles, then follows started and finished activities until the app rests. */
    public void follow() throws InterruptedException {
        while (true) {
            // Checked at the start of every round, so a screen pushed in the previous round ends
            // the loop before settle() runs.
            if (stopAt != null && stopAt.isInstance(top())) return; // the screen opened just now
            settle();
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            // The next start, for result or not; each start is returned only once.
            ShadowActivity.IntentForResult next = shadowOf(top.get()).getNextStartedActivityForResult();
            if (next != null) {
                open(next.intent, next.requestCode);
            } else if (top.get().isFinishing() && stack.size() > 1) {
                // The top's entries are removed before the stack shrinks, keeping the three lists
                // aligned.
                int code = requestCodes.remove(stack.size() - 1);
                Intent started = intents.remove(stack.size() - 1);
                ShadowActivity finished = shadowOf(top.get());
                // The finished activity is paused, stopped and destroyed before the one below
                // resumes.
                top.pause().stop().destroy();
                stack.remove(stack.size() - 1);
                ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                // A result is delivered only for starts made for result, with the intent that
                // started the finished activity and its result code and data.
                if (code >= 0) shadowOf(below.get()).receiveResult(started, finished.getResultCode(), finished.getResultIntent());
                // Focus goes back to the resumed screen.
                below.resume().windowFocusChanged(true);
            } else {
                // Nothing started and nothing finishing: the app rests.
                if (print) dump();
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> cls;
        try {
            // An explicit component wins; an implicit intent counts only if it resolves to an
            // activity of this package.
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : info != null && info.activityInfo.packageName.equals(app.getPackageName()) ? info.activityInfo.name : null;
            cls = name == null ? null : (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            cls = null;
        }
        // Unresolved intents and those of other packages are not opened, such as the Play Store
        // link.
        if (cls == null) {
            if (print) System.out.println("=== started outside the app: " + intent);
            return;
        }
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            // A top that is already finishing is destroyed and dropped from all three lists
            // without a result; otherwise it loses focus and pauses below the new screen.
            if (top.get().isFinishing()) {
                top.pause().stop().destroy();
                stack.remove(stack.size() - 1);
                requestCodes.remove(requestCodes.size() - 1);
                intents.remove(intents.size() - 1);
            } else {
                if (print) dump();
                top.windowFocusChanged(false).pause();
            }
        }
        // setup() takes the new activity through create, start, postCreate, resume and visible.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        // the loopback server answers what the screen's start asked before its first frame runs (up to 10 s)
        for (long end = System.currentTimeMillis() + 10_000; workersBusy() && System.currentTimeMillis() < end; ) Thread.sleep(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame attaches the window
        // Focus is given after the wait and the frame; the request code and intent are stored at
        // the new top's index.
        stack.add(c.windowFocusChanged(true));
        requestCodes.add(requestCode);
        intents.add(intent);
    }

    /** The view with this id name on the top live dialog that has it, else on the top activity. */
    public View find(String idName) {
        Activity a = top();
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        // An id name unknown to the resources gives 0, so null is returned before any lookup.
        if (id == 0) return null;
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Newest dialog first, so the topmost live dialog wins over older ones and over the
        // activity.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View v = live(dialogs.get(i)) ? dialogs.get(i).getWindow().getDecorView().findViewById(id) : null;
            if (v != null) return v;
        }
        return a.findViewById(id);
    }

    /** Showing, and not left behind by a destroyed activity. */
    public static boolean live(Dialog d) {
        // The loop below unwraps ContextWrappers down to the Activity behind the dialog, if there
        // is one.
        Context c = d.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        // A dialog still marked showing but owned by a destroyed activity does not count.
        return d.isShowing() && !(c instanceof Activity && ((Activity) c).isDestroyed());
    }

    public void dump() {
        Activity a = top();
        System.out.println("=== screen: " + a.getClass().getName());
        dumpView(a.getWindow().getDecorView(), 1);
        // Only live dialogs are printed, after the activity's own views.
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
        // ViewGroups without an id are not printed and their children keep the same depth;
        // invisible views and their subtrees are skipped.
        boolean shown = !(v instanceof ViewGroup) || v.getId() != View.NO_ID;
        if (shown) {
            StringBuilder sb = new StringBuilder("  ".repeat(depth)).append(v.getClass().getSimpleName());
            if (v.getId() != View.NO_ID) {
                try {
                    Resources res = v.getResources();
                    sb.append(" @id/").append(res.getResourceEntryName(v.getId()));
                } catch (Resources.NotFoundException e) {
                    // An id with no resource entry is printed in hex.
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

    /**
     * Robolectric keeps one class loader for the test classes, so the SDK's singletons and the
     * stand-ins' state would outlive a test: static references are cleared (but the new
     * Application's), and each final singleton gets the fields of a fresh instance.
     */
    private static void resetStatics() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String probe = "app/sdk/core/SdkManager.class";
        // The folder holding SdkManager.class is the root of the app's compiled classes; every
        // class under it is listed.
        String path = new File(ClassLoader.getSystemResource(probe).toURI()).getPath();
        List<String> names = new ArrayList<>();
        collect(new File(path.substring(0, path.length() - probe.length())), "", names);
        for (String name : names) {
            // Loaded without initialising, so listing runs no static initialisers.
            Class<?> c = Class.forName(name, false, AppHarness.class.getClassLoader());
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Primitive, String and synthetic statics keep their values; only object
                // references are touched.
                if (!Modifier.isStatic(m) || f.getType().isPrimitive() || f.getType() == String.class || f.isSynthetic()) continue;
                f.setAccessible(true);
                Object v = f.get(null);
                // The Application object is kept, because serve() and relaunch() run its onCreate
                // again.
                if (v == null || v == app) continue;
                // Non-final references become null; a final field named instance whose value is a
                // listed, non-enum class keeps its object, which is refilled.
                if (!Modifier.isFinal(m)) {
                    f.set(null, null);
                } else if (f.getName().equalsIgnoreCase("instance") && names.contains(v.getClass().getName()) && !v.getClass().isEnum()) {
                    refill(v);
                }
            }
        }
    }

    private static void refill(Object target) throws Exception {
        // Needs a no-argument constructor; without one, getDeclaredConstructor throws and serve()
        // fails.
        Constructor<?> ctor = target.getClass().getDeclaredConstructor();
        ctor.setAccessible(true);
        Object fresh = ctor.newInstance();
        // Walks up the superclasses, so inherited instance fields are copied too.
        for (Class<?> c = target.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                f.setAccessible(true);
                f.set(target, f.get(fresh));
                // After the copy, inner objects that fresh created are made to refer to target.
                repoint(f.get(target), fresh, target);
            }
        }
    }

    /** An inner-class value (e.g. a Handler subclass) copied from fresh gets target as its outer instance. */
    private static void repoint(Object value, Object fresh, Object target) throws Exception {
        if (value == null) return;
        for (Field o : value.getClass().getDeclaredFields()) {
            // Only synthetic fields named this$ hold an outer instance; all others are left alone.
            if (!o.isSynthetic() || !o.getName().startsWith("this$")) continue;
            o.setAccessible(true);
            // Only references to fresh change, so inner objects tied to other outers keep theirs.
            if (o.get(value) == fresh) o.set(value, target);
        }
    }

    private static void collect(File dir, String pkg, List<String> out) {
        File[] files = dir.listFiles();
        // listFiles gives null for a missing or unreadable folder, which ends this branch.
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                // Top-level android and androidx folders are skipped, so platform and library
                // classes are not reset.
                if (pkg.isEmpty() && (f.getName().equals("android") || f.getName().equals("androidx"))) continue;
                collect(f, pkg + f.getName() + ".", out);
            } else if (f.getName().endsWith(".class")) {
                // Six characters of .class are cut, so app/sdk/core/SdkManager.class becomes
                // app.sdk.core.SdkManager; nested classes keep their $ names, which Class.forName
                // accepts.
                out.add(pkg + f.getName().substring(0, f.getName().length() - 6));
            }
        }
    }

    /** Launches and logs in with a name and password from the login panel, as a user does: rests on the game page. */
    public AppHarness login(String name, String password) throws Exception {
        // Calls launch() first, so it belongs at the start of a test, before anything is launched.
        launch();
        passwordLogin(name, password);
        return this;
    }

    /** From the login panel: its password-login entry, the name and password, confirm. */
    public void passwordLogin(String name, String password) throws InterruptedException {
        click("ald_login_account_pwd_login");
        type("ald_login_account_username", name);
        type("ald_login_account_password", password);
        click("ald_login_pwd_confirm");
    }

    /** follow() stops as soon as an activity of this class is on top, before its delayed work runs. */
    public Class<? extends Activity> stopAt;

    /** A later start: the app's activities closed, the SDK's statics reset as in a new process; storage and server kept. */
    public AppHarness relaunch() throws Exception {
        // Controllers are closed from the top down, in reverse start order.
        for (int i = stack.size() - 1; i >= 0; i--) stack.get(i).close();
        stack.clear();
        requestCodes.clear();
        intents.clear();
        // Statics are reset and the Application's onCreate runs again, as in serve(), while cdn,
        // storage and the server stay.
        resetStatics();
        RuntimeEnvironment.getApplication().onCreate();
        return launch();
    }
}
