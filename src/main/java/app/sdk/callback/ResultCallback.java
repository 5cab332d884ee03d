/*
 * Reports an outcome as a string through separate success and failure methods.
 */
package app.sdk.callback;

public interface ResultCallback {
    void onSuccess(String result);

    void onFailed(String result);
}
