/*
 * Tests basicupdater against an HttpServer bound to a free loopback port, which serves the feed
 * field at /feed and the APK bytes at /apk. A test sets feed before calling update. entry builds
 * one JSON feed record. updateAndPress checks the non-cancelable "Alert!" dialog that update
 * shows, presses its positive button and idles the looper. The test then inspects the started
 * intents, the downloaded file, the progress dialog or whether the Activity is finishing. The
 * server is stopped after each test.
 */
package com.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {
    /**
     * The test compares these bytes in full with whatever the updater saves; no APK parsing is
     * involved.
     */
    static final byte[] APK = {'P', 'K', 3, 4, 42};
    HttpServer server;
    /**
     * The /feed handler reads this field on every request, so a test can change the response
     * between calls. The default is an empty JSON list.
     */
    String feed = "[]";
    String base;
    basicupdater a;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/feed", x -> {
            byte[] b = feed.getBytes(StandardCharsets.UTF_8);
            // The exact body length is sent as the Content-Length, so the client knows where the
            // body ends.
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        server.createContext("/apk", x -> {
            x.sendResponseHeaders(200, APK.length);
            x.getResponseBody().write(APK);
            x.close();
        });
        server.start();
        // The real port is read back here, because the port was chosen at bind time.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        a = Robolectric.buildActivity(basicupdater.class).setup().get();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /** A feed entry; extra holds further fields, such as the Huawei ones. */
    String entry(String pkg, int code, String isinstore, String playpriority, String priority, String extra) {
        // Every value is written as a JSON string, versioncode included, and extra must begin with
        // a comma. For example, entry("com.test", 2, "true", "must", "no", "") gives
        // {"packagename":"com.test","versioncode":"2",...,"updatepriority":"no"} with the /apk
        // url.
        return "{\"packagename\":\"" + pkg + "\",\"versioncode\":\"" + code + "\",\"updateplaypriority\":\""
                + playpriority + "\",\"url\":\"" + base + "/apk\",\"isinstore\":\"" + isinstore
                + "\",\"updatepriority\":\"" + priority + "\"" + extra + "}";
    }

    /** Runs update on the feed and presses the button of the alert it shows. */
    AlertDialog updateAndPress(String json) throws Exception {
        feed = json;
        // The test reads the dialog straight after this call, so update has to fetch the feed and
        // show its alert before it returns.
        basicupdater.update(a, base + "/feed");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Alert!", shadowOf(d).getTitle());
        assertFalse(shadowOf(d).isCancelable());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        IronTest.idle();
        return d;
    }

    @Test
    public void newerVersionOpensTheStoreItNames() throws Exception {
        // Version 2 is newer than the installed app (version 1 gives no alert below). In store
        // with a Play priority of "must", the update goes to the Play Store listing.
        updateAndPress("[" + entry("com.test", 2, "true", "must", "no", "") + "]");
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals("market://details?id=com.test", play.getDataString());
        assertEquals("com.android.vending", play.getPackage());

        // Out of the Play Store but in the Huawei store with a Huawei priority of "must", the same
        // market URI is sent to the Huawei app market instead.
        updateAndPress("[" + entry("com.test", 2, "false", "no", "no",
                ",\"isinhuaweistore\":\"true\",\"updatehuaweipriority\":\"must\"") + "]");
        Intent huawei = shadowOf(a).getNextStartedActivity();
        assertEquals("market://details?id=com.test", huawei.getDataString());
        assertEquals("com.huawei.appmarket", huawei.getPackage());
    }

    @Test
    public void noNewerVersionFinishesAndOtherPackagesArePassedOver() throws Exception {
        // The com.other entry is skipped despite version 99. com.test at version 1 is not newer,
        // so no alert appears and the Activity finishes.
        feed = "[" + entry("com.other", 99, "true", "must", "must", "") + ","
                + entry("com.test", 1, "true", "must", "must", "") + "]";
        basicupdater.update(a, base + "/feed");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(a.isFinishing());
    }

    @Test
    public void emptyUrlMeansTheDefaultFeed() {
        // An empty URL falls back to the default feed, whose host does not resolve; the exception
        // message is just that host name.
        UnknownHostException e = assertThrows(UnknownHostException.class, () -> basicupdater.update(a, ""));
        assertEquals("updates.example", e.getMessage());
    }

    @Test
    public void selfDownloadSavesAndInstallsTheApk() throws Exception {
        // Granting the permission and creating the download folder lets the self-update write
        // download/latestupdate.apk.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File download = new File(Environment.getExternalStorageDirectory(), "download");
        download.mkdirs();
        updateAndPress("[" + entry("com.test", 2, "false", "no", "must", "") + "]");
        assertArrayEquals(APK, Files.readAllBytes(new File(download, "latestupdate.apk").toPath()));
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(a).getNextStartedActivity().getAction());
        // After saving the file, the downloads screen is opened first, then the unknown-sources
        // setting.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void failedSelfDownloadInstallsNothing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without the /apk context the server answers 404, so the download fails.
        server.removeContext("/apk");
        updateAndPress("[" + entry("com.test", 2, "false", "no", "must", "") + "]");
        assertNull(shadowOf(a).getNextStartedActivity());
        // The progress dialog is left showing the failure text.
        assertEquals("Download failed", shadowOf(basicupdater.pd).getMessage());
    }

    @Test
    public void selfDownloadWithoutPermissionFinishes() throws Exception {
        // Without storage permission, the self-update path ends by finishing the Activity.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        updateAndPress("[" + entry("com.test", 2, "false", "no", "must", "") + "]");
        assertTrue(a.isFinishing());
    }

    @Test
    public void downloadtofileWritesTheAppPrivateFile() throws Exception {
        // pd is static, so it is cleared here and downloadtofile starts without a dialog left by
        // another test.
        basicupdater.pd = null;
        // With true, the file goes to the app-private "filesdir" directory instead of the download
        // folder.
        File f = basicupdater.downloadtofile(a, base + "/apk", "x.txt", true);
        assertEquals(new File(a.getDir("filesdir", 0), "x.txt"), f);
        assertArrayEquals(APK, Files.readAllBytes(f.toPath()));
    }

    @Test
    public void checkAsksForStorageFromAnyActivity() {
        // activity is static; clearing it shows that check works with whichever Activity it is
        // given.
        basicupdater.activity = null;
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        basicupdater.check(other);
        assertEquals("Storage permission must be given to proceed", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(other).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void callthisStartsTheUpdaterWhenOnline() {
        // Robolectric's default network state counts as online here.
        assertTrue(basicupdater.isInternetAvailable());
        basicupdater.callthis(a);
        assertEquals(basicupdater.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stringaturlReadsTheBody() throws Exception {
        feed = "line1\nline2";
        // The line breaks are dropped, and the lines are joined with nothing between them.
        assertEquals("line1line2", basicupdater.stringaturl(base + "/feed"));
    }

    @Test
    public void showtextMakesTheTextTheScreen() {
        basicupdater.showtext(a, "hello");
        // showtext replaces the Activity's content with a single TextView.
        ViewGroup content = a.findViewById(android.R.id.content);
        assertEquals("hello", ((TextView) content.getChildAt(0)).getText().toString());
    }
}
