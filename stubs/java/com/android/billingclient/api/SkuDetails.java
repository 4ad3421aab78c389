/*
 * Stand-in for Google Play Billing (com.android.billingclient.api), which no public registry
 * serves: only the members that this app calls, backed by the store stand-in PlayStore.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return json.optString("productId");
    }
}
