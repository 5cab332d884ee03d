/*
 * Role and server snapshot the game passes to AldGameManger for role create, role login and
 * level-up reports. Every field starts as an empty string, so a report built without setting a
 * field carries "" rather than null. toString renders the data as JSON text.
 */
package com.cybenia.overseas.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class RoleData {

    public String roleId = "";
    public String roleName = "";
    public String roleLevel = "";
    public String serverName = "";
    public String serverId = "";

    public String userMoney = "";
    public String vipLevel= "";




    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }



    public String getUserMoney() {
        return userMoney;
    }

    /**
     * The setter for userMoney is named setBalance; there is no setUserMoney.
     */
    public void setBalance(String userMoney) {
        this.userMoney = userMoney;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    /**
     * Returns the same field as getServerName.
     */
    public String getServceName() {
        return this.serverName;
    }

    @Override
    public String toString() {
        // Keys written are roleId, roleName, serverName, serverId, userMoney and vipLevel;
        // roleLevel is not included. A field set to null is left out, because JSONObject.put with
        // a null value removes the key.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("roleId", this.roleId);
            jsonObject.put("roleName", this.roleName);
            jsonObject.put("serverName", this.serverName);
            jsonObject.put("serverId", this.serverId);
            jsonObject.put("userMoney", this.userMoney);
            jsonObject.put("vipLevel", this.vipLevel);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
