package com.telneza.PerfectKick.util;

import java.util.HashMap;
import java.util.Map;

/** The SKU details returned by an inventory query, by SKU. */
public class Inventory {
	Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();

	/** Returns the listing of the given SKU, or null if the store did not list it. */
	public SkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }

	void addSkuDetails(SkuDetails d) { mSkuMap.put(d.getSku(), d); }
}
