/*
 * Runs the Cocos2d-x game and adds AdMob banner and interstitial ads plus Google Play Games
 * sign-in, leaderboards and achievements. onCreate builds the GoogleApiClient, calls initJNIBridge
 * and adds the banner; onStart connects the client and onStop disconnects it. A leaderboard or
 * achievement request made while disconnected is parked in the static lastGoogleActivity fields, a
 * sign-in is started, and onConnected replays the request. Connection failures go either through a
 * resolution intent or an error dialog, and mResolvingError, saved across recreation, keeps a
 * second resolution from starting while one is open.
 */
package com.galvira.pudin.battle;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PuddingActivity extends Cocos2dxActivity implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	private InterstitialAd mInterstitialAd;
	private static final String ADMOB_BANNER_KEY = "YOUR_ADMOB_BANNER_UNIT_ID";
	private static final String ADMOB_INTERSTITIAL_KEY = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";

	private static final String DIALOG_ERROR = "dialog_error";
	private static final String STATE_RESOLVING_ERROR = "resolving_error";
	private static final int REQUEST_RESOLVE_ERROR = 1001;

	private AdView adView = null;

	/**
	 * Static reference to the most recently created instance; the Runnables and the interstitial
	 * use it, so it must be set in onCreate before any of them run.
	 */
	private static Context mContext = null;
	public static String classname = PuddingActivity.class.getName();
	private static List<Player> mFriends = new ArrayList<Player>();
	private static final int FRIENDS_PER_PAGE = 10;
	
	///////////////////////////////////////////////////////////////////////////////
	// Google play
	///////////////////////////////////////////////////////////////////////////////
    private static boolean showAds = true;
    /**
     * -1 means no pending request, 0 means a pending leaderboard view and 1 means a pending
     * achievements view; onConnected reads it and resets it to -1.
     */
    private static int lastGoogleActivity = -1;
    /**
     * Leaderboard index that goes with a pending request of type 0, passed back to
     * showLeaderboards after connecting.
     */
    private static int lastGoogleActivityType = -1;
	private GoogleApiClient mGoogleApiClient = null;
	/**
	 * True while a resolution activity or error dialog is open; it blocks automatic sign-in in
	 * onStart and makes onConnectionFailed return early.
	 */
	private boolean mResolvingError = false;
	boolean mExplicitSignOut = false;
	boolean mInSignInFlow = false;

	private final static String[] GOOGLE_GAME_PLAY_LEADERBOARDID = {
		"CgkIrIXx05QLEAIQDw",
		"CgkIrIXx05QLEAIQEA",
	};

	private final static String[] GOOGLE_GAME_PLAY_ACHIEVEMENTID = {
	    "CgkIrIXx05QLEAIQAQ",
	    "CgkIrIXx05QLEAIQAg",
	    "CgkIrIXx05QLEAIQAw",
	    "CgkIrIXx05QLEAIQBA",
	    "CgkIrIXx05QLEAIQBQ",
	    "CgkIrIXx05QLEAIQBg",
	    "CgkIrIXx05QLEAIQBw",
	    "CgkIrIXx05QLEAIQCA",
	    "CgkIrIXx05QLEAIQCQ",
	    "CgkIrIXx05QLEAIQCg",
	    "CgkIrIXx05QLEAIQCw",
	    "CgkIrIXx05QLEAIQDA",
	    "CgkIrIXx05QLEAIQDQ",
	    "CgkIrIXx05QLEAIQDg"
	};
	
	public void signInGoogle() {

		final int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		// Only a SUCCESS result starts a connection; the result then arrives asynchronously in
		// onConnected or onConnectionFailed.
		if (ConnectionResult.SUCCESS == resultCode) {
			Log.d("Location Updates", "Google Play services is available.");
			mGoogleApiClient.connect();
		} else {
			Log.d("Location Updates",
					"Google Play services is not available.");

			// Only show the error dialog when the user asked for a Google activity
			((PuddingActivity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The flag is read when the Runnable runs on the UI thread, not when it is
					// posted. The dialog uses request code 0, which onActivityResult does not
					// handle.
					if (lastGoogleActivity != -1)
						GooglePlayServicesUtil.getErrorDialog(resultCode,
								(PuddingActivity) mContext, 0).show();
				}
			});
		}
	}

	public boolean isSignedInGoogle() {
		return mGoogleApiClient.isConnected();
	}

	///////////////////////////////////////////////////////////////////////////////
	// Admob
	///////////////////////////////////////////////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(Games.API).addScope(Games.SCOPE_GAMES)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();
		// Restoring the flag after recreation, such as a rotation while the resolution screen is
		// up, stops onStart from starting a second sign-in.
		mResolvingError = savedInstanceState != null
				&& savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false);

		// A failure in the native bridge or the banner setup is only logged, so the activity keeps
		// running without them.
		try {
			initJNIBridge();
			showBanner();
		} catch (Exception e) {
			Log.e(this.classname, "ADMOB ERROR: " + e);
		}
	}

	protected void onResume() {
		super.onResume();
		Log.i(this.classname, "*****onResume *******");
	}

	protected void onPause() {
		super.onPause();
		Log.i(this.classname, "*****onPause *******");
	}


	@Override
	protected void onDestroy() {
		Log.i(this.classname, "*****onDestroy *******");
		if (this.adView != null) {
			this.adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		Log.i(this.classname, "*****onStart *******");
		super.onStart();
		if (!mInSignInFlow && !mExplicitSignOut && !mResolvingError) {
			signInGoogle();
		}
	}

	@Override
	protected void onStop() {
		Log.i(this.classname, "*****onStop *******");
        // Pairs with the connect in onStart so the client is connected only while the activity is
        // visible.
        mGoogleApiClient.disconnect();        
		super.onStop();
	}

	public void showFullAds(String ads) {
		if (!showAds) {
			Log.i(this.classname, "*****showFullAds disabled*******");
		} else {
			Log.i(classname, "*****showFullAds ******* [" + ads +"]");
			showInterstitial();
		}
	}

	public void showBanner() {
		if (showAds) {
			Log.i(this.classname, "*****showBanner *******");
			this.adView = new AdView(this);
			this.adView.setAdSize(AdSize.BANNER);
			this.adView.setAdUnitId(ADMOB_BANNER_KEY);
			
			AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)        // All emulators
			.addTestDevice("B0FB3C34D2D537D3CEC69633B549C18F")
			.build();

			RelativeLayout layout = new RelativeLayout(this);
			// Overlays a new RelativeLayout on the Cocos2d-x frame layout, which must already
			// exist; onCreate calls this only after super.onCreate.
			Cocos2dxActivity.mFrameLayout.addView(layout);
			RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Together with CENTER_HORIZONTAL this pins the wrap-content banner to the bottom
			// centre of the screen.
			adViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			adViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			layout.addView(this.adView, adViewParams);
			
			if (this.showAds) {
				// Loading is asynchronous; the view is already attached and fills in once an ad
				// arrives.
				this.adView.loadAd(adRequest);
				this.adView.setBackgroundColor(Color.BLACK);
				this.adView.setBackgroundColor(Color.TRANSPARENT);
			}
			
		}
	}

	public void showInterstitial() {
		// Posted to the UI thread so callers on other threads, such as the game loop, can request
		// an ad.
		runOnUiThread(new Runnable() {
			public void run() {
				Log.i(classname, "*****showInterstitial *******");
				// A new InterstitialAd is built for each call, so the listener below belongs only
				// to this request.
				mInterstitialAd = new InterstitialAd(mContext);
				mInterstitialAd.setAdUnitId(ADMOB_INTERSTITIAL_KEY);
				
				mInterstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						// Showing from onAdLoaded makes the ad appear as soon as loading finishes,
						// with no separate show call from the game.
						displayInterstitial();
					}
				});
				
				AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		        adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
		        adRequestBuilder.addTestDevice("B0FB3C34D2D537D3CEC69633B549C18F");
				mInterstitialAd.loadAd(adRequestBuilder.build());
			}
		});

	}

	public void displayInterstitial() {
		Log.i(classname, "*****displayInterstitial *******");
		// The isLoaded check keeps a call made before loading finishes from calling show on an ad
		// that is not ready.
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
	}
	
	public void updateLeaderboard(int board, int score) {
		// The index is used in the log before the connection check, so an index other than 0 or 1
		// throws even when the score would be dropped.
		Log.i(classname, "*****updateLeaderboard *******" + GOOGLE_GAME_PLAY_LEADERBOARDID[board] + ", " + score);
		if (mGoogleApiClient.isConnected())		
			Games.Leaderboards.submitScore(mGoogleApiClient, GOOGLE_GAME_PLAY_LEADERBOARDID[board], score);		
	}
	
	/**
	 * Achieve indexes GOOGLE_GAME_PLAY_ACHIEVEMENTID (0..13); the unlock is dropped while
	 * disconnected.
	 */
	public void updateAchievement(int achieve) {
		// The array is indexed here before the connection check, so an out-of-range index throws
		// even when disconnected.
		Log.i(classname, "*****unlockAchievement *******" + GOOGLE_GAME_PLAY_ACHIEVEMENTID[achieve]);
		if (mGoogleApiClient.isConnected())
			Games.Achievements.unlock(mGoogleApiClient, GOOGLE_GAME_PLAY_ACHIEVEMENTID[achieve]);
	}
	
	public void updateAchievement(int achieve, int percentage) {
		Log.i(classname, "*****unlockAchievement *******" + GOOGLE_GAME_PLAY_ACHIEVEMENTID[achieve] + ", " + percentage);
		if (mGoogleApiClient.isConnected())
			Games.Achievements.increment(mGoogleApiClient,GOOGLE_GAME_PLAY_ACHIEVEMENTID[achieve], 1);
	}

	
	public void showLeaderboards(int id) {
		Log.i(classname, "*****showLeaderboards *******");
		// While disconnected the request is stored instead of shown. For example,
		// showLeaderboards(1) sets the pending type to 0 and the index to 1, and after sign-in
		// onConnected calls showLeaderboards(1), which opens the second board.
		if (!mGoogleApiClient.isConnected()) {
			lastGoogleActivity = 0;
			lastGoogleActivityType = id;
			signInGoogle();
		}
		else
		{
			((PuddingActivity) mContext).runOnUiThread(new Runnable() {

				public void run() {
					// A negative id opens the list of all leaderboards instead of a single board.
					if (id >= 0)
					{
						// onActivityResult does not handle request codes 5001 and 5002, so results
						// from these screens are only logged.
						startActivityForResult(
								Games.Leaderboards
										.getLeaderboardIntent(mGoogleApiClient,
												GOOGLE_GAME_PLAY_LEADERBOARDID[id]),
								5001);						
					}
					else
					{
						startActivityForResult(
								Games.Leaderboards
										.getAllLeaderboardsIntent(mGoogleApiClient), 5001);					
					}
				}

			});
			
		}
	}

	public void showAchievements() {
		Log.i(classname, "*****showAchievements *******");
		// Same deferral as showLeaderboards, with pending type 1 and no index.
		if (!mGoogleApiClient.isConnected()) {
			lastGoogleActivity = 1;
			signInGoogle();
		} 
		else
		{
			((PuddingActivity) mContext).runOnUiThread(new Runnable() {

				public void run() {
					// show list of achievements
					startActivityForResult(
							Games.Achievements
									.getAchievementsIntent(mGoogleApiClient),
							5002);
				}

			});
		}
	}

	
	/**
	 * Instead of closing, this activity starts the home screen in a new task and does not call
	 * super.finish, so the activity stays in the background.
	 */
	public void finish() {
	    Intent startMain = new Intent(Intent.ACTION_MAIN);
	    startMain.addCategory(Intent.CATEGORY_HOME);
	    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(startMain);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_RESOLVING_ERROR, mResolvingError);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent returnedIntent) {
		Log.i(classname, "*****onActivityResult ******* " + requestCode + ", " + resultCode);
		switch (requestCode) {
		case REQUEST_RESOLVE_ERROR:

			// Cleared whatever the outcome, so a cancelled resolution lets onStart try again on
			// the next start.
			mResolvingError = false;
			if (resultCode == RESULT_OK) {
				// Skips the connect when a connection is already under way or complete, which
				// avoids a duplicate connect.
				if (!mGoogleApiClient.isConnecting()
						&& !mGoogleApiClient.isConnected()) {
					signInGoogle();
				}
			}
			break;
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.i(classname, "*****onConnectionFailed ******* " + result.toString());
		// While a resolution is open, every later failure is ignored.
		if (mResolvingError) {
			// Already attempting to resolve an error.
			return;
		} else if (result.hasResolution()) {
			try {
				// Set before the resolution starts so failures that arrive while its screen is
				// open take the early return above.
				mResolvingError = true;
				result.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
			} catch (IntentSender.SendIntentException e) {
				// There was an error with the resolution intent. Try again.

				mResolvingError = false;
				signInGoogle();
			}
		} else {
			// Show dialog using GooglePlayServicesUtil.getErrorDialog()
			showErrorDialog(result.getErrorCode());
			// Remains true until the dialog is dismissed and onDialogDismissed clears it.
			mResolvingError = true;
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.i(classname, "*****onConnected ******* ");
		// The pending marker is cleared after the replay, so later reconnects do not reopen the
		// screen.
		if (lastGoogleActivity == 0) {
			showLeaderboards(lastGoogleActivityType);
			lastGoogleActivity = -1;
		} else if (lastGoogleActivity == 1) {
			showAchievements();
			lastGoogleActivity = -1;
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.i(classname, "*****onConnectionSuspended ******* [" + cause +"]");
	}

	/* Creates a dialog for an error message */
	private void showErrorDialog(int errorCode) {

		// Create a fragment for the error dialog
		ErrorDialogFragment dialogFragment = new ErrorDialogFragment();

		// Pass the error that should be displayed
		Bundle args = new Bundle();
		// Passing the code in the arguments Bundle lets the fragment rebuild the dialog if it is
		// recreated.
		args.putInt(DIALOG_ERROR, errorCode);
		dialogFragment.setArguments(args);

		// Showing through the support fragment manager lets the dialog be restored when the
		// activity is recreated.
		dialogFragment.show(getSupportFragmentManager(), "errordialog");
	}

	/* Called from ErrorDialogFragment when the dialog is dismissed. */
	public void onDialogDismissed() {
		mResolvingError = false;
	}

	/* A fragment to display an error dialog */
	public static class ErrorDialogFragment extends DialogFragment {
		/**
		 * Uses REQUEST_RESOLVE_ERROR so any result from the dialog's action comes back through
		 * onActivityResult, which clears the flag and retries sign-in.
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Get the error code and retrieve the appropriate dialog
			int errorCode = this.getArguments().getInt(DIALOG_ERROR);
			return GooglePlayServicesUtil.getErrorDialog(errorCode,
					this.getActivity(), REQUEST_RESOLVE_ERROR);
		}

		/**
		 * Casts the host to PuddingActivity, so this fragment may only be shown from that
		 * activity.
		 */
		@Override
		public void onDismiss(DialogInterface dialog) {
			 ((PuddingActivity) getActivity()).onDialogDismissed();
		}
	
	}
	
	/* Hands this activity to the game's native side. */
	private native void initJNIBridge();

	static {
		// Loads the native library named game when the class loads, which must happen before
		// onCreate calls the native initJNIBridge.
		System.loadLibrary("game");
	}
}
