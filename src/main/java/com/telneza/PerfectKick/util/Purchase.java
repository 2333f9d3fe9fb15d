package com.telneza.PerfectKick.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the store reported it: its JSON data and the store's signature of that data. */
public class Purchase {
	String mSku;
	String mToken;
	String mOriginalJson;
	String mSignature;

	public Purchase(String itemType, String json, String signature) throws JSONException {
		JSONObject o = new JSONObject(json);
		mOriginalJson = json;
		mSignature = signature;
		mSku = o.optString("productId");
		mToken = o.optString("purchaseToken");
	}

	public String getOriginalJson() { return mOriginalJson; }
	public String getSignature() { return mSignature; }
}
