package com.galvira.pudin.battle;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the program as the Android host does, on a device with Play services and a Google
 * account, and prints its log: mvn test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/**
	 * Any package of this name passes the stub's availability check.
	 */
	static void installPlayServices() {
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
	}

	static void addGoogleAccount() {
		Application app = RuntimeEnvironment.getApplication();
		// One account of type com.google is enough for the stub client to connect.
		shadowOf(AccountManager.get(app)).addAccount(new Account("player@example.com", "com.google"));
	}

	@Test
	public void start() {
		// Sends the log to standard output so the run can be read.
		ShadowLog.stream = System.out;
		installPlayServices();
		addGoogleAccount();
		Robolectric.buildActivity(PuddingActivity.class).setup().stop();
	}
}
