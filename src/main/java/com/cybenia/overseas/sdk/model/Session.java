/*
 * Login session that SdkManager holds and AldGameManger.getUid reads sessionId from. buildJson and
 * parseJson map twelve fields to the one-letter keys "a" to "l" and back, so the two must keep the
 * same key per field; age, uuid, unionid, lastLoginTime and the other remaining fields do not pass
 * through JSON. The class is also Serializable, versioned by serialVersionUID.
 */
package com.cybenia.overseas.sdk.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Session implements Serializable {
    /**
     * Java serialization compares this value when reading, so a stored Session whose value differs
     * fails to deserialize.
     */
    public static final long serialVersionUID = 2L;
    public int sessionId = 0;
    public int autoLogin;
    public String userName;
    public String password;
    public String email;
    public String mobile;
    public String timestamp;
    public String key;
    public String sign;
    public double money;
    public String ext;
    public String gmUrl;
    public int age;
    public int realNameStatus;
    public int loginRealNameCfg;
    public int chargeLimit;
    public int chargeLimitViewCfg;
    public String newPassword;
    public long reg_time;
    public String uuid;
    public String unionid;
    public long lastLoginTime;


    /**
     * Returns a constant; "b" is also the key buildJson uses for userName.
     */
    public String getShortName()
    {
        return "b";
    }

    /**
     * Keys: a sessionId, b userName, c password, d email, e money, f autoLogin, g timestamp, h
     * key, i sign, j newPassword, k mobile, l reg_time. Null strings are left out. put rejects NaN
     * or infinite doubles, so money NaN gives JSONException and the method returns null.
     */
    public JSONObject buildJson()
    {
        JSONObject jSon=null;
        try {
            jSon = new JSONObject();
            jSon.put("a", this.sessionId);
            jSon.put("b", this.userName);
            jSon.put("c", this.password);
            jSon.put("d", this.email);
            jSon.put("e", this.money);
            jSon.put("f", this.autoLogin);
            jSon.put("g", this.timestamp);
            jSon.put("h", this.key);
            jSon.put("i", this.sign);
            jSon.put("j", this.newPassword);
            jSon.put("k", this.mobile);
            jSon.put("l", this.reg_time);
            return jSon;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null argument leaves the session unchanged. A key that is absent or JSON null resets its
     * field to 0 or null rather than keeping the old value. If a value cannot be converted, e.g.
     * "a" is "abc", the exception stops parsing and the fields after it keep their previous
     * values.
     */
    public void parseJson(JSONObject json)
    {
        if (json == null) {
            return;
        }
        try {
            this.sessionId = (json.isNull("a") ? 0 : json.getInt("a"));
            this.userName = (json.isNull("b") ? null : json.getString("b"));
            this.password = (json.isNull("c") ? null : json.getString("c"));
            this.email = (json.isNull("d") ? null : json.getString("d"));
            this.money = (json.isNull("e") ? 0.0D : json.getDouble("e"));
            this.autoLogin = (json.isNull("f") ? 0 : json.getInt("f"));
            this.timestamp = (json.isNull("g") ? null : json.getString("g"));
            this.key = (json.isNull("h") ? null : json.getString("h"));
            this.sign = (json.isNull("i") ? null : json.getString("i"));
            this.newPassword = (json.isNull("j") ? null : json.getString("j"));
            this.mobile = (json.isNull("k") ? null : json.getString("k"));
            this.reg_time = (json.isNull("l") ? 0L : json.getLong("l"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * Prints the JSON-mapped fields plus lastLoginTime; age, uuid and the other remaining fields
     * are not shown.
     */
    public String toString()
    {
        return "Session [sessionId=" + this.sessionId + ", userName=" + this.userName + ", password=" + this.password + ", email=" + this.email + ", money=" + this.money + ", autoLogin=" + this.autoLogin + ", timestamp=" + this.timestamp + ", key=" + this.key + ", sign=" + this.sign + ", lastLoginTime=" + this.lastLoginTime + ", newPassword=" + this.newPassword + ", mobile=" + this.mobile + ", reg_time=" + this.reg_time + "]";
    }
}
