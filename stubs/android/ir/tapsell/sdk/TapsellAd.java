// Stand-in for the Tapsell ad SDK, which no registry serves: only the members that startup calls.
package ir.tapsell.sdk;

import android.content.Context;

/** A rewarded ad, valid until it has been shown once. */
public class TapsellAd {
	private final String id;
	private boolean shown = false;

	TapsellAd(String id) {
		this.id = id;
	}

	public boolean isValid() {
		return !shown;
	}

	public boolean isRewardedAd() {
		return true;
	}

	public boolean isFileRemoved() {
		return false;
	}

	public String getId() {
		return id;
	}

	public void show(Context context, TapsellShowOptions options, TapsellAdShowListener listener) {
		shown = true;
		listener.onOpened(this);
		if (Tapsell.rewardListener != null)
			Tapsell.rewardListener.onAdShowFinished(this, true);
		listener.onClosed(this);
	}
}
