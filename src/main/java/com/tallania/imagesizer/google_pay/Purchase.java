/*
 * Parses one purchase JSON string, keeping only productId as the sku and developerPayload; invalid
 * JSON throws JSONException, while a missing key does not throw because optString falls back to a
 * default.
 */
package com.tallania.imagesizer.google_pay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase, read from the purchase JSON the store returns.
 */
public class Purchase {
    String mSku;
    String mDeveloperPayload;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
    }

    public String getSku() { return mSku; }
    public String getDeveloperPayload() { return mDeveloperPayload; }
}
