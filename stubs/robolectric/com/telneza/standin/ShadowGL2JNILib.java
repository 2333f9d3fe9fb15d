// Stand-in for libgl2jni, the game's native engine and renderer, which is not rebuilt here.
// A Robolectric shadow of GL2JNILib: it records each native call with its arguments, in order.
package com.telneza.standin;

import com.telneza.Jnilib.GL2JNILib;
import com.telneza.SimpleGame.IrrlichtEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Implements(GL2JNILib.class)
public class ShadowGL2JNILib {

	/** Each call as its name followed by its arguments. */
	public static final List<List<Object>> calls = Collections.synchronizedList(new ArrayList<List<Object>>());

	private static void record(Object... call) {
		calls.add(Arrays.asList(call));
	}

	@Resetter
	public static void reset() {
		calls.clear();
	}

	@Implementation protected static void Resize(int width, int height) { record("Resize", width, height); }
	@Implementation protected static void Step() { record("Step"); }
	@Implementation protected static void Init() { record("Init"); }
	@Implementation protected static void Destroy() { record("Destroy"); }
	@Implementation protected static void Pause() { record("Pause"); }
	@Implementation protected static void Resume() { record("Resume"); }
	@Implementation protected static void ResetGL() { record("ResetGL"); }
	@Implementation protected static void setIAPPayData(String clientMsg, String serverData) { record("setIAPPayData", clientMsg, serverData); }
	@Implementation protected static void setIAPComplete(boolean success) { record("setIAPComplete", success); }
	@Implementation protected static void setIAPInfo(String infoString) { record("setIAPInfo", infoString); }
	@Implementation protected static void setGoogleID(String email, String authToken) { record("setGoogleID", email, authToken); }
	@Implementation protected static void setGoogleGameID(String playerImageUrl, String playerName) { record("setGoogleGameID", playerImageUrl, playerName); }
	@Implementation protected static void onGooglePlusLoginOK() { record("onGooglePlusLoginOK"); }
	@Implementation protected static void onGoogleLoginFailed() { record("onGoogleLoginFailed"); }
	@Implementation protected static void onGoogleGameLoginFailed() { record("onGoogleGameLoginFailed"); }
	@Implementation protected static void onEvent(IrrlichtEvent event) { record("onEvent", event.mX, event.mY, event.mAction); }
	@Implementation protected static void setHeyzapVideoPlayingSuccess(boolean res) { record("setHeyzapVideoPlayingSuccess", res); }
}
