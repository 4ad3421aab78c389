/*
 * Stand-in for Google Play Billing (com.android.billingclient.api), which no public registry
 * serves: only the members that this app calls, backed by the store stand-in PlayStore.
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    /** The JSON's purchaseState: 0 purchased, 2 pending, anything else unspecified. */
    public int getPurchaseState() {
        switch (json.optInt("purchaseState", -1)) {
            case 0:
                return PurchaseState.PURCHASED;
            case 2:
                return PurchaseState.PENDING;
            default:
                return PurchaseState.UNSPECIFIED_STATE;
        }
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        // Only the productIds array is read, so JSON that names its product under a single
        // productId key gives an empty list here; the Play library falls back to that key.
        JSONArray ids = json.optJSONArray("productIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            skus.add(ids.optString(i));
        }
        return skus;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
