// Stand-in for the Tapsell ad SDK, which no registry serves: only the members that startup calls.
package ir.tapsell.sdk;

public interface TapsellAdRequestListener {
	void onAdAvailable(TapsellAd ad);

	void onError(String error);

	void onNoAdAvailable();

	void onNoNetwork();

	void onExpiring(TapsellAd ad);
}
