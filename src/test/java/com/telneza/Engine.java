package com.telneza;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.telneza.standin.ShadowGL2JNILib;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Reads what the engine stand-in was told. */
public class Engine {

	/** The arguments of each call of that name, in order. */
	public static List<List<Object>> told(String name) {
		List<List<Object>> found = new ArrayList<>();
		synchronized (ShadowGL2JNILib.calls) {
			for (List<Object> call : ShadowGL2JNILib.calls)
				if (call.get(0).equals(name))
					found.add(call.subList(1, call.size()));
		}
		return found;
	}

	/** Runs the main looper until the condition holds: for work that reports from another thread. */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			SystemClock.sleep(0);
			Thread.yield();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}
}
