/*
 * Holds one user's account, session, real-name and charge-limit data. parse fills it from a login
 * reply and getters read it back; a few setters let callers change the name, password, id and
 * limits afterwards. parse reads only some of the fields, and the rest stay null or 0 unless set
 * through setters.
 */
package app.model;


import app.util.LogUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 */
public class UserInfo {
    /**
     * parse fills this from the string field user_id, not from a JSON number.
     */
    public int userId;

    public String nick;
    public String userName;
    public String secret;
    public String password;
    public String phone;
    public String email;
    public String avatar;
    public String remark;
    public String gmUrl;
    public  String avatarUrl;
    public String country;
    public String language;

    public String slot;
    public String region;
    public String bindInfo;
    public String token;
    /**
     * parse sets timestamp; timestampValue and sessionId are not set by parse.
     */
    public String timestamp;

    public String code;
    public  String version;
    public  String mobile;
    public  String sign ;
    public String timestampValue;
    public String sessionId;
    public  String guest ;
    public String flag;
    /**
     * No method in this class writes reserved1 to reserved5.
     */
    public String reserved1 = null;
    public String reserved2 = null;
    public String reserved3 = null;
    public String reserved4 = null;
    public String reserved5 = null;

    /**
     * parse reads these four ints with optInt, so a missing key gives 0.
     */
    public int realNameStatus;
    public int loginRealNameCfg;
    public int chargeLimitViewCfg;
    public int chargeLimit;
    /**
     * parse reads this with optLong, so it is 0 when reg_time is absent.
     */
    public long regTime;
    public int age;
    public String extra;
    public String realName;
    public String sex;
    public String birthday;

    public String getMobile() {
        return mobile;
    }

    public String getTimestampValue() {
        return timestampValue;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSlot() {
        return slot;
    }

    public String getCode() {
        return code;
    }

    public int getUserId() {
        return userId;
    }

    public String getVersion() {
        return version;
    }

    public String getToken() {
        return token;
    }

    public void setChargeLimit(int chargeLimit) {
        this.chargeLimit = chargeLimit;
    }

    public int getAge() {
        return age;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setChargeLimitViewCfg(int chargeLimitViewCfg) {
        this.chargeLimitViewCfg = chargeLimitViewCfg;
    }

    public int getChargeLimit() {
        return chargeLimit;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setRealNameStatus(int realNameStatus) {
        this.realNameStatus = realNameStatus;
    }

    public int getChargeLimitViewCfg() {
        return chargeLimitViewCfg;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getEmail() {
        return email;
    }

    public String getGmUrl() {
        return gmUrl;
    }

    public String getSecret() {
        return secret;
    }

    public String getRegion() {
        return region;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getLanguage() {
        return language;
    }

    public String getRemark() {
        return remark;
    }

    public int getLoginRealNameCfg() {
        return loginRealNameCfg;
    }

    public String getExtra() {
        return extra;
    }

    public String getUserName() {
        return userName;
    }

    public String getNick() {
        return nick;
    }

    public String getCountry() {
        return country;
    }

    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    public String getBindInfo() {
        return bindInfo;
    }

    public int getRealNameStatus() {
        return realNameStatus;
    }

    public long getRegTime() {
        return regTime;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getGuest() {
        return guest;
    }

    public String getFlag() {
        return flag;
    }

    public String getSign() {

        return sign;
    }

    /**
     * Returns null when the text is not valid JSON. Every string field parse reads becomes ""
     * rather than null when its key is missing.
     */
    public static UserInfo parse(String json) {
        UserInfo user = new UserInfo();
        try {

            JSONObject jsonObject = new JSONObject(json);
            // A second copy is parsed so the password can be removed before logging, while the
            // first copy keeps it for the user object.
            JSONObject logged = new JSONObject(json);
            logged.remove("password");
            LogUtils.logObject(logged.toString());
            // optString gives "" for a missing user_id, and parseInt then throws
            // NumberFormatException. The JSONException handler below does not catch it, so it
            // reaches the caller.
            user.userId = Integer.parseInt(jsonObject.optString("user_id"));
            user.timestamp = jsonObject.optString("timestamp");
            user.sign = jsonObject.optString("sign");
            user.userName = jsonObject.optString("user_name");
            user.password = jsonObject.optString("password");
            user.phone = jsonObject.optString("phone");
            user.email = jsonObject.optString("email");
            user.realNameStatus = jsonObject.optInt("real_name_status");
            user.chargeLimit = jsonObject.optInt("charge_limit");
            user.loginRealNameCfg =jsonObject.optInt("login_real_name_cfg");
            user.chargeLimitViewCfg =jsonObject.optInt("charge_limit_view_cfg");
            user.gmUrl = jsonObject.optString("gm_url");
            user.regTime = jsonObject.optLong("reg_time");

            // Without an age key the field keeps 0, the same value optInt would give.
            if (jsonObject.has("age")) {
                user.age =jsonObject.optInt("age");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return user;
    }
}
