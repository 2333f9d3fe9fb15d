// Stand-in for the Tapsell ad SDK, which no registry serves: only the members that startup calls.
package ir.tapsell.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Tapsell {
	static String appKey;
	static TapsellConfiguration configuration;
	static TapsellRewardListener rewardListener;
	private static int lastAdId = 0;

	public static void initialize(Context context, TapsellConfiguration config, String key) {
		configuration = config;
		appKey = key;
	}

	public static void setRewardListener(TapsellRewardListener listener) {
		rewardListener = listener;
	}

	/** Answers on the main looper with a new rewarded ad for the zone. */
	public static void requestAd(Context context, final String zoneId, TapsellAdRequestOptions options,
			final TapsellAdRequestListener listener) {
		final String id = zoneId + "-" + (++lastAdId);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onAdAvailable(new TapsellAd(id));
			}
		});
	}
}
