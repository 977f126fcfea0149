/*
 * Checks the iron ad helper's static entry points against the ironSource SDK stub under
 * Robolectric, judging each call by the messages iron logs under the tag "iron". The stub delivers
 * its ad events through posts to the main looper, so a test calls idle before counting, and
 * advance when a show is scheduled for later. setUp clears the stub's static fields before each
 * test, so no test sees another test's ready ad or init. Each test also gets a fresh Activity to
 * pass as the context.
 */
package com.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IronTest {
    Activity a;

    /** How many times iron logged this event. */
    static long count(String msg) {
        // Only messages equal to msg in full are counted, so "intshown" matches nothing but that
        // exact event.
        return ShadowLog.getLogsForTag("iron").stream().filter(l -> l.msg.equals(msg)).count();
    }

    static void idle() {
        // Runs only the posts that are due now; posts delayed to a later time stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void advance(long ms) {
        // Moves the main looper's clock forward by ms and runs every post that falls due on the
        // way, which the timed interstitial repeats need.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Before
    public void setUp() {
        // With adUnits null the stub fails every interstitial load until init runs, and with fill
        // on, a later init makes a rewarded video available.
        IronSource.adUnits = null;
        IronSource.interstitialReady = false;
        IronSource.rewardedVideoAvailable = false;
        IronSource.rewardedVideoFill = true;
        a = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void loadintLoadsAndShowsNothing() {
        iron.loadint(a);
        idle();
        assertTrue(IronSource.isInterstitialReady());
        assertEquals(0, count("intshown"));
    }

    @Test
    public void loadandshowintShowsWhenReady() {
        iron.loadandshowint(a);
        idle();
        assertEquals(1, count("intshown"));
        assertFalse(IronSource.isInterstitialReady());
    }

    @Test
    public void showintShowsTheCachedOneAtOnceElseLoads() {
        iron.showint(a);
        idle();
        assertEquals(1, count("intshown"));
        // The first showint had nothing cached, so it loaded an ad and then showed it; this
        // loadint caches a second ad for the next showint.
        iron.loadint(a);
        idle();
        iron.showint(a);
        idle();
        assertEquals(2, count("intshown"));
        // Two "interstitial ready" events mean two loads: one inside the first showint and one
        // from loadint. The second showint therefore used the cached ad without loading again.
        assertEquals(2, ShadowLog.getLogsForTag("IronSource").stream()
                .filter(l -> l.msg.equals("interstitial ready")).count());
    }

    @Test
    public void progshowintDismissesTheDialogWhenReady() {
        iron.progshowint(a);
        assertTrue(iron.pDialog.isShowing());
        // The dialog stays up, and the user cannot cancel it, until idle lets the queued load
        // finish.
        assertFalse(shadowOf(iron.pDialog).isCancelable());
        idle();
        assertFalse(iron.pDialog.isShowing());
        assertEquals(1, count("intshown"));
    }

    @Test
    public void progshowrewDismissesTheDialogWhenAvailableOrNot() {
        iron.progshowrew(a);
        assertTrue(iron.pDialog.isShowing());
        idle();
        assertFalse(iron.pDialog.isShowing());
        assertEquals(1, count("rew-rewarded"));

        // With fill off, init reports no rewarded video. The dialog must still close, and the
        // rewarded count stays at 1.
        IronSource.rewardedVideoFill = false;
        iron.progshowrew(a);
        idle();
        assertFalse(iron.pDialog.isShowing());
        assertEquals(1, count("rew-rewarded"));
    }

    @Test
    public void showrewShowsOnceThoughAvailableAgain() {
        iron.showrew(a);
        idle();
        assertEquals(1, count("rew-rewarded"));
        // Calling init again makes a video available once more, yet no second show follows.
        iron.basicinit(a);
        idle();
        assertTrue(IronSource.isRewardedVideoAvailable());
        assertEquals(1, count("rew-rewarded"));
    }

    @Test
    public void noArgumentFormsUseTheApplication() {
        iron.loadint();
        idle();
        assertTrue(IronSource.isInterstitialReady());
        iron.showint();
        iron.loadandshowint();
        idle();
        iron.progshowint();
        idle();
        assertFalse(iron.pDialog.isShowing());
        // One show from showint using the ad loadint cached, one from loadandshowint and one from
        // progshowint.
        assertEquals(3, count("intshown"));
        iron.showrew();
        idle();
        iron.progshowrew();
        idle();
        assertEquals(2, count("rew-rewarded"));
        // The no-argument repeat uses the fallback timing, so its first show lands at 15000 ms and
        // makes the fourth.
        iron.repeatint();
        advance(15000);
        assertEquals(4, count("intshown"));
    }

    @Test
    public void showbannerLoadsIntoTheNamedFrameLayout() {
        FrameLayout box = new FrameLayout(a);
        // getIdentifier finds the view id by the name showbanner is given, which is how showbanner
        // is expected to find the box.
        box.setId(a.getResources().getIdentifier("bannerbox", "id", "com.test"));
        a.setContentView(box);
        iron.showbanner(a, "bannerbox");
        // The banner is added to the box at once; only its load event waits for the looper.
        assertTrue(box.getChildAt(0) instanceof IronSourceBannerLayout);
        idle();
        assertEquals(1, count("ban-loaded"));
    }

    /** The first interstitial shows after start ms, the next gap ms later. */
    static void assertRepeats(int start, int gap) {
        // Trace for start 500 and gap 1000: nothing by 499 ms, one show at 500 ms and a second at
        // 1500 ms.
        advance(start - 1);
        assertEquals(0, count("intshown"));
        advance(1);
        assertEquals(1, count("intshown"));
        advance(gap);
        assertEquals(2, count("intshown"));
    }

    @Test
    public void repeatintShowsAfterStartThenEveryGap() {
        // The second argument is the gap and the third the start, as assertRepeats(500, 1000)
        // shows.
        iron.repeatint(a, 1000, 500);
        assertRepeats(500, 1000);
    }

    @Test
    public void repeatintFallsBackWhenTheTimingUrlFails() {
        iron.repeatint(a);
        assertRepeats(15000, 30000);
    }

    @Test
    public void failedLoadDismissesTheDialogAndShowsNothing() {
        iron.progshowint(a);
        // progshowint's init has already set adUnits, so clearing it before idle makes the queued
        // load fail in the stub.
        IronSource.adUnits = null;
        idle();
        assertFalse(iron.pDialog.isShowing());
        assertEquals(0, count("intshown"));
    }
}
