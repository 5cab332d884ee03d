/*
 * Runs a one-time device activation. getInstance records the current activity and builds the key.
 * checkActivation asks the server only while the "activate" preference is not "true". A successful
 * reply sets that preference and adds the key to the encrypted file that ActivationStore keeps.
 * The activity and key are static and shared by every caller, so getInstance must run before the
 * other methods, and each call replaces both.
 */
package app.activation;

import app.util.LogUtils;
import app.device.AppMetaData;
import app.sdk.api.ApiClient;
import app.sdk.callback.JsonCallback;
import app.util.PermissionUtils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 激活接口
 */
public class ActivationManager {

    public static ActivationManager instance;


    public static Activity activity;

    public static String activationKey;

    public static ActivationManager getInstance(Activity currentActivity) {

        if (instance == null) {
            instance = new ActivationManager();
        }
        activity = currentActivity;
        // The package name is joined directly to the channel id, so "com.demo" and "42" give
        // "com.demo42"; the key is recomputed on every call.
        activationKey = activity.getPackageName() + AppMetaData.getChannelId(activity);
        return instance;
    }


    public void  checkActivation(){

        // getString2 gives "" when the preference is missing, so a fresh install sends the
        // request; only the exact string "true" skips it.
        String isActivation =  ActivationStore.getString2(activity, "activate");
        if (!isActivation.equals("true")){

            requestActivation(activity);


        }
    }

    public final void requestActivation(Activity activity) {
        ApiClient.getInstance(activity).activateDevice(new JsonCallback() {
            @Override
            public void onFinish(String s) {
                LogUtils.logObject("SDK激活："+s);

                try {
                    JSONObject responseJson = new JSONObject(s);

                    // optInt returns 0 when "code" is missing or not a number, so such a reply
                    // also takes the success branch.
                    int code = responseJson.optInt("code");

                    switch (code) {
                        case 0:
                            // Setting the preference first makes later checks skip the request,
                            // even if the file write below returns early.
                            ActivationStore.putString(activity, "activate", "true");
                            saveActivation(ActivationManager.this,true,activity);

                            break;
                        default:
                            break;

                    }
                } catch (JSONException e) {

                    // A reply that is not JSON stores nothing, so the next checkActivation asks
                    // again.
                    e.printStackTrace();

                }

            }

        });

    }




    /**
     * 将是否激活的标识存进json的本地文件
     */
    public static void saveActivation(ActivationManager manager, boolean isActive, Context context) {
        manager.saveLocalFlag(isActive, context);
    }

    /**
     * 本地保存保存当前激活信息
     */
    public final void saveLocalFlag(boolean isActivate, Context context) {
        // Both early returns leave the file untouched, while the preference stays "true".
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        if (!PermissionUtils.checkPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            return;
        }
        if (TextUtils.isEmpty(ActivationStore.getActivationData(activity))) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(activationKey, isActivate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ActivationStore.saveActivationData(activity, jsonObject.toString());
        } else {
            try {
                JSONObject jsonObject = new JSONObject(ActivationStore.getActivationData(activity));
                // An existing entry is never overwritten, so the first stored value wins:
                // {"com.demo42":false} stays false after a later true.
                if (!jsonObject.has(activationKey)) {
                    jsonObject.put(activationKey, isActivate);
                    ActivationStore.saveActivationData(activity, jsonObject.toString());
                }
            } catch (JSONException e) {
                // If the stored text is not valid JSON, nothing is written.
                e.printStackTrace();
            }
        }
    }
}
