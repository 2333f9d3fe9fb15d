/*
 * Wraps Google Sign-In and Play Games for the game. Every public action goes through
 * loginGoogleGameWithHandler. That method stores one success listener and one failure runnable in
 * static fields, tries silent sign-in on the UI thread, and falls back to the interactive sign-in
 * screen started with RC_SIGN_IN. The host activity must forward onActivityResult here so the
 * stored callbacks also fire for that screen. Callbacks are cleared after each outcome, and a new
 * login replaces any pending ones. Once signed in, the actions fetch the player, open the
 * achievement or leaderboard screens, or submit steps and scores.
 */
package com.telneza.PerfectKick.google;

import android.app.Activity;
import android.content.Intent;

import com.telneza.Jnilib.GL2JNILib;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class GoogleSDK {
    private static final String GOOGLE_PLAY_WEEKLY_FANS_LEADERBOARD_ID =
            "YOUR_LEADERBOARD_ID";

    /**
     * These request codes go to startActivityForResult. Only RC_SIGN_IN is checked in
     * onActivityResult; the other two only tag the achievement and leaderboard screens.
     */
    public static final int RC_SIGN_IN = 1005;
    public static final int RC_ACHIEVEMENT_UI = 9003;
    public static final int RC_LEADERBOARD_UI = 9004;

    public interface GoogleLoginListener {
        void onLoginOK(GoogleSignInAccount account);
    }

    /**
     * Callbacks for the one login in progress. They are read by both the silent sign-in listener
     * and onActivityResult, and reset by clearCallbacks.
     */
    private static GoogleLoginListener cbGoogleGameLoginOK;
    private static Runnable cbGoogleLoginFailed;

    /**
     * Returns null when there is no activity or it is finishing or destroyed, so callers stop
     * instead of starting UI on a dead activity.
     */
    private static Activity requireActivity() {
        Activity a = startup.getActivity();
        if (a == null || a.isFinishing() || a.isDestroyed()) return null;
        return a;
    }

    public static void init(Activity activity) {
    }

    /**
     * Checks only for a cached last signed-in account on the current activity. Returns false when
     * no activity is available.
     */
    public static boolean isGoogleGameSignedIn() {
        Activity a = startup.getActivity();
        if (a == null) return false;
        return GoogleSignIn.getLastSignedInAccount(a) != null;
    }

    public static void loginGoogleGameWithHandler(
            GoogleLoginListener googleLoginOK,
            Runnable googleLoginFailed,
            GoogleSignInOptions gso) {

        // Clearing before storing means a login still waiting for its sign-in screen loses its
        // callbacks, so only the latest request is notified.
        clearCallbacks();
        cbGoogleGameLoginOK = googleLoginOK;
        cbGoogleLoginFailed = googleLoginFailed;

        Activity activity = requireActivity();
        // Without a usable activity, failure is reported right away on the caller's thread.
        if (activity == null) {
            if (cbGoogleLoginFailed != null) cbGoogleLoginFailed.run();
            clearCallbacks();
            return;
        }

        activity.runOnUiThread(() -> {
            // Checked again because the activity may finish between posting this runnable and
            // running it on the UI thread.
            if (activity.isFinishing() || activity.isDestroyed()) {
                if (cbGoogleLoginFailed != null) cbGoogleLoginFailed.run();
                clearCallbacks();
                return;
            }

            GoogleSignInClient signInClient = GoogleSignIn.getClient(activity, gso);

            // Try silent sign-in first; fall back to the interactive sign-in screen
            Task<GoogleSignInAccount> task = signInClient.silentSignIn();
            // Registering with the activity lets the Tasks API drop this listener when the
            // activity stops.
            task.addOnCompleteListener(activity, task1 -> {
                // If the activity is gone, the callbacks are dropped without running the failure
                // runnable.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    clearCallbacks();
                    return;
                }

                if (task1.isSuccessful()) {
                    GoogleSignInAccount account = task1.getResult();
                    if (cbGoogleGameLoginOK != null) cbGoogleGameLoginOK.onLoginOK(account);
                    clearCallbacks();
                } else {
                    // Silent sign-in failed, so the interactive screen is launched. The callbacks
                    // stay stored until onActivityResult receives RC_SIGN_IN.
                    Intent intent = signInClient.getSignInIntent();
                    if (intent != null && !activity.isFinishing()) {
                        activity.startActivityForResult(intent, RC_SIGN_IN);
                    } else {
                        if (cbGoogleLoginFailed != null) cbGoogleLoginFailed.run();
                        clearCallbacks();
                    }
                }
            });
        });
    }

    /**
     * Passes the player ID and display name to GL2JNILib. No failure runnable is given, so a
     * failed sign-in reports nothing; only a failed player lookup calls onGoogleGameLoginFailed.
     */
    public static void loginGoogleGame() {
        loginGoogleGameWithHandler(googleSignInAccount -> {
            Activity activity = requireActivity();
            if (activity == null) return;

            Games.getPlayersClient(activity, googleSignInAccount)
                    .getCurrentPlayer()
                    .addOnSuccessListener(player -> {
                        GL2JNILib.setGoogleGameID(player.getPlayerId(), player.getDisplayName());
                    })
                    .addOnFailureListener(e -> GL2JNILib.onGoogleGameLoginFailed());
        }, null, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
    }

    /**
     * The sign-out task is not observed, and any stored callbacks are left in place.
     */
    public static void logoutGoogleGame() {
        Activity activity = requireActivity();
        if (activity == null) return;
        activity.runOnUiThread(() -> {
            GoogleSignInClient c = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
            c.signOut();
        });
    }

    public static void showGoogleAchievement() {
        loginGoogleGameWithHandler(account -> {
            Activity activity = requireActivity();
            if (activity == null) return;
            Games.getAchievementsClient(activity, account).getAchievementsIntent()
                    .addOnSuccessListener(intent -> activity.startActivityForResult(intent, RC_ACHIEVEMENT_UI));
        }, null, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
    }

    /**
     * Returns unless already signed in, so progress never brings up the interactive screen. The
     * login call then only supplies the account.
     */
    public static void uploadAchievement(final String achievementId, final boolean bIncrement, final int numSteps) {
        if (!isGoogleGameSignedIn()) {
            return;
        }
        loginGoogleGameWithHandler(account -> {
            Activity activity = requireActivity();
            if (activity == null) return;

            activity.runOnUiThread(() -> {
                // For incremental achievements, numSteps is set as the absolute step count. Other
                // achievements unlock only at 100 or more, so 99 does nothing and 100 unlocks.
                if (bIncrement) {
                    Games.getAchievementsClient(activity, account).setSteps(achievementId, numSteps);
                } else {
                    if (numSteps >= 100) {
                        Games.getAchievementsClient(activity, account).unlock(achievementId);
                    }
                }
            });
        }, null, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
    }

    public static void submitScoreToGooglePlayWeeklyFansLeaderboard(final long score) {
        submitScoreToGooglePlayLeaderboard(GOOGLE_PLAY_WEEKLY_FANS_LEADERBOARD_ID, score);
    }

    /**
     * As with achievements, scores are only sent when an account is already signed in.
     */
    public static void submitScoreToGooglePlayLeaderboard(final String leaderboardId, final long score) {
        if (!isGoogleGameSignedIn()) {
            return;
        }

        loginGoogleGameWithHandler(account -> {
            Activity activity = requireActivity();
            if (activity == null) return;

            Games.getLeaderboardsClient(activity, account)
                    .submitScore(leaderboardId, score);
        }, null, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
    }

    public static void showGooglePlayWeeklyFansLeaderboard() {
        showGooglePlayLeaderboard(GOOGLE_PLAY_WEEKLY_FANS_LEADERBOARD_ID);
    }

    /**
     * Unlike submitting, showing the leaderboard does not require an earlier sign-in and may bring
     * up the interactive screen.
     */
    public static void showGooglePlayLeaderboard(final String leaderboardId) {
        loginGoogleGameWithHandler(new GoogleLoginListener() {
            @Override
            public void onLoginOK(GoogleSignInAccount googleSignInAccount) {
                Activity activity = requireActivity();
                if (activity == null) return;

                Games.getLeaderboardsClient(activity, googleSignInAccount).getLeaderboardIntent(leaderboardId)
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                activity.startActivityForResult(
                                    intent, RC_LEADERBOARD_UI);
                            }
                        });
            }
        }, null, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
    }

    /**
     * Only RC_SIGN_IN is handled. Results from the achievement and leaderboard screens are
     * ignored.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            Activity activity = requireActivity();
            if (activity == null) {
                clearCallbacks();
                return;
            }

            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in fails or is cancelled, which runs the
                // failure runnable. The callbacks are cleared either way.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (cbGoogleGameLoginOK != null) cbGoogleGameLoginOK.onLoginOK(account);
            } catch (ApiException e) {
                if (cbGoogleLoginFailed != null) cbGoogleLoginFailed.run();
            }
            clearCallbacks();
        }
    }

    private static void clearCallbacks() {
        cbGoogleGameLoginOK = null;
        cbGoogleLoginFailed = null;
    }

}
