/*
 * Stand-in for the Play services client: no server. connect() answers later on the main thread from
 * the device's own state: connected with a Google account on the device; else, without a network, a
 * failure with no resolution; else a sign-in failure whose resolution is an account chooser.
 */
package com.google.android.gms.common.api;

import android.accounts.AccountManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
	private static final String ACCOUNT_TYPE = "com.google";

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context context;
	private final ConnectionCallbacks callbacks;
	private final OnConnectionFailedListener failedListener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean connecting;
	private boolean connected;

	private final Runnable answer = new Runnable() {
		public void run() {
			connecting = false;
			if (AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE).length > 0) {
				connected = true;
				callbacks.onConnected(null);
				return;
			}
			NetworkInfo network = ((ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			if (network == null || !network.isConnected())
				failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.NETWORK_ERROR, null));
			else
				failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
						AccountManager.newChooseAccountIntent(null, null, new String[] { ACCOUNT_TYPE },
								null, null, null, null)));
		}
	};

	GoogleApiClient(Builder builder) {
		context = builder.context;
		callbacks = builder.callbacks;
		failedListener = builder.failedListener;
	}

	public void connect() {
		if (connecting || connected)
			return;
		connecting = true;
		handler.post(answer);
	}

	public void disconnect() {
		handler.removeCallbacks(answer);
		connecting = false;
		connected = false;
	}

	public boolean isConnecting() {
		return connecting;
	}

	public boolean isConnected() {
		return connected;
	}

	public static class Builder {
		private final Context context;
		private ConnectionCallbacks callbacks;
		private OnConnectionFailedListener failedListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Ignores the API and scope, which Play services would add to the client; here the answer
		 * depends only on the device's accounts and network.
		 */
		public Builder addApi(String api) {
			return this;
		}

		public Builder addScope(String scope) {
			return this;
		}

		/**
		 * Keeps just the last callbacks and listener given, where Play services registers each one
		 * added.
		 */
		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			this.callbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			this.failedListener = listener;
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
