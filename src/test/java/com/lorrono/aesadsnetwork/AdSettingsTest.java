/*
 * Runs Robolectric checks on the ad library. The first test stores settings in the AdmobAsyncTask
 * preferences, runs AdManager.loadAd, and measures what the load leaves scheduled on the main
 * looper. The second test checks where BannerAd puts its AdView and what visibility it gives it.
 */
package com.lorrono.aesadsnetwork;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdSettingsTest {

    /** Milliseconds until the next task the main looper holds after a load, -1 for none. */
    private long loadAndIdle(SharedPreferences.Editor settings) {
        // commit writes synchronously, so the AdManager created next reads the new values.
        settings.commit();
        new AdManager(RuntimeEnvironment.getApplication(), true).loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
        // getNextScheduledTaskTime is an uptime instant, and it is zero when nothing is queued.
        // Subtracting the current uptime gives the delay, so a task due 10 s from now returns
        // 10000.
        return next.isZero() ? -1 : next.toMillis() - SystemClock.uptimeMillis();
    }

    @Test
    public void adManagerFollowsItsSettings() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AdmobAsyncTask", Context.MODE_PRIVATE);
        // mode 2 keeps auto-show on for 10 s; removed ads, IS_VN and other modes schedule nothing
        assertEquals(10000, loadAndIdle(prefs.edit().putInt("Keys.KEY_ADMOB_ENABLE", 2)));
        // Running the clock past the 10 s task empties the queue; otherwise the -1 checks below
        // would find that task.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Edits accumulate in the same preferences file, so this load still sees mode 2, and the
        // removed-ads flag is the only change.
        assertEquals(-1, loadAndIdle(prefs.edit().putBoolean("IS_REMOVED_ADS", true)));
        // Removed ads is switched back off here, which leaves IS_VN as the only setting that can
        // explain why nothing is scheduled.
        assertEquals(-1, loadAndIdle(prefs.edit().putBoolean("IS_REMOVED_ADS", false).putBoolean("IS_VN", true)));
    }

    @Test
    public void bannerStaysHiddenWithoutAnAd() {
        RelativeLayout root = new RelativeLayout(RuntimeEnvironment.getApplication());
        BannerAd banner = new BannerAd(RuntimeEnvironment.getApplication(), root);
        banner.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        // BannerAd adds exactly one child to the parent, which is its AdView. The AdView stays
        // GONE and is anchored bottom-centre.
        assertEquals(1, root.getChildCount());
        AdView adView = (AdView) root.getChildAt(0);
        assertEquals(View.GONE, adView.getVisibility());
        int[] rules = ((RelativeLayout.LayoutParams) adView.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);
    }
}
