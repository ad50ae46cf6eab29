/*
 * Places a banner AdView at the bottom center of a given root layout and keeps it hidden until an
 * ad loads. It also forwards the host's resume, pause and destroy calls to that view. Every public
 * method acts only when visible is set; isEnabled decides this once in the constructor and returns
 * true as written.
 */
package com.lorrono.aesadsnetwork;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class BannerAd {
	private final static String TAG = BannerAd.class.getSimpleName();

	private final static boolean DEBUG = true;

	private final Context context;

	private final AdView adView;

	private final boolean visible;

	private String getAdUnitId() {
		return "YOUR_AD_UNIT_ID";
	}

	public BannerAd(Context context, View root) {
		this.context = context;
		adView = new AdView(this.context);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(getAdUnitId());

		visible = isEnabled();

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// root must be a ViewGroup for the cast, and the RelativeLayout rules only position the
		// banner when root is a RelativeLayout. GONE keeps the empty banner from taking space
		// until onAdLoaded makes it visible.
		if (visible) {
			((ViewGroup) root).addView(adView, params);
			adView.setVisibility(View.GONE);
		}
	}

	private boolean isEnabled() {
		return true;
	}

	public void loadAd() {

		if (visible) {

			AdRequest.Builder builder = new AdRequest.Builder();
			// DEBUG is true, so these devices and the emulator always receive test ads.
			if (DEBUG) {
				builder.addTestDevice("89AA2EB43248E36537A99F1C7393A1E7").addTestDevice("932BC0F3A6CE1358D9188149103BBE6E").addTestDevice("763FDD86ECB4C08618E736044A27EA7B")
						.addTestDevice("B53FB0A64A7E1F79B0014B6A494BF37E").addTestDevice("2E326DF75AAD727026C9310CFF849395").addTestDevice("3FAE4E2976A0D9E37A6AA1DA607D9D1D")
						.addTestDevice("C2BC5B3947C1F9C9F2E9A7452583C299").addTestDevice("7FC51DDEC19DAEA781D4E2C53347FC12").addTestDevice("D00843E546ECFB688B6871EC88E40B21")
						.addTestDevice("761118FD5FED942571390A8CFB409576").addTestDevice("DBC4C6A3929266CC110D6AC957B37ED3").addTestDevice("15708F0D300B92635D05A45249A33E17")
						.addTestDevice("76A9A2267670A19B0B186DC43EF7A910").addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
			}

			AdRequest adRequest = builder.build();

			// A failed load leaves the banner GONE, since only onAdLoaded changes its visibility.
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					adView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
				}
			});
			adView.loadAd(adRequest);
		}
	}

	public void resume() {
		if (visible) {
			adView.resume();
		}
	}

	public void pause() {
		if (visible) {
			adView.pause();
		}
	}

	public void destroy() {
		if (visible) {
			adView.destroy();
		}
	}

}
