// Stand-in for the Egret runtime's INativePlayer: only its page-to-app callback type is used.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    /** A function the game page calls by name, with one text message. */
    interface INativeInterface {
        void callback(String message);
    }
}
