/*
 * Smoke tests that launch each Activity through its lifecycle. iron is expected to show exactly
 * one rewarded video once the queued ad events run. basicupdater is expected to report its
 * unreachable default feed by toast, with no alert.
 */
package com.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void ironShowsOneRewardedVideo() {
        Robolectric.buildActivity(iron.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, IronTest.count("rew-rewarded"));
    }

    @Test
    public void updaterToastsTheUnreachableFeed() {
        Robolectric.buildActivity(basicupdater.class).setup();
        // UpdaterTest shows the default feed host does not resolve under test, which is why the
        // toast text names UnknownHostException.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("UnknownHostException"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
