package com.quatetia.sdk;

import org.json.JSONObject;

/**
 * One order as the game hands it in: productId, extra, amount, currencyCode, time, discount and
 * level.
 */
public class PaymentParam {
    private final JSONObject json;

    public PaymentParam(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getExtra() {
        return json.optString("extra");
    }

    public JSONObject toJSON() {
        return json;
    }
}
