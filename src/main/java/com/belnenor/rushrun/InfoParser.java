/*
 * Turns a JSON order string into an Info. Each field is copied with a default, so absent keys
 * leave empty strings, a zero price and a false first-pay flag instead of nulls.
 */
package com.belnenor.rushrun;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoParser {
    public static Info jsonToInfo(String json) throws JSONException {
        // Text that is not a valid JSON object throws JSONException here, before any Info is
        // created.
        JSONObject obj = new JSONObject(json);
        Info info = new Info();
        info.setOrderId(obj.optString("orderId",""));
        info.setGoodId(obj.optString("goodId",""));
        info.setGoodName(obj.optString("goodName",""));
        info.setServerId(obj.optString("serverId",""));
        info.setServerName(obj.optString("serverName",""));
        info.setUserId(obj.optString("userId",""));
        info.setRoleId(obj.optString("roleId",""));
        info.setRoleLv(obj.optString("roleLv",""));
        info.setRoleName(obj.optString("roleName",""));
        info.setGameVer(obj.optString("gameVer",""));
        // The number is stored unscaled; Info.getPrice divides it by 100 later.
        info.setPrice(obj.optDouble("price",0));
        info.setExtraData(obj.optString("extraDate",""));
        info.setVipLv(obj.optString("vipLv",""));
        info.setFirstPay(obj.optBoolean("isFirstPay", false));

        return info;
    }

}
