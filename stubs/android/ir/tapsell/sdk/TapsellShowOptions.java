// Stand-in for the Tapsell ad SDK, which no registry serves: only the members that startup calls.
package ir.tapsell.sdk;

public class TapsellShowOptions {
	boolean backDisabled;
	boolean immersiveMode;
	int rotationMode;
	boolean showDialog;

	public void setBackDisabled(boolean backDisabled) {
		this.backDisabled = backDisabled;
	}

	public void setImmersiveMode(boolean immersiveMode) {
		this.immersiveMode = immersiveMode;
	}

	public void setRotationMode(int rotationMode) {
		this.rotationMode = rotationMode;
	}

	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}
}
