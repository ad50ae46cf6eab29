/*
 * Loads and shows one interstitial ad unit, either through a lazily created shared instance or
 * through separate instances built with a context. The shared instance needs init before any load,
 * because its no-argument constructor leaves the ad null. init creates that ad once and ignores
 * later calls. setShowWhenLoaded or loadInterstitial starts a request, and the installed listener
 * shows the ad on arrival when showWhenLoaded is set. Each close triggers a reload, so
 * showIfLoaded can find an ad ready.
 */
package com.lorrono.aesadsnetwork;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialManager {

	private static final boolean TEST_MODE = true;

	public static final int MODE = 2;

	private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";

	private static InterstitialManager instance = null;

	/**
	 * Only the first call takes effect; later calls keep the first context and the ad already
	 * created from it.
	 */
	public static void init(Context context) {
		if (!getInstance().initialized) {
			getInstance().initialized = true;
			getInstance().appContext = context;

			getInstance().createAd();
		}
	}

	private void createAd() {
		interstitialAd = new InterstitialAd(appContext);
		interstitialAd.setAdUnitId(AD_UNIT_ID);
	}

	private InterstitialAd interstitialAd;

	private boolean showWhenLoaded = false;

	private SharedPreferences prefs = null;

	private boolean initialized = false;

	private Context appContext = null;

	/**
	 * Used by getInstance, and leaves interstitialAd null until init calls createAd.
	 */
	public InterstitialManager() {
		initialized = false;
		showWhenLoaded = false;
	}

	/**
	 * Builds an independent manager, not the shared instance, so init and getInstance never see
	 * it.
	 */
	public InterstitialManager(Context context) {
		interstitialAd = new InterstitialAd(context);
		// Defines the unique ID in admob site
		interstitialAd.setAdUnitId(AD_UNIT_ID);
	}

	public InterstitialManager(Context context, boolean showWhenLoaded) {
		interstitialAd = new InterstitialAd(context);
		// Defines the unique ID in admob site
		interstitialAd.setAdUnitId(AD_UNIT_ID);
		this.showWhenLoaded = showWhenLoaded;
	}

	public static InterstitialManager getInstance() {
		if (instance == null) {
			instance = new InterstitialManager();
		}
		return instance;
	}

	/**
	 * Sets the flag before loading so the listener installed by loadInterstitial sees it. Each
	 * call issues a new request through loadInterstitial.
	 */
	public void setShowWhenLoaded(boolean show) {
		showWhenLoaded = show;

		loadInterstitial();
	}

	public void loadInterstitial() {
		// Start loading the ad in the background.

		AdRequest.Builder builder = new AdRequest.Builder();
		// TEST_MODE is true, so these devices always get test ads. The device added after this
		// block gets them in either mode.
		if (TEST_MODE) {
			builder.addTestDevice("932BC0F3A6CE1358D9188149103BBE6E").addTestDevice("763FDD86ECB4C08618E736044A27EA7B").addTestDevice("D00843E546ECFB688B6871EC88E40B21")
					.addTestDevice("2E326DF75AAD727026C9310CFF849395").addTestDevice("B53FB0A64A7E1F79B0014B6A494BF37E").addTestDevice("C2BC5B3947C1F9C9F2E9A7452583C299")
					.addTestDevice("3FAE4E2976A0D9E37A6AA1DA607D9D1D").addTestDevice("761118FD5FED942571390A8CFB409576").addTestDevice("7FC51DDEC19DAEA781D4E2C53347FC12")
					.addTestDevice("DBC4C6A3929266CC110D6AC957B37ED3").addTestDevice("7F56C24A74D304D798BC4B26CBE48FA6").addTestDevice("15708F0D300B92635D05A45249A33E17");
		}
		builder.addTestDevice("E7C3E06787B388290A6C323EF2222F92");

		AdRequest adRequest = builder.build();
		Log.d("INTERSTITIAL", "Loading...");
		interstitialAd.setAdListener(new AdListener() {

			public void onAdLoaded() {
				super.onAdLoaded();
				if (showWhenLoaded) {
					showIfLoaded();
					showWhenLoaded = false;
				}
			}

			// Clears the flag so that a later successful load, such as the reload after a close,
			// does not show on its own.
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				if (showWhenLoaded) {

					showWhenLoaded = false;
				}
			}

			// Loads a new request right after each close, so an ad can be ready for the next
			// showIfLoaded.
			public void onAdClosed() {
				super.onAdClosed();
				AdRequest.Builder builder = new AdRequest.Builder();
				builder.addTestDevice("932BC0F3A6CE1358D9188149103BBE6E").addTestDevice("763FDD86ECB4C08618E736044A27EA7B").addTestDevice("B53FB0A64A7E1F79B0014B6A494BF37E")
						.addTestDevice("C2BC5B3947C1F9C9F2E9A7452583C299").addTestDevice("7FC51DDEC19DAEA781D4E2C53347FC12").addTestDevice("DBC4C6A3929266CC110D6AC957B37ED3")
						.addTestDevice("2E326DF75AAD727026C9310CFF849395").addTestDevice("D00843E546ECFB688B6871EC88E40B21").addTestDevice("3FAE4E2976A0D9E37A6AA1DA607D9D1D")
						.addTestDevice("7F56C24A74D304D798BC4B26CBE48FA6").addTestDevice("761118FD5FED942571390A8CFB409576").addTestDevice("15708F0D300B92635D05A45249A33E17");
				builder.addTestDevice("E7C3E06787B388290A6C323EF2222F92");

				interstitialAd.loadAd(builder.build());
			}
			
		});
		interstitialAd.loadAd(adRequest);
	}

	// try to show the already-loaded ad
	public void showIfLoaded() {
		// Show the ad if it's ready.
		if (interstitialAd.isLoaded()) {
			Log.d("INTERSTITIAL", "Done loading");
			// When no ad is ready, it only logs the warning below; it neither loads nor sets
			// showWhenLoaded.
			interstitialAd.show();
		} else {
			Log.w("INTERSTITIAL", "NOT Done loading but show() called");
		}
	}

}
