/*
 * Tests basicutils' key/value store, its file helpers, toast and exit dialog, and threadutils'
 * scheduling, all under Robolectric's application. Each store keeps its keys in a named file under
 * the app's "filesdir" directory. The forms without a context, or without a file name, are
 * expected to reach the same kind of file. Timed tasks are checked by moving the main looper's
 * clock with IronTest.advance.
 */
package com.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    Context c = RuntimeEnvironment.getApplication();

    @Test
    public void storeKeepsEveryKeyInItsFile() {
        basicutils.save(c, "k", "v", "f");
        assertEquals("v", basicutils.retrieve(c, "k", "f"));
        // The store file is created under getDir("filesdir") with the name given.
        assertTrue(new File(c.getDir("filesdir", Context.MODE_PRIVATE), "f").exists());
        basicutils.save(c, "k2", "v2", "f");
        // Saving a second key to the same file leaves the first one intact.
        assertEquals("v", basicutils.retrieve(c, "k", "f"));
        basicutils.delete(c, "k2", "f");
        assertNull(basicutils.retrieve(c, "k2", "f"));
        basicutils.deleteall(c, "f");
        assertFalse(basicutils.method1file(c, "f").exists());
        // A file that was never written gives null, not an error.
        assertNull(basicutils.retrieve(c, "k", "missing"));
    }

    @Test
    public void storeWithoutAContext() {
        basicutils.save("k", "v", "n");
        assertEquals("v", basicutils.retrieve("k", "n"));
        basicutils.delete("k", "n");
        assertNull(basicutils.retrieve("k", "n"));
        basicutils.deleteall("n");
        assertFalse(basicutils.method1file(c, "n").exists());

        basicutils.save(c, "p", "q");
        assertEquals("q", basicutils.retrieve(c, "p"));
        // deleteall() with no file name clears the default file that save(c, "p", "q") wrote to.
        basicutils.deleteall();
        assertNull(basicutils.retrieve(c, "p"));

        basicutils.save("id", "data");
        assertEquals("data", basicutils.retrieve("id"));
        // The two-argument save writes to the file "myprefs" under the app's data folder, found
        // here through the ANDROID_DATA variable.
        assertTrue(new File(System.getenv("ANDROID_DATA"), "user/0/com.test/app_filesdir/myprefs").exists());

        basicutils.send("t", "u");
        assertEquals("u", basicutils.receive("t"));
        basicutils.clean();
        // send and receive share the "tempfs" file, which clean removes.
        assertFalse(basicutils.method1file(c, "tempfs").exists());
    }

    @Test
    public void fileHelpers() throws Exception {
        File f = basicutils.method1file(c, "lines");
        basicutils.writetofile(f, "a\nb\nc");
        assertEquals("a\nb\nc", basicutils.readfile(f));
        assertEquals("b", basicutils.readfileline(f, 1));
        assertNull(basicutils.readfileline(f, 3));
    }

    @Test
    public void toastAndExitDialog() {
        basicutils.toast("hi");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());

        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        basicutils.exitdialog(a, "Exit?");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        IronTest.idle();
        assertFalse(d.isShowing());
        // The negative button closes the dialog and leaves the Activity running; the positive
        // button finishes it.
        assertFalse(a.isFinishing());
        basicutils.exitdialog(a, "Exit?");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        IronTest.idle();
        assertTrue(a.isFinishing());
    }

    /** Counts its runs. */
    static class Task extends threadutils {
        int runs;

        @Override
        public void doingtaskcode() {
            runs++;
        }
    }

    @Test
    public void handlerTasks() {
        Task once = new Task();
        once.dothreadtask();
        IronTest.idle();
        assertEquals(1, once.runs);

        for (String mode : new String[] {"inline", "thread"}) {
            Task t = new Task();
            // First run at 15000 ms, then every 30000 ms while still within 100000 ms of the call.
            // Runs fall at 15000, 45000 and 75000 ms; one at 105000 would be over the limit, so
            // the count stops at 3.
            t.repeattask(mode, 15000, 30000, 100000);
            IronTest.advance(14999);
            assertEquals(0, t.runs);
            IronTest.advance(1);
            assertEquals(1, t.runs);
            IronTest.advance(200000);
            assertEquals(3, t.runs);
        }

        Task forever = new Task();
        // A limit of -1 means no end: runs every 10 ms from 10 ms, giving 100 runs by 1000 ms.
        forever.repeattask("inline", 10, 10, -1);
        IronTest.advance(1000);
        assertEquals(100, forever.runs);
    }
}
