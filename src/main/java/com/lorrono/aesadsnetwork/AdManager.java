/*
 * Loads and shows interstitial ads, using one of three ad unit IDs picked by the clock when the
 * manager is constructed. Settings come from the "AdmobAsyncTask" preferences. If "IS_REMOVED_ADS"
 * or "IS_VN" is true, both loading and showing are blocked, and "Keys.KEY_ADMOB_ENABLE" (default
 * 1) decides in loadAd whether a request is made at all. The listener set by loadAd can show the
 * ad on arrival and reloads after each close. showIfReady finds an ad only after loadAd has run.
 */
package com.lorrono.aesadsnetwork;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager {
	private static final String[] adUnitIds = {
			"YOUR_AD_UNIT_ID",
			"YOUR_AD_UNIT_ID",
			"YOUR_AD_UNIT_ID",
	};

	private final InterstitialAd interstitialAd;
	/**
	 * When true, the next successful load shows the ad right away. Each load callback clears it,
	 * and in mode 2 a timer also clears it after ten seconds.
	 */
	private boolean showOnLoad = false;

	public static final int MODE = 2;
	private SharedPreferences prefs = null;

	public AdManager(Context context) {
		
		
		prefs = context.getSharedPreferences(
				"AdmobAsyncTask", 0);
		
		interstitialAd = new InterstitialAd(context);
		if (prefs.getInt("Keys.KEY_ADMOB_ENABLE", 1) == 1) {
			interstitialAd.setAdUnitId(pickAdUnitId());
		} else {
			interstitialAd.setAdUnitId(pickAdUnitId());
		}
	}

	public AdManager(Context context, boolean showOnLoad) {
		
		prefs = context.getSharedPreferences(
				"AdmobAsyncTask", 0);
		
		interstitialAd = new InterstitialAd(context);
		if (prefs.getInt("Keys.KEY_ADMOB_ENABLE", 1) == 1) {
			interstitialAd.setAdUnitId(pickAdUnitId());
		} else {
			interstitialAd.setAdUnitId(pickAdUnitId());
		}

		this.showOnLoad = showOnLoad;
	}

	/**
	 * Chooses by the current time in milliseconds modulo 3, which is 0, 1 or 2 because the time is
	 * non-negative. For example, 1000 gives 1000 % 3 = 1, so the second entry is used.
	 */
	private static String pickAdUnitId() {
		String id = adUnitIds[0];
		try {
			long time = System.currentTimeMillis();
			if (time % 3 == 0) {
				id = adUnitIds[0];
			} else if (time % 3 == 1) {
				id = adUnitIds[1];
			} else {
				id = adUnitIds[2];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	public interface AdLoadListener {
		public void onAdLoaded();
	}

	/**
	 * Optional, and notified after every successful load, including the reloads that follow each
	 * close.
	 */
	private AdLoadListener listener = null;

	public AdManager setListener(AdLoadListener listener) {
		this.listener = listener;
		return this;
	}

	public void loadAd() {

		if (prefs
				.getBoolean("IS_REMOVED_ADS", false)) {
			// ad removed
			Log.i("tt", "remove ads already");
			return;
		}

		if (prefs.getBoolean("IS_VN", false)) {
			Log.i("tt", "cannot load ads");
			return;
		}

		// Mode 1 loads normally. Mode 2 loads and also drops showOnLoad after 10 seconds, so an ad
		// that arrives later is kept but not shown automatically. Any other value returns here
		// without loading.
		int mode = prefs.getInt("Keys.KEY_ADMOB_ENABLE", 1);

		switch (mode) {
		case 1: {// show admob ONLY

			Log.d("www", "show admob");
		}
			break;
		case 2: {// stop showing the ad on load after 10 seconds
			// new Handler() binds to the calling thread's Looper, so loadAd must run on a thread
			// that has one, such as the main thread.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					Log.d("www", "show startapp");
					showOnLoad = false;
				}
			}, 10 * 1000);
		}
			break;
		default:
		{// show nothing
			Log.d("www", "show NOthing");
			return;
		}
		}

		AdRequest.Builder builder = new AdRequest.Builder();

		builder.addTestDevice("932BC0F3A6CE1358D9188149103BBE6E")
				.addTestDevice("763FDD86ECB4C08618E736044A27EA7B")
				.addTestDevice("B53FB0A64A7E1F79B0014B6A494BF37E")
				.addTestDevice("C2BC5B3947C1F9C9F2E9A7452583C299")
				.addTestDevice("761118FD5FED942571390A8CFB409576")
				.addTestDevice("3FAE4E2976A0D9E37A6AA1DA607D9D1D")
				.addTestDevice("D00843E546ECFB688B6871EC88E40B21")
				.addTestDevice("2E326DF75AAD727026C9310CFF849395")
				.addTestDevice("7FC51DDEC19DAEA781D4E2C53347FC12")
				.addTestDevice("DBC4C6A3929266CC110D6AC957B37ED3")
				.addTestDevice("7F56C24A74D304D798BC4B26CBE48FA6")
				.addTestDevice("2E326DF75AAD727026C9310CFF849395")
				.addTestDevice("15708F0D300B92635D05A45249A33E17");
		builder.addTestDevice("E7C3E06787B388290A6C323EF2222F92");

		AdRequest adRequest = builder.build();
		Log.d("INTERSTITIAL", "Loading...");
		// Replaces any listener from an earlier loadAd call, and the same listener also serves the
		// reloads started in onAdClosed.
		interstitialAd.setAdListener(new AdListener() {

			public void onAdLoaded() {
				super.onAdLoaded();
				// showIfReady repeats the preference checks, so a removal flag set after loadAd
				// still stops this show.
				if (showOnLoad) {

					showIfReady();
					showOnLoad = false;

				}

				if (listener != null) {
					listener.onAdLoaded();
				}
			}

			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				if (showOnLoad) {

					showOnLoad = false;
				}
			}

			public void onAdClosed() {
				super.onAdClosed();
				// Builds a fresh request with the test devices and loads again at once, without
				// rechecking the preferences or the mode.
				AdRequest.Builder builder = new AdRequest.Builder();
				builder.addTestDevice("932BC0F3A6CE1358D9188149103BBE6E")
						.addTestDevice("763FDD86ECB4C08618E736044A27EA7B")
						.addTestDevice("B53FB0A64A7E1F79B0014B6A494BF37E")
						.addTestDevice("C2BC5B3947C1F9C9F2E9A7452583C299")
						.addTestDevice("3FAE4E2976A0D9E37A6AA1DA607D9D1D")
						.addTestDevice("7FC51DDEC19DAEA781D4E2C53347FC12")
						.addTestDevice("2E326DF75AAD727026C9310CFF849395")
						.addTestDevice("DBC4C6A3929266CC110D6AC957B37ED3")
						.addTestDevice("D00843E546ECFB688B6871EC88E40B21")
						.addTestDevice("7F56C24A74D304D798BC4B26CBE48FA6")
						.addTestDevice("761118FD5FED942571390A8CFB409576")
						.addTestDevice("15708F0D300B92635D05A45249A33E17");
				builder.addTestDevice("E7C3E06787B388290A6C323EF2222F92");

				interstitialAd.loadAd(builder.build());
			}

		});
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * Shows only an ad that has finished loading. When none is ready it logs a warning and neither
	 * starts a load nor sets showOnLoad.
	 */
	public void showIfReady() {

		if (prefs.getBoolean(
				"IS_REMOVED_ADS", false)) {
			// ad removed
			Log.i("tt", "remove ads already");
			return;
		}

		if (prefs.getBoolean("IS_VN", false)) {
			return;
		}

		// Show the ad if it's ready.
		if (interstitialAd.isLoaded()) {
			Log.d("INTERSTITIAL", "Done loading");
			interstitialAd.show();
		} else {
			Log.w("INTERSTITIAL", "NOT Done loading but show() called");
		}
	}
}
