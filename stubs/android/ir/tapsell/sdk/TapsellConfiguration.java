// Stand-in for the Tapsell ad SDK, which no registry serves: only the members that startup calls.
package ir.tapsell.sdk;

import android.content.Context;

public class TapsellConfiguration {
	boolean debugMode;
	int permissionHandlerMode;

	public TapsellConfiguration(Context context) {
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public void setPermissionHandlerMode(int mode) {
		permissionHandlerMode = mode;
	}
}
