package app.sdk.api;

import app.crypto.Base64Util;
import app.crypto.CryptoFacade;
import app.sdk.callback.JsonCallback;
import app.sdk.core.GameSdkImpl;
import app.sdk.core.SdkManager;
import app.util.CipherUtils;
import app.util.log.Logger;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

public class UserApi extends ApiClient {

    public static UserApi userApi;

    public UserApi(Context context) {
        super(context);
        this.context = context;
    }

    public static int userId = 0;

    public static UserApi getInstance(Context context) {
        if (userApi == null) {
            userApi = new UserApi(context);
        }
        if (SdkManager.getInstance().userSession != null) {
            userId = SdkManager.getInstance().userSession.sessionId;
        }
        return userApi;
    }

    public void getUserInfo(JsonCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userId);
            putCommonParams(params);
            String time = System.currentTimeMillis() / 1000 + "";//时间戳

            String userTimeEncrypt = Base64Util.encode(time);
            String userKey = userTimeEncrypt + userTimeEncrypt;
            String secKey = CipherUtils.hash(userKey);
            HashMap<String, String> maps = buildBaseParams(time, CryptoFacade.encrypt(params.toString(), secKey));

            String url = appendParams(GameSdkImpl.deviceInfo + "user/get_info", maps);
            Logger.log("apiGetUserInfo url = " + url);
            try {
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
            putCommonParams(params);
            String time = System.currentTimeMillis() / 1000 + "";//时间戳

            String userTimeEncrypt = Base64Util.encode(time);
            String userKey = userTimeEncrypt + userTimeEncrypt;
            String secKey = CipherUtils.hash(userKey);
            HashMap<String, String> maps = buildBaseParams(time, CryptoFacade.encrypt(params.toString(), secKey));

            String url = appendParams(GameSdkImpl.deviceInfo + "util/country_code", maps);
            Logger.log("getcountryCode url = " + url);
            try {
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

            String secKey = Base64Util.encode(time);
            secKey = secKey + secKey;
            secKey = CipherUtils.hash(secKey);
            HashMap<String, String> maps = buildBaseParams(time, CryptoFacade.encrypt(params.toString(), secKey));
            maps.put("ct", "user");
            maps.put("ac", "login_device");
            String url = buildUrl(maps);
            Logger.log("login_device url = " + url);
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

            String secKey = Base64Util.encode(time);
            secKey = secKey + secKey;
            secKey = CipherUtils.hash(secKey);
            HashMap<String, String> maps = buildBaseParams(time, CryptoFacade.encrypt(params.toString(), secKey));
            String url = appendParams(GameSdkImpl.deviceInfo + "user/update_info", maps);
            Logger.log("update_info params = " + params.toString());
            Logger.log("update_info url = " + url);
            try {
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

            String secKey = Base64Util.encode(time);
            secKey = secKey + secKey;
            secKey = CipherUtils.hash(secKey);
            HashMap<String, String> maps = buildBaseParams(time, CryptoFacade.encrypt(params.toString(), secKey));
            String url = appendParams(GameSdkImpl.deviceInfo + "user/bind_mail", maps);
            Logger.log("bind_mail params = " + params.toString());
            Logger.log("bind_mail url = " + url);
            try {
                postRequest(url, null, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
