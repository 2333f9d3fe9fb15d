package com.telneza.SimpleGame;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.telneza.Jnilib.GL2JNILib;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's surface. Its renderer drives the native engine: Init on the first surface, ResetGL
 * when the GL context was lost and the surface is created again, Resize and Step per frame.
 */
class GL2JNIView extends GLSurfaceView {

	public GL2JNIView(Context context, boolean supportsEs2, int width, int height) {
		super(context);
		setEGLContextClientVersion(supportsEs2 ? 2 : 1);
		// 0 x 0 keeps the surface at the view's size
		if (width > 0 && height > 0)
			getHolder().setFixedSize(width, height);
		setRenderer(new Renderer());
	}

	@Override
	public void onPause() {
		super.onPause();
		GL2JNILib.Pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		GL2JNILib.Resume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		final IrrlichtEvent event = new IrrlichtEvent();
		event.mX = e.getX();
		event.mY = e.getY();
		event.mAction = e.getAction();
		queueEvent(new Runnable() {
			public void run() {
				GL2JNILib.onEvent(event);
			}
		});
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		GL2JNILib.Destroy();
		super.onDetachedFromWindow();
	}

	private static class Renderer implements GLSurfaceView.Renderer {
		private boolean mInitialized = false;

		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			if (mInitialized) {
				GL2JNILib.ResetGL();
			} else {
				GL2JNILib.Init();
				mInitialized = true;
			}
		}

		public void onSurfaceChanged(GL10 gl, int width, int height) {
			GL2JNILib.Resize(width, height);
		}

		public void onDrawFrame(GL10 gl) {
			GL2JNILib.Step();
		}
	}
}
