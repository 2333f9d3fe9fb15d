/*
 * Declares the Java side of a native bridge. The static initializer loads the gl2jni library once,
 * when the class is first used, and every method declared here is native, so each call goes
 * straight into that library. Sizes, lifecycle signals, purchase and sign-in results, input events
 * and video results all pass through here.
 */
package com.telneza.Jnilib;

import android.util.Log;

import com.telneza.SimpleGame.IrrlichtEvent;

public class GL2JNILib {

	static {
	    try {
	    	System.loadLibrary("gl2jni");
	    	Log.i("GL2JNILib", "succeed to load gl2jni");
	    } catch (UnsatisfiedLinkError e) {
	    	// A load failure is only logged and not rethrown, so the class still loads, but any
	    	// later call to one of these native methods will throw UnsatisfiedLinkError.
	    	Log.e("GL2JNILib","failed to load gl2jni");
	    }
	}

    /**
     * @param width the current view width
     * @param height the current view height
     */
    public static native void Resize(int width, int height);
    public static native void Step();
    public static native void Init();
    public static native void Destroy();
    public static native void Pause();
    public static native void Resume();
    public static native void ResetGL();
    public static native void	setIAPPayData( String clientMsg, String serverData );
    public static native void	setIAPComplete( boolean success );    
    public static native void	setIAPInfo( String infoString );    
    public static native void setGoogleID(String email,String authToken);    
    public static native void setGoogleGameID(String playerImageUrl,String playerName);    
    public static native void onGooglePlusLoginOK();
    public static native void onGoogleLoginFailed();
    public static native void onGoogleGameLoginFailed();
    public static native void onEvent(IrrlichtEvent event);
    public static native void setHeyzapVideoPlayingSuccess(boolean res);
}
