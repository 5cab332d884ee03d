/*
 * Payment order the game fills in and passes to AldGameManger.pay, which logs it with toString and
 * hands it to impl.showChargeView. Public fields with getters and setters hold the player, server,
 * role, product, amount and callback data. getSin does not return the sin field; it builds a fresh
 * value each call from several fields, the current time and clientSecret.
 */
package com.cybenia.overseas.sdk.model;

import app.crypto.Base64Util;

import java.io.Serializable;

public class OrderInfo implements Serializable {


    public String uid;

    public String serverId;

    public String roleName;

    public String roleId;

    public String roleLevel;

    public String timesTamp;

    /**
     * Written only directly; getSin ignores it.
     */
    public String sin;

    public String callbackURL;

    public String callbackInfo;
    public String cpOrderId;



    public double amount;
    public int rate;
    /**
     * The only field with a default, so an unset userName prints as '' in toString while other
     * unset strings print as null.
     */
    public String userName = "";
    public String serverName;
    public String chanleId;
    public String producId;


    public String productName;
    public String productDesc;
    /**
     * Boxed, so it stays null until set and getLanscape can return null.
     */
    public Boolean isLanscape;


    @Override
    public String toString() {
        // Fields print in a different order from their declarations, and unset strings appear as
        // 'null'.
        return "OrderInfo{" +
                "uid='" + uid + '\'' +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", producId='" + producId + '\'' +
                ", timesTamp='" + timesTamp + '\'' +
                ", sin='" + sin + '\'' +
                ", callbackURL='" + callbackURL + '\'' +
                ", callbackInfo='" + callbackInfo + '\'' +
                ", cpOrderId='" + cpOrderId + '\'' +

                // the secret is masked so that logged orders do not expose it
                ", clientSecret='" + (clientSecret == null ? null : "***") + '\'' +
                ", amount=" + amount +
                ", rate=" + rate +
                ", userName='" + userName + '\'' +
                ", productName='" + productName + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", isLanscape=" + isLanscape +
                ", chanleId='" + chanleId + '\'' +
                '}';
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    /**
     * Because the clock is part of the input, two calls on an unchanged order return different
     * values.
     */
    public String getSin() {
        return getRealSign();
    }



    /**
     * Plain concatenation with no separators, so a null field adds the text "null" and
     * neighbouring fields can run together. Example: uid "7", serverId "1", serverName "s", roleId
     * "9", callbackInfo null, callbackURL "u", time 1000, clientSecret "S" give "71s9nullu1000S",
     * which is then handed to Base64Util.encode.
     */
    private String getRealSign() {
        String sin = uid +
                serverId +
                serverName +
                roleId +
                callbackInfo +
                callbackURL +
                System.currentTimeMillis() +
                clientSecret;
        return Base64Util.encode(sin);
    }

    public String getTimesTamp() {
        return timesTamp;
    }

    public void setTimesTamp(String timesTamp) {
        this.timesTamp = timesTamp;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getCallbackURL() {
        return callbackURL;
    }

    public void setCallbackURL(String callbackURLs) {
        this.callbackURL = callbackURLs;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getProducId() {
        return producId;
    }

    public void setProducId(String producId) {
        this.producId = producId;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public String getCallbackInfo() {
        return callbackInfo;
    }

    public void setCallbackInfo(String callbackInfo) {
        this.callbackInfo = callbackInfo;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    /**
     * Has no getter or setter; set through the field, appended last by getRealSign and masked in
     * toString.
     */
    public String clientSecret;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public Boolean getLanscape() {
        return isLanscape;
    }

    public void setLanscape(Boolean lanscape) {

        isLanscape = lanscape;
    }

    public String getChanleId() {
        return chanleId;
    }

    public void setChanleId(String chanleId) {
        this.chanleId = chanleId;
    }
}
