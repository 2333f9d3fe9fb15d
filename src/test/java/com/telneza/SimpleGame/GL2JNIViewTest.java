/*
 * Pulls the renderer out of the activity's GL2JNIView and drives its callbacks directly, checking
 * that each one reaches the engine in order. The first surface creation gives Init, a resize gives
 * Resize with the size, a frame gives Step, and a later creation gives ResetGL. A touch arrives as
 * onEvent with its coordinates and action, after a wait, since it reaches the engine only once the
 * looper runs.
 */
package com.telneza.SimpleGame;

import static org.junit.Assert.assertEquals;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.telneza.Engine;
import com.telneza.PerfectKick.google.startup;
import com.telneza.standin.ShadowGL2JNILib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GL2JNIViewTest {

	@Test
	public void rendererAndTouchReachTheEngine() throws Exception {
		GL2JNIActivity activity = Robolectric.buildActivity(startup.class).setup().get();
		GL2JNIView view = activity.mView;
		// GLSurfaceView keeps its renderer in the private mRenderer field, so reflection is the
		// only way to reach it.
		Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
		field.setAccessible(true);
		GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) field.get(view);
		// Clears the calls made during launch, so only the steps below are compared.
		ShadowGL2JNILib.calls.clear();

		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 640, 480);
		renderer.onDrawFrame(null);
		// A second surface creation maps to ResetGL rather than another Init.
		renderer.onSurfaceCreated(null, null);
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 12f, 34f, 0));
		// The touch reaches the engine later, so the looper runs until onEvent has been recorded.
		Engine.idleUntil(() -> !Engine.told("onEvent").isEmpty());

		assertEquals(Arrays.<List<Object>>asList(Arrays.asList("Init"), Arrays.asList("Resize", 640, 480),
				Arrays.asList("Step"), Arrays.asList("ResetGL"), Arrays.asList("onEvent", 12f, 34f, MotionEvent.ACTION_MOVE)),
				ShadowGL2JNILib.calls);
	}
}
