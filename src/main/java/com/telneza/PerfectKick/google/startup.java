/*
 * Connects the native game layer (GL2JNILib) to in-app billing, Google sign-in, Play Games
 * leaderboards and achievements, and Tapsell rewarded video ads. The static entry points reach the
 * live activity through s_inst, which onCreate sets, so none of them may run before the activity
 * is created; most post their work to the UI thread. A purchase runs BuyPack, then
 * mPurchaseFinishedListener, then consumption, then setIAPPayData and setIAPComplete. Sign-in
 * callbacks wait in static fields until a GameHelper listener method or onActivityResult runs and
 * clears them. An ad is fetched into the static ad field by fetchADVideo, shown by showADVideo,
 * and the reward listener reports the outcome.
 */
package com.telneza.PerfectKick.google;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.telneza.Jnilib.GL2JNILib;
import com.telneza.PerfectKick.PerfectKickActivity;
import com.telneza.PerfectKick.util.IabHelper;
import com.telneza.PerfectKick.util.IabResult;
import com.telneza.PerfectKick.util.Inventory;
import com.telneza.PerfectKick.util.Purchase;
import com.telneza.PerfectKick.util.SkuDetails;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import ir.tapsell.sdk.Tapsell;
import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellAdRequestListener;
import ir.tapsell.sdk.TapsellAdRequestOptions;
import ir.tapsell.sdk.TapsellAdShowListener;
import ir.tapsell.sdk.TapsellConfiguration;
import ir.tapsell.sdk.TapsellRewardListener;
import ir.tapsell.sdk.TapsellShowOptions;

import java.util.ArrayList;

/**
 * Registered with GameHelper in onCreate, so the helper's sign-in outcomes arrive through
 * onSignInSucceeded and onSignInFailed.
 */
public class startup extends PerfectKickActivity implements GameHelper.GameHelperListener {

    private static String TAG = "CafeBazaar";
	/**
	 * Created in onCreate with both the games and the Plus clients; the older API calls
	 * (Plus.PeopleApi, Games.Achievements, Games.Leaderboards) all use its getApiClient().
	 */
	protected GameHelper mHelper;
	
	/**
	 * onActivityResult treats only 1005 as the sign-in result, so this code must stay different
	 * from RC_Google_SIGN_IN_CODE.
	 */
	static final int RC_REQUEST = 10001;	// arbitrary request code for the purchase flow

	// SKU's definitions
	// A String[] and String to link to the real 'pack' information
	public static String[] SKU_PACK_IDS = { "cafebazaar.pk.pack0", "cafebazaar.pk.pack1", "cafebazaar.pk.pack2",
			"cafebazaar.pk.pack3", "cafebazaar.pk.pack4", "cafebazaar.pk.pack5" };

	/**
	 * Entry i is the display price for SKU_PACK_IDS[i]; mGotSkuDetailsListener indexes both arrays
	 * with one loop counter, so they must keep the same order and length.
	 */
	public static String[] SKU_PACK_PRICE_IN_ENGLISH = {"۳۸٬۰۰۰ ریال", "۱۹۰٬۰۰۰ ریال", "۳۸۰٬۰۰۰ ریال", "۷۶۰٬۰۰۰ ریال", "۱٬۹۰۰٬۰۰۰ ریال", "۳٬۸۰۰٬۰۰۰ ریال"};

	static String sku_prices = null;

	/**
	 * Set in onCreate before super.onCreate and never cleared; every static method dereferences
	 * it, so a call made before the first onCreate throws NullPointerException.
	 */
	static startup s_inst;

	/**
	 * Returns the most recently created instance, or null if onCreate has not run yet.
	 */
	public static startup getActivity() {
		return s_inst;
	}

    public static final String appKey = "YOUR_TAPSELL_APP_KEY";
    public static final String rewardedZoneId = "YOUR_TAPSELL_ZONE_ID";

	// The helper object
	IabHelper mIabHelper;

