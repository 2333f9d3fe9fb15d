package com.telneza.PerfectKick.util;

import org.json.JSONException;
import org.json.JSONObject;

/** An item's listing in the store, as read from the store's SKU details JSON. */
public class SkuDetails {
	String mSku;
	String mPrice;

	public SkuDetails(String itemType, String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		mSku = o.optString("productId");
		mPrice = o.optString("price");
	}

	public String getSku() { return mSku; }
	public String getPrice() { return mPrice; }
}
