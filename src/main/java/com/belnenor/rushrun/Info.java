/*
 * Carries the details of one purchase order: ids for the good, server, user and role, plus price,
 * extra data and a first-pay flag. InfoParser.jsonToInfo builds it from JSON through the setters,
 * and readers use the getters. Two getters do not return the stored value as it is: the good name
 * has its markup tags removed, and the price is divided by 100.
 */
package com.belnenor.rushrun;

public class Info {
    private String orderId;
    private String goodId;
    private String goodName;
    private String serverId;
    private String serverName;
    private String userId;
    private String roleId;
    private String roleLv;
    private String roleName;
    private String gameVer;
    /**
     * The price is kept in the same units it was set in. getPrice divides it by 100 when read,
     * while toString prints this raw value.
     */
    private double price;
    private String extraData;
    private String vipLv;

    private boolean isFirstPay;

    public boolean isFirstPay() {
        return isFirstPay;
    }

    public void setFirstPay(boolean firstPay) {
        isFirstPay = firstPay;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;

    }

    public void setGoodId(String goodId) {
        this.goodId = goodId;
    }

    public void setGoodName(String goodName) {
        this.goodName = goodName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLv(String roleLv) {
        this.roleLv = roleLv;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setGameVer(String gameVer) {
        this.gameVer = gameVer;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setVipLv(String vipLv) {
        this.vipLv = vipLv;
    }
    public String getOrderId() {
        return orderId;
    }

    public String getVipLv() {
        return vipLv;
    }

    public String getGoodId() {
        return goodId;
    }

    // Strips the color markup tags from the display name.
    public String getGoodName() {
        // Each call returns a new string with every occurrence of both tags removed, so
        // "[ffea35]Gold[-]" becomes "Gold". A null name throws NullPointerException here. Objects
        // built by InfoParser get "" as the default, so they never reach that case.
        return goodName.replace("[ffea35]","").replace("[-]","");
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getUserId() {
        return userId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleLv() {
        return roleLv;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getGameVer() {
        return gameVer;
    }

    public double getPrice() {
        // The stored price is in hundredths, so a stored 499 returns 4.99.
        return price / 100;
    }

    public String getExtraData() {
        return extraData;
    }

    @Override
    public String toString() {
        // Prints the stored fields without the getter conversions, so goodName keeps its tags and
        // price is not divided by 100. The isFirstPay flag is not included.
        return "Info{" +
                "orderId='" + orderId + '\'' +
                ", goodId='" + goodId + '\'' +
                ", goodName='" + goodName + '\'' +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", userId='" + userId + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleLv='" + roleLv + '\'' +
                ", roleName='" + roleName + '\'' +
                ", gameVer='" + gameVer + '\'' +
                ", price=" + price +
                ", extraData='" + extraData + '\'' +
                ", vipLv='" + vipLv + '\'' +
                '}';
    }
}