	// Called when the SKU details query finishes; passes the pack info to the game
	IabHelper.QueryInventoryFinishedListener mGotSkuDetailsListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(
				IabResult result, Inventory inventory) {
			Log.d(TAG, "Query sku details finished.");

			// have we been disposed of in the meantime? If so, quit.
			if (mIabHelper == null) return;

			// Is it a failure?
			if (result.isFailure()) {
				Log.e(TAG, "Failed to query sku details: " + result);
				return;
			}

			Log.d(TAG, "Query sku details was successful.");

			// Builds one string of three semicolon-terminated fields per pack, in SKU_PACK_IDS
			// order: store ID, store price, display price. Two packs give
			// "cafebazaar.pk.pack0;p0;d0;cafebazaar.pk.pack1;p1;d1;", with a trailing semicolon.
			String lines = new String();

			for (int i = 0; i < SKU_PACK_IDS.length; i++) {
				SkuDetails skuDetails = inventory.getSkuDetails(SKU_PACK_IDS[i]);

				String line = new String();
				line += skuDetails.getSku() + ";";
				line += skuDetails.getPrice() + ";";		// Price
				line += SKU_PACK_PRICE_IN_ENGLISH[i] + ";";

				lines += line;
			}

			// The native side gets every pack in a single call, and only after all six lookups
			// succeed.
			GL2JNILib.setIAPInfo(lines);

			Log.d(TAG, "Initial inventory sku details finished.");
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Decodes a fixed Base64 text and shows it as a long toast on every creation. new
		// String(byte[]) uses the platform default charset.
		byte[] data = Base64.decode("ICDvvKHvvLDvvKvvvKjvvY/vvY3vvYXvvI7vvY7vvYXvvZQgICA=", Base64.DEFAULT);
		Toast.makeText(this, new String(data), Toast.LENGTH_LONG).show();

		// Assigned before super.onCreate, so anything the parent's onCreate triggers that reaches
		// a static entry point already sees this instance.
		s_inst = this;
		super.onCreate(savedInstanceState);

        // initialize tapsell

        TapsellConfiguration tapsellConfig = new TapsellConfiguration(this);

        tapsellConfig.setDebugMode(false);
        tapsellConfig.setPermissionHandlerMode(1);

        // Tapsell must be initialized before the reward listener is set and before loadAd calls
        // requestAd.
        Tapsell.initialize(this, tapsellConfig, appKey);
        Tapsell.setRewardListener(new TapsellRewardListener() {
            @Override
            public void onAdShowFinished(TapsellAd ad, boolean completed) {
				// The ready flag is cleared after every show, completed or not, so isADVideoReady
				// stays false until fetchADVideo brings a new ad. The ad field itself keeps the
				// shown ad.
				mIsADVideoReady = false;
				// The native side receives the completion flag and decides the reward; the
				// rewarded-ad branch below only logs.
				GL2JNILib.setHeyzapVideoPlayingSuccess(completed);

				if (ad != null && ad.isRewardedAd() && completed) {
                    //reward the user for watching the ad to completion
                    Log.d(TAG, "video has been played over, give reward.");
                }
            }
        });

		// create the GameHelper (games and plus clients)
		mHelper = new GameHelper(this, GameHelper.CLIENT_GAMES | GameHelper.CLIENT_PLUS);
		// Passing this as the listener routes sign-in results to onSignInSucceeded and
		// onSignInFailed.
		mHelper.setup(this);

		// Check that the sample placeholders have been replaced
		String base64EncodedPublicKey = "";
		if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
			throw new RuntimeException("Please put your app's public key in MainActivity.java. See README.");
		}
		// Throws from onCreate, so the activity fails to start while the package name begins with
		// com.example.
		if (getPackageName().startsWith("com.example")) {
			throw new RuntimeException("Please change the sample's package name! See README.");
		}

