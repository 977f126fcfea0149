/*
 * Runs both Activities in turn and lets the main looper finish its queued work after each, so
 * their full start-up output can be read in one run.
 */
package com.test;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric stands in for Android and launches both Activities, printing their log
 * and the toast shown. Run with mvn test-compile antrun:run@start (not a surefire test).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        // Set before either Activity is built, so the log lines written during onCreate are
        // printed too.
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(iron.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(basicupdater.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the most recent toast is printed, so an earlier toast would not appear here.
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }
}
