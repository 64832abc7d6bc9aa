// Stand-in for the Google Mobile Ads interstitial, which is not served here: show() writes one log line instead of an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	private String adUnitId;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
	}

	/**
	 * Logs even if loadAd was never called, whereas the library's show() displays nothing unless
	 * an ad has loaded.
	 */
	public void show() {
		Log.i("InterstitialAd", "interstitial shown: " + adUnitId);
	}
}
