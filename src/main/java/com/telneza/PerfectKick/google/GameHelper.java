/*
 * Wraps one GoogleApiClient that carries the Games API, the Plus API or both, and reports each
 * sign-in outcome to one listener. setup must run before onStart, beginUserInitiatedSignIn,
 * signOut or onActivityResult, because they all use the client it builds. onStart connects without
 * showing anything, so a failure there reaches onSignInFailed. beginUserInitiatedSignIn marks the
 * attempt, so a failure that has a resolution opens the sign-in screen under RC_RESOLVE. The
 * activity must pass its results to onActivityResult, which connects again after RESULT_OK. A
 * connection that succeeds by any path reaches onSignInSucceeded through onConnected.
 */
package com.telneza.PerfectKick.google;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;

/**
 * Signs the player in to the games and plus clients through one GoogleApiClient. onStart connects
 * quietly; only beginUserInitiatedSignIn opens the sign-in screen when the connection needs it.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	public static final int CLIENT_GAMES = 1;
	public static final int CLIENT_PLUS = 2;

	// request code of the sign-in screen opened to resolve a failed connection
	static final int RC_RESOLVE = 9001;

	private static String TAG = "GameHelper";

	Activity mActivity;
	int mRequestedClients;
	GoogleApiClient mGoogleApiClient = null;
	GameHelperListener mListener = null;
	boolean mUserInitiatedSignIn = false;

	public GameHelper(Activity activity, int clientsToUse) {
		mActivity = activity;
		mRequestedClients = clientsToUse;
	}

	public void setup(GameHelperListener listener) {
		mListener = listener;
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this);
		// clientsToUse is a bit mask: 3, which is CLIENT_GAMES | CLIENT_PLUS, adds both APIs, and
		// 1 adds only Games.API.
		if ((mRequestedClients & CLIENT_GAMES) != 0)
			builder.addApi(Games.API);
		if ((mRequestedClients & CLIENT_PLUS) != 0)
			builder.addApi(Plus.API);
		mGoogleApiClient = builder.build();
	}

	public GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}

	/**
	 * Before setup there is no client, so this returns false instead of throwing.
	 */
	public boolean isSignedIn() {
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}

	/**
	 * The activity is replaced because a resolution screen is started from it. The flag is cleared
	 * so that a connection started here never opens the screen, even after an earlier
	 * user-initiated attempt.
	 */
	public void onStart(Activity activity) {
		mActivity = activity;
		Log.d(TAG, "onStart: connecting quietly.");
		mUserInitiatedSignIn = false;
		mGoogleApiClient.connect();
	}

	public void onStop() {
		mGoogleApiClient.disconnect();
	}

	public void beginUserInitiatedSignIn() {
		mUserInitiatedSignIn = true;
		mGoogleApiClient.connect();
	}

	public void signOut() {
		GoogleSignIn.getClient(mActivity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
		mGoogleApiClient.disconnect();
	}

	/**
	 * Any other request code is ignored, so the activity can pass every result here.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != RC_RESOLVE)
			return;

		if (resultCode == Activity.RESULT_OK) {
			// mUserInitiatedSignIn is still true, so if this connection fails again with a
			// resolution, the screen opens again.
			mGoogleApiClient.connect();
		} else {
			Log.d(TAG, "sign-in screen closed with " + resultCode);
			mListener.onSignInFailed();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.d(TAG, "connected.");
		mListener.onSignInSucceeded();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.d(TAG, "connection suspended: " + cause);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.d(TAG, "connection failed: " + result.getErrorCode());
		// a quiet sign-in never shows the sign-in screen
		if (mUserInitiatedSignIn && result.hasResolution()) {
			try {
				// After the screen starts, the outcome arrives through onActivityResult, so the
				// listener is not called here.
				result.startResolutionForResult(mActivity, RC_RESOLVE);
				return;
			} catch (IntentSender.SendIntentException e) {
				Log.e(TAG, "can't open the sign-in screen " + e.getMessage());
			}
		}
		// This is reached for a quiet connection, for a failure with no resolution, or when the
		// screen could not be opened.
		mListener.onSignInFailed();
	}
}
