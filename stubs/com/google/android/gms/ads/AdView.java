/* Stand-in for AdMob's banner view: an empty view of the ad's size that logs each load; no network, no real ads. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	private String adUnitId;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize size) {
		float density = getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (size.width * density));
		setMinimumHeight((int) (size.height * density));
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/**
	 * Only logs; the real view requests an ad.
	 */
	public void loadAd(AdRequest request) {
		Log.i("Ads", "banner " + adUnitId + " loaded, test devices " + request.testDevices);
	}

	public void destroy() {
	}
}
