/*
 * Drives startup's static Google sign-in, achievement and leaderboard calls, plus GoogleSDK's,
 * under Robolectric, where GoogleSignIn, Games and ShadowGL2JNILib keep their state in static
 * collections that the tests read back. Before each test, signOut() clears the account,
 * achievement steps, unlocks and scores. launch() builds the activity, runs the looper and then
 * clears engine calls, so assertions see only what the test itself causes. Sign-in screens are
 * answered by handing the intent returned by opened() back to receiveResult, and idle() must
 * follow each call whose callbacks are posted to the main looper.
 */
package com.telneza.PerfectKick.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.telneza.Engine;
import com.telneza.standin.ShadowGL2JNILib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class GoogleServicesTest {
	/**
	 * One engine call's arguments, the player id and the display name, as a list of argument lists
	 * so it can be compared with Engine.told.
	 */
	private static final List<List<Object>> ANN = Arrays.asList(Arrays.<Object>asList("p1", "Ann"));

	@Before
	public void signOut() {
		// Static sign-in state and recorded results outlive a test, so both are reset here.
		GoogleSignIn.getClient(null, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
		Games.Achievements.steps.clear();
		Games.Achievements.unlocked.clear();
		Games.Leaderboards.scores.clear();
	}

	/** Starts the game, signed in as p1 when asked; the engine has been told nothing yet. */
	private static startup launch(boolean signedIn) {
		// Signing in before the build means startup finds an account already present.
		if (signedIn)
			GoogleSignIn.signInOnScreen("p1", "Ann");
		startup activity = Robolectric.buildActivity(startup.class).setup().get();
		idle();
		// Clearing after idle drops the calls made during launch.
		ShadowGL2JNILib.calls.clear();
		return activity;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen the game opened last, which must have that action and request code. */
	private static Intent opened(Activity activity, String action, int requestCode) {
		// This call takes the intent off the queue, so each opened() sees a new screen and a later
		// null proves nothing more was started.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(action, started.intent.getAction());
		assertEquals(requestCode, started.requestCode);
		return started.intent;
	}

	@Test
	public void loginGoogleGameSignedInOrThroughTheScreen() {
		startup activity = launch(true);
		startup.LoginGoogleGame();
		idle();
		// With an account already present, the id is reported without any screen.
		assertEquals(ANN, Engine.told("setGoogleGameID"));

		GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
		ShadowGL2JNILib.calls.clear();
		startup.LoginGoogleGame();
		idle();
		// When signed out, login opens the sign-in screen with request code 1005. An OK result
		// carrying the account completes it and reports the same id.
		Intent screen = opened(activity, GoogleSignIn.ACTION_SIGN_IN, 1005);
		shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, GoogleSignIn.signInOnScreen("p1", "Ann"));
		idle();
		assertEquals(ANN, Engine.told("setGoogleGameID"));
	}

	@Test
	public void cancelledLoginTellsTheEngineNothing() {
		startup activity = launch(false);
		startup.LoginGoogleGame();
		idle();
		// Cancelling sends nothing to the engine and clears both static callbacks.
		shadowOf(activity).receiveResult(opened(activity, GoogleSignIn.ACTION_SIGN_IN, 1005), Activity.RESULT_CANCELED, null);
		idle();
		assertEquals(Collections.emptyList(), ShadowGL2JNILib.calls);
		assertNull(startup.cbGoogleGameLoginOK);
		assertNull(startup.cbGoogleLoginFailed);
	}

	@Test
	public void loginGooglePlusAddsThePlusIdAndLogoutsSignOut() {
		launch(true);
		assertTrue(startup.isGooglePlusLogin());
		startup.LoginGooglePlus();
		idle();
		// The plus login reports the game id and plus id joined by a comma, giving "p1,p1".
		assertEquals(Arrays.asList(Arrays.<Object>asList("p1,p1", "Ann")), Engine.told("setGoogleGameID"));

		startup.LogoutGooglePlus();
		assertFalse(startup.isGooglePlusLogin());
		GoogleSignIn.signInOnScreen("p1", "Ann");
		assertTrue(startup.isGoogleGameSignedIn());
		startup.LogoutGoogleGame();
		assertFalse(startup.isGoogleGameSignedIn());
	}

	@Test
	public void gameHelperOpensTheScreenOnlyWhenTheUserAsks() {
		ActivityController<startup> game = Robolectric.buildActivity(startup.class).setup();
		startup activity = game.get();
		// A launch with no account opens no screen on its own.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		startup.ShowGoogleAchievementOutside();
		// A user request opens sign-in with GameHelper.RC_RESOLVE. Cancelling it starts nothing
		// further, not even the achievements screen.
		Intent screen = opened(activity, GoogleSignIn.ACTION_SIGN_IN, GameHelper.RC_RESOLVE);
		shadowOf(activity).receiveResult(screen, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		// the sign-in screen covers the game, which is stopped, and started again before its result
		startup.ShowGoogleAchievementOutside();
		screen = opened(activity, GoogleSignIn.ACTION_SIGN_IN, GameHelper.RC_RESOLVE);
		// The game stops while the screen covers it, the user signs in, and the OK result arrives
		// between restart and resume. Once the looper runs, the deferred request opens
		// achievements with code 222.
		game.pause().stop();
		GoogleSignIn.signInOnScreen("p1", "Ann");
		game.restart();
		shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, null);
		game.resume();
		idle();
		assertTrue(startup.isGooglePlusLogin());
		opened(activity, Achievements.ACTION_VIEW_ACHIEVEMENTS, 222);
	}

	@Test
	public void achievementsOpenAndUploadOnlyWhenSignedIn() {
		startup activity = launch(false);
		startup.uploadAchievement("a0", true, 5);
		// Uploads made while signed out record nothing.
		assertEquals(Collections.emptyMap(), Games.Achievements.steps);
		GoogleSignIn.signInOnScreen("p1", "Ann");
		startup.ShowGoogleAchievement();
		// Showing achievements while signed in first tells the engine onGooglePlusLoginOK with no
		// arguments.
		assertEquals(Arrays.asList(Collections.emptyList()), Engine.told("onGooglePlusLoginOK"));
		opened(activity, Achievements.ACTION_VIEW_ACHIEVEMENTS, 222);

		startup.uploadAchievement("a1", true, 5);
		startup.uploadAchievement("a2", false, 99);
		// a1 is incremental, so its 5 is stored as steps, while a2 is not and 99 leaves it locked.
		assertEquals(Collections.singletonMap("a1", 5), Games.Achievements.steps);
		assertEquals(Collections.emptySet(), Games.Achievements.unlocked);
		// For a non-incremental achievement, a value of 100 is what unlocks it.
		startup.uploadAchievement("a2", false, 100);
		assertEquals(Collections.singleton("a2"), Games.Achievements.unlocked);
	}

	@Test
	public void leaderboardsTakeScoresAndOpenOnlyWhenSignedIn() {
		startup activity = launch(false);
		startup.submitScoreToGooglePlayLeaderboard("lb", 1);
		// A score sent while signed out is dropped.
		assertEquals(Collections.emptyMap(), Games.Leaderboards.scores);
		GoogleSignIn.signInOnScreen("p1", "Ann");
		startup.submitScoreToGooglePlayLeaderboard("lb", 42);
		startup.submitScoreToGooglePlayWeeklyFansLeaderboard(7);
		assertEquals(Arrays.asList(42L), Games.Leaderboards.scores.get("lb"));
		// The weekly fans call submits to the board id "YOUR_LEADERBOARD_ID", and scores are
		// stored as longs.
		assertEquals(Arrays.asList(7L), Games.Leaderboards.scores.get("YOUR_LEADERBOARD_ID"));

		startup.showGooglePlayLeaderboard("lb");
		idle();
		// A named board opens with request code 9003 and carries its id in EXTRA_LEADERBOARD_ID,
		// while the Outside variant uses 222.
		assertEquals("lb", opened(activity, Leaderboards.ACTION_VIEW_LEADERBOARD, 9003).getStringExtra(Leaderboards.EXTRA_LEADERBOARD_ID));
		startup.showGooglePlayWeeklyFansLeaderboardOutside();
		assertEquals("YOUR_LEADERBOARD_ID", opened(activity, Leaderboards.ACTION_VIEW_LEADERBOARD, 222).getStringExtra(Leaderboards.EXTRA_LEADERBOARD_ID));
	}

	@Test
	public void googleSdkSignsInThroughStartupsResults() {
		startup activity = launch(false);
		GoogleSDK.uploadAchievement("a1", true, 5);
		GoogleSDK.submitScoreToGooglePlayLeaderboard("lb", 3);
		GoogleSDK.loginGoogleGame();
		idle();
		// GoogleSDK's sign-in screen uses its own request code, but the result still reaches it
		// through startup's activity.
		Intent screen = opened(activity, GoogleSignIn.ACTION_SIGN_IN, GoogleSDK.RC_SIGN_IN);
		shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, GoogleSignIn.signInOnScreen("p1", "Ann"));
		idle();
		assertEquals(ANN, Engine.told("setGoogleGameID"));

		// each call replaces the pending one's callbacks, so each is let finish first
		GoogleSDK.uploadAchievement("a1", true, 5);
		idle();
		GoogleSDK.uploadAchievement("a2", false, 100);
		idle();
		GoogleSDK.submitScoreToGooglePlayLeaderboard("lb", 42);
		idle();
		GoogleSDK.showGoogleAchievement();
		idle();
		opened(activity, Achievements.ACTION_VIEW_ACHIEVEMENTS, GoogleSDK.RC_ACHIEVEMENT_UI);
		GoogleSDK.showGooglePlayLeaderboard("lb");
		idle();
		opened(activity, Leaderboards.ACTION_VIEW_LEADERBOARD, GoogleSDK.RC_LEADERBOARD_UI);
		assertEquals(Collections.singletonMap("a1", 5), Games.Achievements.steps);
		assertEquals(Collections.singleton("a2"), Games.Achievements.unlocked);
		// Only 42 is recorded, so the score of 3 sent before sign-in never reached the board.
		assertEquals(Arrays.asList(42L), Games.Leaderboards.scores.get("lb"));

		GoogleSDK.logoutGoogleGame();
		assertFalse(GoogleSDK.isGoogleGameSignedIn());
	}

	@Test
	public void googleSdkFailuresRunTheFailureCallbackOnce() {
		AtomicInteger failures = new AtomicInteger();
		startup activity = launch(false);
		// Success adds 100 and failure adds 1, so the count shows which handler ran and how often.
		GoogleSDK.loginGoogleGameWithHandler(account -> failures.addAndGet(100), failures::incrementAndGet,
				GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
		idle();
		Intent screen = opened(activity, GoogleSignIn.ACTION_SIGN_IN, GoogleSDK.RC_SIGN_IN);
		shadowOf(activity).receiveResult(screen, Activity.RESULT_CANCELED, null);
		activity.finish();
		// A second cancelled result arriving after the activity has finished does not run the
		// failure handler again, so the count stays at 1.
		GoogleSDK.onActivityResult(GoogleSDK.RC_SIGN_IN, Activity.RESULT_CANCELED, null);
		assertEquals(1, failures.get());

		GoogleSDK.loginGoogleGameWithHandler(account -> failures.addAndGet(100), failures::incrementAndGet,
				GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
		idle();
		// With the activity finished, a new login fails on the looper and adds exactly one.
		assertEquals(2, failures.get());
	}
}
