// Stand-in for the Tapsell ad SDK, which no registry serves: only the members that startup calls.
package ir.tapsell.sdk;

public interface TapsellRewardListener {
	void onAdShowFinished(TapsellAd ad, boolean completed);
}
