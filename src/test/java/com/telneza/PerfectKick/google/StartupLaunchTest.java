/*
 * Builds the launcher activity after signing out and installing StandInBillingService, then checks
 * what a start produces. The content view must be a GLSurfaceView, a toast must appear, the store
 * must log a successful setup, and GameHelper must log a quiet connect followed by its failure.
 * Each value is also printed to standard output.
 */
package com.telneza.PerfectKick.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.ViewGroup;

import com.farsitel.bazaar.StandInBillingService;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The start: the launcher activity as Android builds it, with the stand-in store installed. */
@RunWith(RobolectricTestRunner.class)
public class StartupLaunchTest {

	/**
	 * Collects the message text of every log entry under a tag, in the order logged.
	 */
	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	@Test
	public void launcherOpensTheGame() {
		// Signing out makes the quiet connection fail, which the GameHelper asserts rely on.
		GoogleSignIn.getClient(null, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
		// The store is installed before the build so that the activity's setup can find it.
		new StandInBillingService(RuntimeEnvironment.getApplication()).install();

		startup activity = Robolectric.buildActivity(startup.class).setup().get();
		// Runs posted work, including toasts and the store setup callback, before anything is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();

		// The first child of android.R.id.content is the view the activity passed to
		// setContentView.
		Object content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		System.out.println("content view: " + content.getClass().getName());
		assertTrue(content instanceof GLSurfaceView);

		System.out.println("toasts shown: " + ShadowToast.shownToastCount());
		assertNotNull(ShadowToast.getLatestToast());

		System.out.println("store setup: " + logs("CafeBazaar"));
		assertTrue(logs("CafeBazaar").contains("Setup successful. Querying inventory."));

		System.out.println("GameHelper: " + logs("GameHelper"));
		assertEquals("onStart: connecting quietly.", logs("GameHelper").get(0));
		// After the quiet connect, GameHelper logs a failure with code 4.
		assertTrue(logs("GameHelper").contains("connection failed: 4"));
		// a quiet sign-in opens no sign-in screen
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}
}
