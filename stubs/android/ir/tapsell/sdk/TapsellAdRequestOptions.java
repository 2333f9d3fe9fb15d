// Stand-in for the Tapsell ad SDK, which no registry serves: only the members that startup calls.
package ir.tapsell.sdk;

public class TapsellAdRequestOptions {
	final int cacheType;

	public TapsellAdRequestOptions(int cacheType) {
		this.cacheType = cacheType;
	}
}
