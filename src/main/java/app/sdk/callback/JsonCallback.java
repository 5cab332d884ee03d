/*
 * Receives a raw string result; implementations may throw JSONException while parsing.
 */
package app.sdk.callback;

import org.json.JSONException;

public interface JsonCallback {
    void onFinish(String result) throws JSONException;
}
