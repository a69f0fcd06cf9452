/*
 * Parses one SKU details JSON string and keeps only its productId plus the raw text, which
 * toString echoes back after a fixed prefix.
 */
package app.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.json = jsonSkuDetails;
        JSONObject o = new JSONObject(json);
        // optString does not throw when productId is absent; only malformed JSON makes new
        // JSONObject, and so the constructor, throw JSONException.
        productId = o.optString("productId");
        // the remaining fields are read but not kept
        o.optString("type");
        o.optString("price");
        o.optLong("price_amount_micros");
        o.optString("price_currency_code");
        o.optString("title");
        o.optString("description");
    }
    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }

    private final String productId;
    private final String json;
}