		// Create the helper, passing it our context and the public key to verify signatures with
		Log.d(TAG, "Creating IAB helper.");
		// Created before startSetup. RequestProductInfo, BuyPack and onActivityResult all use this
		// field.
		mIabHelper = new IabHelper(this, base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set this to false).
		mIabHelper.enableDebugLogging(false);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "Starting setup.");
		// Setup finishes asynchronously, and its listener only logs the outcome.
		mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.e(TAG, "Problem setting up in-app billing: " + result);
					return;
				}

				// have we been disposed of in the meantime? If so, quit.
				if (mIabHelper == null) return;

				Log.d(TAG, "Setup successful. Querying inventory.");
			}
		});
		
		// a purchase was still pending when the activity was recreated: report it as failed
		if( mIsPurchasing ){
			// mIsPurchasing is static, so it survives activity recreation within the same process.
			// A new instance that finds it still set tells the native side the purchase failed and
			// clears the flag.
			GL2JNILib.setIAPComplete(false);
			mIsPurchasing = false;
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();

		// keep the callbacks of a sign-in whose screen stopped the activity
		if (!mHelper.mUserInitiatedSignIn) {
			// Unless the helper is in a sign-in the user started, pending callbacks are dropped
			// before mHelper.onStart. A sign-in that completes from onStart then does not run
			// callbacks left over from an earlier request.
			cbGoogleLoginOK = null;
			cbGoogleLoginFailed = null;
		}
		mHelper.onStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Forwarded after the parent so the helper sees the stop on every activity stop.
		mHelper.onStop();
	}
	
	static void RequestProductInfo(String[] products) {
		// The inventory query runs on the UI thread over the fixed SKU_PACK_IDS list, and its
		// result goes to mGotSkuDetailsListener.
		s_inst.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ArrayList<String> skuLists = new ArrayList<String>();

				for (int i = 0; i < SKU_PACK_IDS.length; i++)
					skuLists.add(SKU_PACK_IDS[i]);

				s_inst.mIabHelper.queryInventoryAsync(true, skuLists, s_inst.mGotSkuDetailsListener);
			}
		});
	}
	
	/**
	 * An empty product returns false without touching billing; a null product throws
	 * NullPointerException. The purchase screen's result reaches onActivityResult, which hands it
	 * to mIabHelper and so to mPurchaseFinishedListener.
	 */
	static boolean BuyPack(String product) {
		if( product.length() == 0 )
			return false;
		
		// An empty developer payload is sent with every purchase.
		String payload = "";
		s_inst.mIabHelper.launchPurchaseFlow(s_inst, product, RC_REQUEST, s_inst.mPurchaseFinishedListener, payload);
		// Set after the flow is launched, and cleared by mPurchaseFinishedListener or, if the
		// activity is recreated first, by onCreate.
		mIsPurchasing = true;
		return true;
	}
	
	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			// if we were disposed of in the meantime, quit.
			if (mIabHelper == null) return;

			if (result.isSuccess()) {
				// successfully consumed, so hand the purchase data to the game
				Log.d(TAG, "Consumption successful. Provisioning.");

				// The receipt JSON and signature reach the native side before the success flag, so
				// the data is in place when completion is reported.
				GL2JNILib.setIAPPayData(purchase.getOriginalJson(), purchase.getSignature());
				GL2JNILib.setIAPComplete(true);
			}
			else {
				Log.e(TAG, "Error while consuming: " + result);
			}

			Log.d(TAG, "End consumption flow.");
		}
	};
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener(){
		public void onIabPurchaseFinished(IabResult result, Purchase purchase){
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			// if we were disposed of in the meantime, quit.
			if (mIabHelper == null) return;
			
			// On a failed purchase the native side hears false right away, and no consumption is
			// attempted.
			if( result.isFailure() ) {
				GL2JNILib.setIAPComplete(false);
				mIsPurchasing = false;
				return;
			}

			// Success is not reported here; the native side gets setIAPComplete(true) only from
			// mConsumeFinishedListener after consumption succeeds.
			mIabHelper.consumeAsync(purchase,mConsumeFinishedListener);
			// The flag clears as soon as consumption starts, before its result is known.
			mIsPurchasing = false;
		}
	};
	
	/**
	 * Used for the achievements screen and the older leaderboard screen; onActivityResult has no
	 * branch of its own for it.
	 */
	private static final int REQUEST_LEADERBOARD = 222;
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		
		// While mIabHelper is null every later branch is skipped, including the sign-in result and
		// the GameHelper and GoogleSDK forwarding.
		if (mIabHelper == null) return;
		
		// Result of the interactive Google sign-in
		if (requestCode == RC_Google_SIGN_IN_CODE) {

			// getResult throws ApiException when the interactive sign-in failed, which runs the
			// failure callback instead of the success listener. Both fields are cleared after
			// either outcome, so each request's callbacks run at most once.
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			try {
				 GoogleSignInAccount account = task.getResult(ApiException.class);
				if (cbGoogleGameLoginOK != null) {
					cbGoogleGameLoginOK.onLoginOK(account);
				}
			} catch (ApiException e) {
				if (cbGoogleLoginFailed != null) {
					cbGoogleLoginFailed.run();
				}
			}
			cbGoogleGameLoginOK = null;
			cbGoogleLoginFailed = null;
		}
		
		// Pass on the activity result to the helper for handling
		if (!mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app billing...
			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
		
		// Every result also reaches GameHelper and GoogleSDK, whether or not the billing helper
		// handled it.
		if( mHelper != null )
			mHelper.onActivityResult(requestCode, resultCode, data);

		GoogleSDK.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Logs the message and shows it in an alert dialog with an "Error: " prefix.
     */
    void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        alert("Error: " + message);
    }

    /**
     * Shows a modal dialog, so it must be called on the UI thread; the OK button has no listener
     * and only dismisses it.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }
    
    @Override
    public void onSignInFailed() {
		if (cbGoogleLoginFailed != null) {
			s_inst.runOnUiThread( cbGoogleLoginFailed );
		}
		
		cbGoogleLoginFailed = null;
	}

	@Override
	public void onSignInSucceeded() {
	   	// Posted the same way as the failure path; here only cbGoogleLoginOK is cleared.
	   	if (cbGoogleLoginOK != null) {
	   		// run the callback if it's defined
	   		s_inst.runOnUiThread( cbGoogleLoginOK );
	   	}
	   	
	   	// clear callback
		cbGoogleLoginOK = null;
	}

	/**
	 * Static flags are shared by every instance and read from both native-triggered calls and UI
	 * callbacks.
	 */
	static boolean mIsPurchasing = false;
	/**
	 * True from onAdAvailable until the reward listener's onAdShowFinished.
	 */
	static boolean mIsADVideoReady = false;
	
	/**
	 * One pending GameHelper callback pair at a time; a new LoginGooglePlusWithHandler call
	 * overwrites any earlier pair. cbGoogleLoginFailed is also shared with the games sign-in path.
	 */
	static Runnable cbGoogleLoginOK = null;
	static Runnable cbGoogleLoginFailed = null;

	/**
	 * Filled by LoginGooglePlus, combined with the games player ID in LoginGoogleGame, and reset
	 * there after either outcome.
	 */
	static String google_plus_Uid = "";
	
	/**
	 * The callbacks are stored before the UI-thread work so they are in place when the helper
	 * reports. If the user is already signed in, the success callback runs at once on the UI
	 * thread and both fields clear. Otherwise the outcome arrives later through onSignInSucceeded
	 * or onSignInFailed.
	 */
	void LoginGooglePlusWithHandler(Runnable cbLoginOK, Runnable cbLoginFailed) {
		cbGoogleLoginOK = cbLoginOK;
		cbGoogleLoginFailed = cbLoginFailed;

		s_inst.runOnUiThread( new Runnable() {
			public void run() {
				if (mHelper.isSignedIn()) {
					// if we're already logged in, simply call the callback
					if (cbGoogleLoginOK != null) {
						cbGoogleLoginOK.run();
					}

					// clear the call back			
					cbGoogleLoginOK = null;
					cbGoogleLoginFailed = null;
				} else {
					// in all other cases, start the sign in flow 
					mHelper.beginUserInitiatedSignIn();
				}
			}
		} );
	}

	/**
	 * After the GameHelper sign-in, stores the Plus person ID when one is available and then
	 * chains into the games sign-in. No failure callback is given.
	 */
	static void LoginGooglePlus() {
		s_inst.LoginGooglePlusWithHandler( new Runnable() {
			public void run() {
				Person currentPerson = Plus.PeopleApi
						.getCurrentPerson(s_inst.mHelper.getApiClient());
				if (currentPerson != null) {
					Log.i(TAG,"google plus id is " + currentPerson.getId());
					google_plus_Uid = currentPerson.getId();
				}
				LoginGoogleGame();
			}
		},
		null);
	}
	
	/**
	 * Sign-out runs on the UI thread through the helper.
	 */
	static void LogoutGooglePlus() {
		s_inst.runOnUiThread( new Runnable() {
			public void run() {
				
				s_inst.mHelper.signOut();
			}
		} );
	}
	
	/**
	 * Checks for null first, so it returns false before onCreate has created the helper.
	 */
	static boolean isGooglePlusLogin() {
		return s_inst.mHelper != null  && s_inst.mHelper.isSignedIn(); 
	}

	/**
	 * True for any cached account, whatever scopes it was granted.
	 */
	static boolean isGoogleGameSignedIn() {
		return GoogleSignIn.getLastSignedInAccount(s_inst) != null;
	}

	interface GoogleLoginListener
	{
		public void onLoginOK(GoogleSignInAccount account);
	}

	/**
	 * Shared by the silent path in LoginGoogleGameWithHandler and the interactive path in
	 * onActivityResult; a new request overwrites a pending one.
	 */
	static GoogleLoginListener cbGoogleGameLoginOK = null;
	static int RC_Google_SIGN_IN_CODE = 1005;

	/**
	 * Stores the callbacks, then tries a silent sign-in with the given options. Success calls the
	 * listener at once; failure starts the interactive sign-in under RC_Google_SIGN_IN_CODE, whose
	 * result onActivityResult handles. The failure runnable runs only if that interactive sign-in
	 * also fails.
	 */
	void LoginGoogleGameWithHandler(GoogleLoginListener cbLoginGameOK, Runnable cbLoginFailed, GoogleSignInOptions gso ) {
		cbGoogleGameLoginOK = cbLoginGameOK;
		cbGoogleLoginFailed = cbLoginFailed;
		s_inst.runOnUiThread( new Runnable() {
			public void run() {
				// try a silent sign-in first, fall back to the interactive sign-in
				GoogleSignIn.getClient(s_inst, gso)
						.silentSignIn()
						.addOnCompleteListener(
								s_inst,
								new OnCompleteListener<GoogleSignInAccount>() {
									@Override
									public void onComplete(
											@NonNull Task<GoogleSignInAccount>
													task) {
										if (task.isSuccessful()) {
											GoogleSignInAccount account =
													task.getResult();

											if (cbGoogleGameLoginOK != null) {
												cbGoogleGameLoginOK.onLoginOK(account);
											}

											// Only the success listener is cleared on the silent
											// path; cbGoogleLoginFailed stays set.
											cbGoogleGameLoginOK = null;
										} else {
											// Player will need to sign-in explicitly using the UI.
											Intent signInIntent =
													GoogleSignIn.getClient(
															s_inst, gso)
															.getSignInIntent();
											s_inst.startActivityForResult(
													signInIntent,
													RC_Google_SIGN_IN_CODE);
										}
									}
								});
			}
		} );
	}

	static void LoginGoogleGame() {
		// The games sign-in is followed by a current-player lookup that sends the ID and name to
		// the native side. With player ID P1 and stored Plus ID 42 the ID is "P1,42"; with no Plus
		// ID stored it is just "P1".
		s_inst.LoginGoogleGameWithHandler(new GoogleLoginListener() {
			@Override
			public void onLoginOK(GoogleSignInAccount account) {
				// Call GamesClient calls only once you have a GoogleSignInAccount!!

				Games.getPlayersClient(s_inst, account)
						.getCurrentPlayer()
						.addOnSuccessListener(new OnSuccessListener<Player>() {
							@Override
							public void onSuccess(Player player) {
								String id = null;
								if(google_plus_Uid == "") {
                                    id = player.getPlayerId();
                                }else {
									id = player.getPlayerId() + ","+ google_plus_Uid;
                                }
								Log.i(TAG,"google id is " + id   + " account displayName =" + account.getDisplayName());

								// Sends the player's display name, not the account's; the account
								// name is only logged.
								GL2JNILib.setGoogleGameID(id, player.getDisplayName());
								google_plus_Uid = "";
							}
						})
						.addOnFailureListener(new OnFailureListener() {
							@Override
							public void onFailure(@NonNull Exception e) {
								Log.i(TAG,"failed to get google game id " + e.getMessage());
								// The lookup failure goes to the native side, and the Plus ID is
								// reset so a later sign-in does not reuse it.
								GL2JNILib.onGoogleGameLoginFailed();
								google_plus_Uid = "";
							}
						});

			}
		}, null, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
	}

	static void LogoutGoogleGame() {
		s_inst.runOnUiThread( new Runnable() {
			public void run() {
				// Signs out of the games sign-in client; the completion listener logs the same
				// line whether the task succeeded or failed.
				GoogleSignIn.getClient(s_inst, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
						.signOut()
						.addOnCompleteListener(
							s_inst,
							new OnCompleteListener<Void>() {
								@Override
								public void onComplete(@NonNull Task<Void> task) {
									Log.i(TAG,"googlegame signOut: was already disconnected, ignoring.");
								}
							});
			}
		} );
	}

	/**
	 * Runs after a GameHelper sign-in, tells the native side that sign-in succeeded, then opens
	 * the achievements screen.
	 */
	static void ShowGoogleAchievement() {
		s_inst.LoginGooglePlusWithHandler( new Runnable() {
			public void run() {
				GL2JNILib.onGooglePlusLoginOK();
				
				Intent intent = Games.Achievements.getAchievementsIntent(s_inst.mHelper.getApiClient());
				s_inst.startActivityForResult(intent, REQUEST_LEADERBOARD);
			}
		},
		null);
	}

	/**
	 * Same as ShowGoogleAchievement but without the native sign-in notice.
	 */
	static void ShowGoogleAchievementOutside() {
		s_inst.LoginGooglePlusWithHandler( new Runnable() {
			public void run() {
				Intent intent = Games.Achievements.getAchievementsIntent(s_inst.mHelper.getApiClient());
				s_inst.startActivityForResult(intent, REQUEST_LEADERBOARD);
			}
		},
		null);
	}
	
	/**
	 * Does nothing unless either the GameHelper or the games sign-in is active; otherwise a
	 * RunUploadAchievement built from the same arguments is posted to the UI thread.
	 */
	static void uploadAchievement(final String achievementID, final boolean isInc, final int Count)
	{
		// シングルログイン(ゲームサービス)またはGoogle+ログインが出来ていなければ処理しない
		if(!(isGooglePlusLogin() || isGoogleGameSignedIn())) return;

		s_inst.runOnUiThread(new RunUploadAchievement(s_inst,achievementID,isInc,Count));
	}
	
	private static final String GOOGLE_PLAY_WEEKLY_FANS_LEADERBOARD_ID = "YOUR_LEADERBOARD_ID";

	static void submitScoreToGooglePlayWeeklyFansLeaderboard(long score)
	{
		submitScoreToGooglePlayLeaderboard(GOOGLE_PLAY_WEEKLY_FANS_LEADERBOARD_ID, score);
	}
	
	/**
	 * Uses the cached account and does no sign-in check of its own, so callers perform it. The
	 * outcome is only logged, with the score.
	 */
	static void submitScoreToLeaderboard(String leaderboardID, final long score)
	{
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(s_inst);

		Games.getLeaderboardsClient(s_inst,account)
				.submitScoreImmediate(leaderboardID, score )
				.addOnCompleteListener(new OnCompleteListener<ScoreSubmissionData>() {
					@Override
					public void onComplete(@NonNull Task<ScoreSubmissionData> task1)
					{
						if (task1.isSuccessful()) {
							Log.i(LEADERBOARD_TAG, "Submit leaderboard score succeed : " + score);
						}else {
							Log.w(LEADERBOARD_TAG, "Submit leaderboard score failed : " + score);
						}
					}
				});

	}
	/**
	 * After the shared gate, a user signed in only through GameHelper is first taken through the
	 * games sign-in. The score is submitted only from that login's success listener, so it is
	 * dropped if the sign-in fails.
	 */
	static void submitScoreToGooglePlayLeaderboard(final String leaderboardID, final long score)
	{
		// シングルログイン(ゲームサービス)またはGoogle+ログインが出来ていなければ処理しない
		if(!(isGooglePlusLogin() || isGoogleGameSignedIn())) return;
		
		Log.i(TAG,"submitScoreToGooglePlayLeaderboard " + score);

		// シングルログインが出来ていない場合はシングルログインを試みる
		// ※Google+か、シングルログイン完了後にコールバックでLeaderboardを送信する
		if(isGoogleGameSignedIn() == false) {
			s_inst.LoginGoogleGameWithHandler(new GoogleLoginListener() {
				@Override
				public void onLoginOK(GoogleSignInAccount account) {
					submitScoreToLeaderboard(leaderboardID, score);
				}
			}, null, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
		}else{
			submitScoreToLeaderboard(leaderboardID, score);
		}
	}

	static void showGooglePlayWeeklyFansLeaderboard()
	{
		showGooglePlayLeaderboard(GOOGLE_PLAY_WEEKLY_FANS_LEADERBOARD_ID);
	}
	
	static void showGooglePlayWeeklyFansLeaderboardOutside()
	{
		showGooglePlayLeaderboardOutside(GOOGLE_PLAY_WEEKLY_FANS_LEADERBOARD_ID);
	}
	
	private static final String LEADERBOARD_TAG = "Leaderboard";


	/**
	 * Same gate as score submission. The check and any games sign-in run on the UI thread, and the
	 * leaderboard opens only after that sign-in succeeds.
	 */
	static void showGooglePlayLeaderboard(final String leaderboardID){

		// シングルログイン(ゲームサービス)またはGoogle+ログインが出来ていなければ処理しない
		if(!(isGooglePlusLogin() || isGoogleGameSignedIn())) return;

		s_inst.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				// シングルログインが出来ていない場合はシングルログインを試みる
				// ※Google+か、シングルログイン完了後にコールバックでリーダーボード表示
				if (isGoogleGameSignedIn() == false) {

					s_inst.LoginGoogleGameWithHandler(new GoogleLoginListener() {
						@Override
						public void onLoginOK(GoogleSignInAccount account) {
							showLeaderboard(leaderboardID);
							Log.i(LEADERBOARD_TAG, "Sing in success before get leaderboard data");
						}
					}, null, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);

					// ログインフローへ入った場合はここで処理終わり
				} else {
					showLeaderboard(leaderboardID);
				}
			}
		});
	}
	/**
	 * Also requires a GameHelper sign-in, then notifies the native side and opens the leaderboard
	 * from the cached games account under request code 9003. If the intent request fails, nothing
	 * is shown and nothing is logged.
	 */
	static void showLeaderboard(String leaderboardId)
	{
		s_inst.LoginGooglePlusWithHandler(new Runnable() {
			public void run() {
				GL2JNILib.onGooglePlusLoginOK();
				Games.getLeaderboardsClient(s_inst, GoogleSignIn.getLastSignedInAccount(s_inst))
						.getLeaderboardIntent(leaderboardId)
						.addOnSuccessListener(new OnSuccessListener<Intent>() {
							@Override
							public void onSuccess(Intent intent) {
								s_inst.startActivityForResult(intent, 9003);
								Log.i(LEADERBOARD_TAG,"Show leaderboard successful");
							}
						});
			}
		},
				null);
	}
	
	/**
	 * Uses the older API through the GameHelper client and request code 222, with no native
	 * sign-in notice.
	 */
	static void showGooglePlayLeaderboardOutside(String leaderboardID){
		s_inst.LoginGooglePlusWithHandler( new Runnable() {
			public void run() {
				Intent intent = Games.Leaderboards.getLeaderboardIntent(
						s_inst.mHelper.getApiClient(),
						leaderboardID);
				s_inst.startActivityForResult(intent, REQUEST_LEADERBOARD);
			}
		},
		null);
	}

	static boolean isADVideoReady()
	{
        // Reports only the flag; it does not check whether the stored ad is still valid.
        return mIsADVideoReady;
	}

	/**
	 * Shows the stored ad on the UI thread only when it exists and is valid; otherwise it just
	 * logs why. The completion result reaches the game through the reward listener set in
	 * onCreate, not through this show listener.
	 */
	static void showADVideo()
	{
        s_inst.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ad != null && ad.isValid()) {
                    TapsellShowOptions showOptions = new TapsellShowOptions();
                    showOptions.setBackDisabled(false);
                    showOptions.setImmersiveMode(true);
                    showOptions.setRotationMode(3);
                    showOptions.setShowDialog(true);

                    ad.show(s_inst, showOptions, new TapsellAdShowListener() {
                        @Override
                        public void onOpened(TapsellAd ad) {
                            Log.d("tapsell", "ad opened");
                        }

                        @Override
                        public void onClosed(TapsellAd ad) {
                            Log.d("tapsell", "ad closed");
                        }
                    });
                } else {
                    if (ad == null) {
                        Log.e("tapsell", "null ad");
                    } else {
                        Log.e("tapsell", "ad file removed? " + ad.isFileRemoved());
                        Log.e("tapsell", "invalid ad, id=" + ad.getId());
                    }
                }
            }
        });
	}

    /**
     * Holds the last ad from onAdAvailable; it is replaced on each new load and not cleared after
     * showing.
     */
    static TapsellAd ad;

	/**
	 * Only onAdAvailable changes state, by storing the ad and raising the ready flag. Errors, no
	 * ad, no network and expiry only log, leaving any earlier ad and flag as they were.
	 */
	static void loadAd(String zoneId)
    {
        TapsellAdRequestOptions requestOptions = new TapsellAdRequestOptions(2);

        Tapsell.requestAd(s_inst, zoneId, requestOptions, new TapsellAdRequestListener() {
            @Override
            public void onAdAvailable(TapsellAd result) {
                ad = result;
				mIsADVideoReady = true;
                Log.d("Tapsell", "Ad is available");
            }

            @Override
            public void onError(String error) {

                Log.e("Tapsell", "Error: " + error);
            }

            @Override
            public void onNoAdAvailable() {
                Log.d("Tapsell", "No ad available");
            }

            @Override
            public void onNoNetwork() {
                Log.d("Tapsell", "No network");
            }

            @Override
            public void onExpiring(TapsellAd ad) {
            }
        });
    }

	/**
	 * Requests a new rewarded ad on the UI thread for the rewarded zone.
	 */
	static void fetchADVideo()
	{
		s_inst.runOnUiThread(new Runnable() {
			public void run() {
                loadAd(rewardedZoneId);
			}
		});
	}
	
}
