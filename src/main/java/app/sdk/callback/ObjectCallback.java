/*
 * Receives a finished result as an untyped Object for the receiver to cast.
 */
package app.sdk.callback;

public interface ObjectCallback {
    void onFinish(Object result);
}
