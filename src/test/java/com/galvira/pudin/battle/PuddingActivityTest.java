/*
 * Runs PuddingActivity under Robolectric against the ad, Play services and Games stubs, checking
 * banner placement, interstitial display, sign-in across start and stop, score and achievement
 * reporting, screens opened for result, going home on finish, and error dialogs. Each test builds
 * a fresh activity through start or startSignedIn. The stub client and interstitial answer in
 * tasks posted to the main looper, so tests call idle before checking what those answers cause.
 * Results are read from Robolectric's record of started activities and from messages the stubs log
 * under their tags.
 */
package com.galvira.pudin.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PuddingActivityTest {
	private static final String SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
	private static final String SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

	/**
	 * Set by start in each test and used to drive pause, stop and restart afterwards.
	 */
	private ActivityController<PuddingActivity> controller;
	private PuddingActivity activity;

	private void start() {
		// setup() takes the activity through create, start and resume in one call.
		controller = Robolectric.buildActivity(PuddingActivity.class).setup();
		activity = controller.get();
	}

	private void startSignedIn() {
		// Play services and an account must be in place before setup, because the stub client
		// reads the device state when its posted answer runs during startup.
		Start.installPlayServices();
		Start.addGoogleAccount();
		start();
	}

	private static void idle() {
		// Runs every task posted to the main looper, including stub connection answers and
		// interstitial load reports.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> messages(String tag) {
		// Keeps message texts in logged order; the Ads and Games stubs log each load, score,
		// unlock and increment under their tags.
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	private IntentForResult assertScreen(int requestCode, String action) {
		// Consumes the next start-for-result entry, so a later null check sees only starts made
		// after this one.
		IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, screen.requestCode);
		assertEquals(action, screen.intent.getAction());
		return screen;
	}

	@Test
	public void launchShowsTheBannerBottomCentredAndLoadsIt() {
		start();
		// The activity is expected to put a RelativeLayout first in the engine's frame layout,
		// holding the banner as its first child.
		RelativeLayout layout = (RelativeLayout) Cocos2dxActivity.mFrameLayout.getChildAt(0);
		AdView banner = (AdView) layout.getChildAt(0);
		int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);
		assertTrue(messages("Ads").get(0).startsWith("banner YOUR_ADMOB_BANNER_UNIT_ID loaded"));
	}

	@Test
	public void signsInOnStartAndOutOnStop() {
		startSignedIn();
		assertTrue(activity.isSignedInGoogle());
		// Stopping is expected to sign out; after restart, sign-in returns only once idle runs the
		// posted answer.
		controller.pause().stop();
		assertFalse(activity.isSignedInGoogle());
		controller.restart();
		idle();
		assertTrue(activity.isSignedInGoogle());
	}

	@Test
	public void fullScreenAdIsShownOnceLoaded() {
		start();
		activity.showFullAds("gameover");
		activity.displayInterstitial();
		// Nothing starts yet because the stub interstitial marks itself loaded only in a posted
		// task; the ad screen is expected once idle runs it.
		assertNull(shadowOf(activity).getNextStartedActivity());
		idle();
		Intent ad = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.google.android.gms.ads.SHOW_INTERSTITIAL", ad.getAction());
		assertEquals("YOUR_ADMOB_INTERSTITIAL_UNIT_ID", ad.getStringExtra("adUnitId"));
	}

	@Test
	public void scoresReachTheBoardOnlyWhileSignedIn() {
		startSignedIn();
		activity.updateLeaderboard(1, 500);
		controller.pause().stop();
		// Sent after stop, so it must leave no log entry.
		activity.updateLeaderboard(0, 7);
		assertEquals(List.of("submitScore CgkIrIXx05QLEAIQEA 500"), messages("Games"));
		// Index 2 is expected to throw, so only indices 0 and 1 name boards.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> activity.updateLeaderboard(2, 1));
	}

	@Test
	public void achievementsUnlockAndIncrementByOneOnlyWhileSignedIn() {
		startSignedIn();
		activity.updateAchievement(3);
		activity.updateAchievement(13, 50);
		controller.pause().stop();
		activity.updateAchievement(0);
		activity.updateAchievement(0, 10);
		// The two-argument call is expected to log an increment of 1 rather than 50, and neither
		// call made after stop is logged.
		assertEquals(List.of("unlock CgkIrIXx05QLEAIQBA", "increment CgkIrIXx05QLEAIQDg 1"),
				messages("Games"));
	}

	@Test
	public void leaderboardScreensOpenAndWaitForSignInOnce() {
		startSignedIn();
		activity.showLeaderboards(1);
		assertEquals("CgkIrIXx05QLEAIQEA",
				assertScreen(5001, SHOW_LEADERBOARD).intent.getStringExtra("leaderboardId"));
		// -1 asks for the all-boards screen instead of a single board.
		activity.showLeaderboards(-1);
		assertScreen(5001, "com.google.android.gms.games.SHOW_LEADERBOARDS");

		controller.pause().stop();
		activity.showLeaderboards(0);
		// While signed out the request is held rather than opened; idle runs the reconnect, after
		// which the board opens under 5001.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		idle();
		assertEquals("CgkIrIXx05QLEAIQDw",
				assertScreen(5001, SHOW_LEADERBOARD).intent.getStringExtra("leaderboardId"));
		// A second reconnect must not reopen the held screen.
		controller.restart().stop().restart();
		idle();
		assertTrue(activity.isSignedInGoogle());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void achievementsScreenOpensAndWaitsForSignInOnce() {
		startSignedIn();
		activity.showAchievements();
		assertScreen(5002, SHOW_ACHIEVEMENTS);

		controller.pause().stop();
		// Same hold-and-open path as leaderboards, under request code 5002.
		activity.showAchievements();
		idle();
		assertScreen(5002, SHOW_ACHIEVEMENTS);
		controller.restart().stop().restart();
		idle();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void finishGoesHomeWithoutFinishing() {
		start();
		// finish is expected to start the home screen and leave the activity running.
		activity.finish();
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void signInResolutionReconnectsOnResultOk() {
		Start.installPlayServices();
		start();
		// With Play services but no account, startup gets a sign-in failure whose account chooser
		// is started under 1001.
		IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1001, chooser.requestCode);
		assertFalse(activity.isSignedInGoogle());
		Start.addGoogleAccount();
		// Adding the account and then returning RESULT_OK is expected to reconnect.
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
		idle();
		assertTrue(activity.isSignedInGoogle());
	}

	@Test
	public void failedResolutionStartSignsInAgain() {
		start();
		Start.installPlayServices();
		// With activity checking on, starting the chooser, which no activity handles, throws
		// ActivityNotFoundException, which the stub resolution turns into SendIntentException.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		activity.signInGoogle();
		// Runs just the posted connection answer, so only the failing resolution start happens
		// under the check.
		shadowOf(Looper.getMainLooper()).runOneTask();
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		idle();
		// After the failed start the activity is expected to sign in again, whose second failure
		// starts the chooser normally under 1001.
		assertEquals(3, messages("Location Updates").size());
		assertEquals(1001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void errorDialogBlocksReconnectUntilDismissed() {
		Start.installPlayServices();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network makes the stub fail with no resolution, which is expected to show
		// ErrorDialogFragment tagged errordialog.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		start();
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("errordialog");
		assertTrue(dialog instanceof PuddingActivity.ErrorDialogFragment);
		assertTrue(dialog.getDialog().isShowing());

		Start.addGoogleAccount();
		// While the dialog shows, a restart must not sign in even though an account now exists.
		controller.pause().stop().restart();
		idle();
		assertFalse(activity.isSignedInGoogle());
		Bundle state = new Bundle();
		controller.saveInstanceState(state);
		// An activity rebuilt from the saved state is expected not to sign in either.
		assertFalse(Robolectric.buildActivity(PuddingActivity.class).setup(state).get().isSignedInGoogle());

		dialog.getDialog().dismiss();
		idle();
		// Once the dialog is dismissed, the next restart signs in.
		controller.stop().restart();
		idle();
		assertTrue(activity.isSignedInGoogle());
	}

	@Test
	public void missingPlayServicesIsSilentUntilAScreenIsAsked() {
		Start.addGoogleAccount();
		start();
		// Without the Play services package, startup shows no dialog.
		assertNull(ShadowDialog.getLatestDialog());
		activity.showAchievements();
		AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(error.isShowing());
		// Error 1 is the stub's SERVICE_MISSING code.
		assertEquals("Google Play services error 1", shadowOf(error).getMessage());

		Start.installPlayServices();
		activity.signInGoogle();
		idle();
		// The achievements request made while services were missing is expected to open once
		// sign-in completes.
		assertScreen(5002, SHOW_ACHIEVEMENTS);
	}
}
