// Stand-in for the Egret runtime's EgretNativeAndroid: no engine and no page run. It has the root
// view and the config, keeps the page url, keeps the app's external interfaces by name so a test
// can play the page's part (callFromPage), and keeps each call the app makes to the page (getCalls).
package org.egret.egretnativeandroid;

import android.content.Context;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EgretNativeAndroid {

    /** The engine settings the host assigns before initialize. */
    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean disableNativeRender;
        public String preloadPath;
        public boolean immersiveMode;
        public boolean useCutout;
    }

    private static volatile EgretNativeAndroid latest;

    /** Test hook: the engine made last (the game screen's). */
    public static EgretNativeAndroid getLatest() {
        return latest;
    }

    public final Config config = new Config();
    private final FrameLayout rootFrameLayout;
    private final Map<String, INativePlayer.INativeInterface> externalInterfaces = new ConcurrentHashMap<>();
    private final List<String[]> calls = new CopyOnWriteArrayList<>();
    private volatile String url;

    public EgretNativeAndroid(Context context) {
        rootFrameLayout = new FrameLayout(context);
        latest = this;
    }

    public boolean checkGlEsVersion() {
        // Always true in this stub, while Egret's runtime checks that the device supports OpenGL
        // ES 2.0.
        return true;
    }

    public boolean initialize(String url) {
        // Always succeeds here, while Egret's initialize can return false when the engine fails to
        // start.
        this.url = url;
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        externalInterfaces.put(name, nativeInterface);
    }

    public void callExternalInterface(String name, String message) {
        calls.add(new String[]{name, message});
    }

    /**
     * Does nothing here, while Egret's pause and resume stop and restart the engine.
     */
    public void pause() {
    }

    public void resume() {
    }

    /** Test hook: the url given to initialize, or null before it. */
    public String getUrl() {
        return url;
    }

    /** Test hook: each call the app made to the page, as {name, message}, in order (a live list). */
    public List<String[]> getCalls() {
        return calls;
    }

    /** Test hook: the page calls the app's interface by name; false when none is set. */
    public boolean callFromPage(String name, String message) {
        INativePlayer.INativeInterface nativeInterface = externalInterfaces.get(name);
        if (nativeInterface == null) {
            return false;
        }
        nativeInterface.callback(message);
        return true;
    }
}
