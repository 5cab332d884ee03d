/*
 * Declares a no-argument constructor and a boolean setEnabled method.
 */
package app.model;

public class Switcher {
    public Switcher() {
    }

    public void setEnabled(boolean b) {
    }
}
