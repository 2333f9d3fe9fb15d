/*
 * Plain data holder for a product's id, currency code and price in micros.
 */
package com.telneza.PerfectKick.google;

class IapProduct {
	public String productId;
	public String price_currency_code;
	public long price_amount_micros;
}
