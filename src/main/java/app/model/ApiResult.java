/*
 * Parses a server reply into a result object. code comes from the plain JSON, and the help links
 * and phone and registration settings come from the encrypted cfg block; getters expose both.
 * parse fills only code and those cfg fields, so state, level, flags, token, payload, notice,
 * message and sdkVersion keep their defaults.
 */
package app.model;

import app.crypto.Base64Util;
import app.crypto.CryptoFacade;
import app.sdk.api.ApiClient;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResult {

    public int state = 0;
    public int code;
    public int level;
    public int flags;

    public String token;

    public RawPayload payload;
    public Notice notice;
    public String message;

    // From the cfg block of the reply's encrypted data, beside what SdkManager.getInitData reads.
    public String helpUrl;
    public String agreementUrl;
    public String secretUrl;
    public int phoneLoginCfg;
    public int regAutoPasswdCfg;
    public int regUiCfg;
    public int phoneRegisterVisible;
    public int phoneRegisterMode;
    public int autoFillState;
    public int phoneRegisterState;

    /**
     * Returns null for empty or non-JSON input. Once the outer JSON parses the object exists, so a
     * later JSONException still returns it with whatever was set. That covers a missing or
     * non-integer code, missing data, or decrypted text that is not JSON; a reply without "code"
     * gives code 0 and empty settings.
     */
    public static ApiResult parse(String str) {
        ApiResult apiResult = null;
        try {
            if (TextUtils.isEmpty(str)) {
                return null;
            }
            JSONObject json = new JSONObject(str);
            apiResult = new ApiResult();
            apiResult.code = json.getInt("code");
            // Any non-zero code returns with only code set.
            if (apiResult.code == 0) {
                // data is {d, ts}: d decrypts with the key built from ts, as ApiClient.decryptResponse does.
                JSONObject data = json.getJSONObject("data");
                // The seed built from ts is doubled before buildKey, so the key depends on each
                // reply's own ts value.
                String seed = Base64Util.encodeToken(data.optString("ts"));
                JSONObject cfg = new JSONObject(CryptoFacade.decrypt(data.optString("d"), ApiClient.buildKey(seed + seed)))
                        .optJSONObject("cfg");
                // Without a cfg object the settings stay null and 0; with one, missing keys give
                // "" for the URLs and 0 for the ints.
                if (cfg != null) {
                    apiResult.helpUrl = cfg.optString("help_url");
                    apiResult.agreementUrl = cfg.optString("agreement_url");
                    apiResult.secretUrl = cfg.optString("secret_url");
                    apiResult.phoneLoginCfg = cfg.optInt("phone_login_cfg");
                    apiResult.regAutoPasswdCfg = cfg.optInt("reg_auto_passwd_cfg");
                    apiResult.regUiCfg = cfg.optInt("reg_ui_cfg");
                    apiResult.phoneRegisterVisible = cfg.optInt("phone_register_visible");
                    apiResult.phoneRegisterMode = cfg.optInt("phone_register_mode");
                    apiResult.autoFillState = cfg.optInt("auto_fill_state");
                    apiResult.phoneRegisterState = cfg.optInt("phone_register_state");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return apiResult;
    }
    public String getMessage() {
        return this.message;
    }

    public int getCode() {
        return this.code;
    }

    public String getToken() {
        return token;
    }

    public RawPayload getMeta() {
        return this.payload;
    }

    public Notice getNotice() {
        return this.notice;
    }

    public int getState() {
        return this.state;
    }
    public int getFlags() {
        return this.flags;
    }

    public int getLevel() {
        return level;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }
    /**
     * No method in this class writes sdkVersion.
     */
    public String sdkVersion;

    public String getHelpUrl() {
        return helpUrl;
    }

    public String getAgreementUrl() {
        return agreementUrl;
    }

    public String getSecretUrl() {
        return secretUrl;
    }

    public int getPhoneLoginCfg() {
        return phoneLoginCfg;
    }

    public int getRegAutoPasswdCfg() {
        return regAutoPasswdCfg;
    }

    public int getRegUiCfg() {
        return regUiCfg;
    }

    public int getPhoneRegisterVisible() {
        return phoneRegisterVisible;
    }

    public int getPhoneRegisterMode() {
        return phoneRegisterMode;
    }

    public int getAutoFillState() {
        return autoFillState;
    }

    public int getPhoneRegisterState() {
        return phoneRegisterState;
    }
}
