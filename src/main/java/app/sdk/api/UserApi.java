/*
 * Sends user-account requests (profile fetch, country code, device login, profile update, mail
 * binding) to the SDK backend through ApiClient. Each method puts its fields and the common
 * parameters into a JSON object and derives a key from the current Unix time in seconds. It then
 * encrypts the JSON with CryptoFacade and has buildBaseParams wrap the time and ciphertext in a
 * map that becomes URL query parameters. Callers must get the object through getInstance, which
 * also refreshes the static userId from the current session before any request uses it.
 */
package app.sdk.api;

import app.util.LogUtils;
import app.crypto.Base64Util;
import app.crypto.CryptoFacade;
import app.sdk.callback.JsonCallback;
import app.sdk.core.GameSdkImpl;
import app.sdk.core.SdkManager;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

public class UserApi extends ApiClient {

    public static UserApi userApi;

    public UserApi(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Shared by all requests. It stays 0 until getInstance sees a session, and it keeps its last
     * value if the session later becomes null.
     */
    public static int userId = 0;

    public static UserApi getInstance(Context context) {
        if (userApi == null) {
            // Only the context from the first call reaches the constructor; contexts passed on
            // later calls are ignored.
            userApi = new UserApi(context);
        }
        if (SdkManager.getInstance().session != null) {
            userId = SdkManager.getInstance().session.sessionId;
        }
        return userApi;
    }

    public void getUserInfo(JsonCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userId);
            putCommonParams(params);
            // Seconds since the epoch as a string. The same string feeds both the key and
            // buildBaseParams, so both rest on one timestamp.
            String time = System.currentTimeMillis() / 1000 + "";//时间戳

            String userTimeEncrypt = Base64Util.encodeToken(time);
            // The encoded timestamp is doubled before buildKey, e.g. an encoding "ab" becomes
            // "abab".
            String userKey = userTimeEncrypt + userTimeEncrypt;
            String secKey = buildKey(userKey);
            HashMap<String, String> maps = buildBaseParams(time, CryptoFacade.encrypt(params.toString(), secKey));

            String url = appendParams(GameSdkImpl.baseUrl + "user/get_info", maps);
            LogUtils.logObject("apiGetUserInfo url = " + url);
            try {
                // Passes null as the second argument, so everything travels in the URL query. An
                // exception here or earlier is only printed, and callback is then never invoked.
                postRequest(url, null, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getCountryCode(JsonCallback callback) {
        JSONObject params = new JSONObject();
        try {
            // Unlike the other requests, no user_id is added.
            putCommonParams(params);
            String time = System.currentTimeMillis() / 1000 + "";//时间戳

            String userTimeEncrypt = Base64Util.encodeToken(time);
            String userKey = userTimeEncrypt + userTimeEncrypt;
            String secKey = buildKey(userKey);
            HashMap<String, String> maps = buildBaseParams(time, CryptoFacade.encrypt(params.toString(), secKey));

            String url = appendParams(GameSdkImpl.baseUrl + "util/country_code", maps);
            LogUtils.logObject("getcountryCode url = " + url);
            try {
                // Here the parameter map goes both into the URL and into the second argument of
                // postRequest.
                postRequest(url, maps, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loginDevice(JsonCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userId);
            putCommonParams(params);
            String time = System.currentTimeMillis() / 1000 + "";//时间戳

            String secKey = Base64Util.encodeToken(time);
            secKey = secKey + secKey;
            secKey = buildKey(secKey);
            HashMap<String, String> maps = buildBaseParams(time, CryptoFacade.encrypt(params.toString(), secKey));
            // Instead of a path appended to baseUrl, the endpoint is named by ct and ac entries in
            // the map, and buildUrl forms the address from that map.
            maps.put("ct", "user");
            maps.put("ac", "login_device");
            String url = buildUrl(maps);
            LogUtils.logObject("login_device url = " + url);
            try {
                postRequest(url, null, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateInfo(String realName, String sex, String phone, String birthday, JsonCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userId);
            params.put("real_name", realName);
            params.put("phone", phone);
            params.put("birthday", birthday);
            params.put("sex", sex);
            putCommonParams(params);
            String time = System.currentTimeMillis() / 1000 + "";//时间戳

            String secKey = Base64Util.encodeToken(time);
            secKey = secKey + secKey;
            secKey = buildKey(secKey);
            HashMap<String, String> maps = buildBaseParams(time, CryptoFacade.encrypt(params.toString(), secKey));
            String url = appendParams(GameSdkImpl.baseUrl + "user/update_info", maps);
            // Logs the profile fields as plain JSON before encryption.
            LogUtils.logObject("update_info params = " + params.toString());
            LogUtils.logObject("update_info url = " + url);
            try {
                // Also passes maps as the second argument, as getCountryCode does.
                postRequest(url, maps, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bindMail(String email, String code, JsonCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userId);
            params.put("email", email);
            params.put("code", code);
            putCommonParams(params);
            String time = System.currentTimeMillis() / 1000 + "";//时间戳

            String secKey = Base64Util.encodeToken(time);
            secKey = secKey + secKey;
            secKey = buildKey(secKey);
            HashMap<String, String> maps = buildBaseParams(time, CryptoFacade.encrypt(params.toString(), secKey));
            String url = appendParams(GameSdkImpl.baseUrl + "user/bind_mail", maps);
            LogUtils.logObject("bind_mail params = " + params.toString());
            LogUtils.logObject("bind_mail url = " + url);
            try {
                // Passes null as the second argument, so the email and code reach the server only
                // inside the encrypted value in the query.
                postRequest(url, null, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
