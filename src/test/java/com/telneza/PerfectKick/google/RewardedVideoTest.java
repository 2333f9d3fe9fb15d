/*
 * Fetches and shows a rewarded video through startup's static ad fields and checks what the engine
 * is told. Because the ad, the ready flag and the recorded calls are static, launch() resets all
 * three after building the activity.
 */
package com.telneza.PerfectKick.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telneza.Engine;
import com.telneza.standin.ShadowGL2JNILib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoTest {

	@Before
	public void launch() {
		Robolectric.buildActivity(startup.class).setup();
		// Without this reset, an ad loaded in an earlier test would already be waiting.
		startup.ad = null;
		startup.mIsADVideoReady = false;
		ShadowGL2JNILib.calls.clear();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void fetchedVideoPlaysOnceAndRewards() {
		startup.fetchADVideo();
		idle();
		assertTrue(startup.isADVideoReady());

		startup.showADVideo();
		idle();
		// Playing reports setHeyzapVideoPlayingSuccess(true) to the engine and clears the ready
		// flag.
		assertEquals(Arrays.asList(Arrays.asList(true)), Engine.told("setHeyzapVideoPlayingSuccess"));
		assertFalse(startup.isADVideoReady());

		// the ad was shown once: it is no longer valid
		startup.showADVideo();
		idle();
		assertEquals(1, Engine.told("setHeyzapVideoPlayingSuccess").size());
	}

	@Test
	public void noFetchedVideoShowsNothing() {
		startup.showADVideo();
		idle();
		// Without a fetch, showing makes no engine call at all.
		assertEquals(Collections.emptyList(), ShadowGL2JNILib.calls);
	}
}
