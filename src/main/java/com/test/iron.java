/*
 * Wraps the ironSource SDK for interstitial, rewarded video and banner ads, and is itself an
 * Activity that initialises the SDK and posts a rewarded show when created. Most helpers call
 * basicinit, which sets consent and metadata before init, then set a listener and load or show.
 * Each call sets a new listener, replacing the previous interstitial or rewarded one. The static
 * pDialog is shared: progshowint and progshowrew create it before the dialog-mode listeners show
 * and dismiss it. No-argument overloads take the Application from basicutils, and repeatint reads
 * its timing from a URL through basicupdater and schedules shows with threadutils.
 */
package com.test;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class iron extends Activity {
    Placement p;

    /**
     * Static so the callbacks set up in intfn and showrew can reach the dialog made by progshowint
     * or progshowrew. It is null until one of those runs, so the "dialog" mode needs them first.
     */
    static ProgressDialog pDialog;

    @Override
    protected void onResume() {
        super.onResume();

        // Forwards this activity's resume and pause to the SDK.
        IronSource.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        IronSource.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Init runs at once, then showrew only posts the rewarded request; that request calls
        // basicinit again.
        basicinit(this);

        showrew(this);
    }

    /**
     * c may be any Context, the Application included. Consent and the do-not-sell flag are set
     * before init so they apply to it. Every show helper calls this again.
     */
    public static void basicinit(Context c) {
        String key = "YOUR_IRONSOURCE_APP_KEY";
        if ("YES".equals("no")) {
            try {
                key = basicupdater.stringaturl("https://files.example/key.json?dl=1");

            } catch (Exception e) {
                Log.e("ironiniterror", e.toString());
            }
        }
        IronSource.setConsent(true);
        IronSource.setMetaData("do_not_sell", "true");
        IronSource.init(c, key, IronSource.AD_UNIT.INTERSTITIAL,
                IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.BANNER);
        IntegrationHelper.validateIntegration(c);
    }

    /**
     * Modes: "load" only loads; "show" shows once ready; "dialog" and "showwithdialog" also
     * dismiss pDialog on ready or load failure.
     */
    public static void intfn(String mode) {

        if ("dialog".equals(mode)) {
            pDialog.show();
        }
        // In mode "load" the listener only logs, so the loaded ad waits for a later showint.
        IronSource.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialAdReady() {
                Log.d("ironint", "ready");
                if ("show".equals(mode)) {
                    IronSource.showInterstitial("DefaultInterstitial");
                }
                // The dialog is dismissed before the show call, so it is gone whether or not the
                // show succeeds.
                if ("showwithdialog".equals(mode) || "dialog".equals(mode)) {
                    pDialog.dismiss();
                    IronSource.showInterstitial("DefaultInterstitial");
                }
            }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                Log.e("iron", "int load failed:" + ironSourceError.toString());
                if ("showwithdialog".equals(mode) || "dialog".equals(mode)) {
                    pDialog.dismiss();
                }
            }
            @Override
            public void onInterstitialAdOpened() {
                Log.d("iron", "intopened");

            }

            @Override
            public void onInterstitialAdClosed() {
                Log.d("iron", "intclosed");

            }

            @Override
            public void onInterstitialAdShowSucceeded() {
                Log.d("iron", "intshown");

            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                Log.e("iron", "int-show failed:" + ironSourceError.toString());

            }

            @Override
            public void onInterstitialAdClicked() {
                Log.d("iron", "int-clicked");

            }
        });
        // The load is requested after the listener is set, so its ready or failure callback
        // reaches this listener.
        IronSource.loadInterstitial();
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread with
     * one, such as the main thread. Init and load then run on a later pass of that loop.
     */
    public static void loadint(Context c) {
        Handler h = new Handler();
        h.post(new Runnable() {
            @Override
            public void run() {
                basicinit(c);
                intfn("load");
            }
        });

    }

    public static void loadandshowint(Context c) {
        Handler h = new Handler();

        h.post(new Runnable() {
            @Override
            public void run() {

                basicinit(c);
                intfn("show");
            }
        });
    }

    /**
     * Shows at once if an interstitial is already loaded. Otherwise it falls back to
     * loadandshowint, which shows from the ready callback.
     */
    public static void showint(Context c) {
        Handler h = new Handler();
        h.post(new Runnable() {
            @Override
            public void run() {

                if (IronSource.isInterstitialReady()) {
                    IronSource.showInterstitial("DefaultInterstitial");
                } else {
                    loadandshowint(c);
                }
            }
        });
    }

    /**
     * Posts showrew(c, "normal"), which inits, sets the listener and shows when a video becomes
     * available.
     */
    public static void showrew(Context c) {
        Handler h = new Handler();
        h.post(new Runnable() {
            @Override
            public void run() {

                showrew(c, "normal");
            }
        });


    }

    /**
     * Counts videos shown since the last showrew(c, mode) call, which resets it to 0, so each call
     * shows at most one video.
     */
    static int rewardedshows;

    public static void showrew(Context c, String mode) {
        basicinit(c);
        if ("dialog".equals(mode)) {
            pDialog.show();
        }

        rewardedshows = 0;
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdOpened() {
                Log.d("iron", "rew-opened");

            }

            @Override
            public void onRewardedVideoAdClosed() {
                Log.d("iron", "rew-closed");

            }

            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
                // Availability can change many times. The rewardedshows == 0 guard keeps repeat
                // callbacks from showing the video again; none available closes the dialog.
                boolean a = IronSource.isRewardedVideoAvailable();
                if (a && rewardedshows == 0) {
                    Log.d("iron", "availablerew:" + available);
                    if ("dialog".equals(mode)) {
                        pDialog.dismiss();
                    }
                    IronSource.showRewardedVideo(
                            "DefaultRewardedVideo");
                    rewardedshows++;
                } else if (!a && "dialog".equals(mode)) {
                    pDialog.dismiss();
                }
            }

            @Override
            public void onRewardedVideoAdStarted() {
                Log.d("iron", "rew-started");

            }

            @Override
            public void onRewardedVideoAdEnded() {
                Log.d("iron", "rew-ended");

            }

            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                Log.d("iron", "rew-rewarded");

            }

            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
                Log.e("iron", "rew-failed" + ironSourceError.toString());
                if ("dialog".equals(mode)) {
                    pDialog.dismiss();
                }
            }

            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
                Log.d("iron", "rew-clicked");

            }
        });
    }

    /**
     * setCancelable(false) stops the back key from closing the dialog, so only the ready or
     * load-failed callback in intfn dismisses it.
     */
    public static void progshowint(final Context c) {
        pDialog = new ProgressDialog(c);
        pDialog.setMessage("Loading......");
        pDialog.setCancelable(false);
        basicinit(c);
        intfn("dialog");
    }

    /**
     * Same setup as progshowint, except that showrew calls basicinit itself.
     */
    public static void progshowrew(Context c) {
        pDialog = new ProgressDialog(c);
        pDialog.setMessage("Loading......");
        pDialog.setCancelable(false);

        showrew(c, "dialog");
    }

    public static void showbanner(Context c, String name) {

        basicinit(c);

        // name is an id resource name looked up at runtime. The view with that id must be a
        // FrameLayout, and an unknown name yields id 0.
        int id = c.getResources().getIdentifier(name, "id", c.getPackageName());

        // c is cast to Activity here and below, so a context that is not an Activity throws
        // ClassCastException.
        IronSourceBannerLayout banner = IronSource.createBanner((Activity) c, ISBannerSize.SMART);
        FrameLayout bannerContainer = ((Activity) c).findViewById(id);
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Index 0 puts the banner first among the container's children, at full width and wrapped
        // height.
        bannerContainer.addView(banner, 0, layoutParams);
        banner.setBannerListener(new BannerListener() {
            @Override
            public void onBannerAdLoaded() {
                Log.d("iron", "ban-loaded");

            }

            @Override
            public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                Log.e("iron", "ban-failed:" + ironSourceError.toString());

            }

            @Override
            public void onBannerAdClicked() {
                Log.d("iron", "ban-clicked");

            }

            @Override
            public void onBannerAdScreenPresented() {
                Log.d("iron", "ban-adscreenpresented");

            }

            @Override
            public void onBannerAdScreenDismissed() {
                Log.d("iron", "ban-adscreendismissed");

            }

            @Override
            public void onBannerAdLeftApplication() {
                Log.d("iron", "ban-adleftapp");

            }
        });
        // The listener is set before loading, so the load result reaches it.
        IronSource.loadBanner(banner);
    }


    /**
     * gap and startms are in milliseconds, and the end of -1 means no limit. Each tick runs
     * intfn("show"), which sets a new listener and loads, so a show happens only once that load is
     * ready.
     */
    public static void repeatint(Context c, int gap, int startms) {
        basicinit(c);

        new threadutils() {
            @Override
            public void doingtaskcode() {
                intfn("show");
            }
        }.repeattask("thread", startms, gap, -1);
    }

    /**
     * Defaults give a first show after 15000 ms, then one every 30000 ms. The response is read as
     * "start gap" separated by a space, e.g. "10000 60000". A value that is not a number keeps
     * its default.
     */
    public static void repeatint(Context c) {
        String r="no";
        String time="30000";
        String start="15000";
        if (r.equals("no")) {
            try {
                String[] str = basicupdater.stringaturl("https://files.example/repeat.txt?dl=1").split(" ");

                // Parsing and reformatting each part checks that it is an integer. For "10000
                // abc", start becomes 10000 and time stays 30000; a response without a space fails
                // on str[1] in the same way.
                start = String.valueOf(Integer.parseInt(str[0]));
                time = String.valueOf(Integer.parseInt(str[1]));
                Log.e("repeat","got start:"+start);
                Log.e("repeat","got time:"+time);

            } catch (Exception e) {
                Log.e("repeat","unable to read error url"+e);
            }

            // time is passed as the gap and start as the first delay, matching the (gap, startms)
            // order.
            repeatint(c,Integer.parseInt(time),Integer.parseInt(start));
        }

    }



    // overloads that resolve the application context themselves
    public static void loadint() {
        loadint(basicutils.getApplicationUsingReflection());
    }

    public static void showint() {
        showint(basicutils.getApplicationUsingReflection());
    }

    public static void loadandshowint() {
        loadandshowint(basicutils.getApplicationUsingReflection());
    }

    public static void showrew() {
        showrew(basicutils.getApplicationUsingReflection());
    }

    public static void repeatint() {

        repeatint(basicutils.getApplicationUsingReflection());
    }
    public static void progshowrew() {

        progshowrew(basicutils.getApplicationUsingReflection());
    }

    public static void progshowint() {

        progshowint(basicutils.getApplicationUsingReflection());
    }
}
