package app.model;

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
    public static ApiResult parse(String str) {
        ApiResult apiResult = null;
        try {
            if (TextUtils.isEmpty(str)) {
                return null;
            }
            JSONObject json = new JSONObject(str);
            apiResult = new ApiResult();
            apiResult.code = json.getInt("code");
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
    public String sdkVersion;
}
