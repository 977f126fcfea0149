/*
 * Stand-in for the ironSource ad SDK, which no registry here serves: only what com.test.iron
 * calls. No ad network is reached; ads become ready or available on the main looper and every
 * event is logged under the tag "IronSource".
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Arrays;
import java.util.List;

public class IronSource {
    public enum AD_UNIT { INTERSTITIAL, REWARDED_VIDEO, BANNER }

    static final String TAG = "IronSource";

    /** The ad units of the latest init; null until init is called, and loads fail then. */
    public static List<AD_UNIT> adUnits;
    public static boolean interstitialReady;
    public static boolean rewardedVideoAvailable;
    /** False when the network has no rewarded video to offer: init then reports none available. */
    public static boolean rewardedVideoFill = true;

    private static InterstitialListener interstitialListener;
    private static RewardedVideoListener rewardedVideoListener;

    /**
     * Only logs the value, unlike the ironSource SDK, which keeps the consent for its ad requests.
     */
    public static void setConsent(boolean consent) {
        Log.d(TAG, "consent " + consent);
    }

    public static void setMetaData(String key, String value) {
        Log.d(TAG, "metadata " + key + "=" + value);
    }

    /**
     * Reaches no network, and the app key is only logged. After the next looper pass, rewarded
     * video is available or not as rewardedVideoFill says, while interstitials are never
     * preloaded.
     */
    public static void init(Context context, String appKey, AD_UNIT... units) {
        adUnits = Arrays.asList(units);
        Log.d(TAG, "init " + appKey + " " + adUnits);
        if (adUnits.contains(AD_UNIT.REWARDED_VIDEO)) {
            post(new Runnable() {
                @Override
                public void run() {
                    rewardedVideoAvailable = rewardedVideoFill;
                    Log.d(TAG, "rewarded video available " + rewardedVideoAvailable);
                    if (rewardedVideoListener != null) {
                        rewardedVideoListener.onRewardedVideoAvailabilityChanged(rewardedVideoAvailable);
                    }
                }
            });
        }
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "resume " + activity.getLocalClassName());
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "pause " + activity.getLocalClassName());
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void loadInterstitial() {
        post(new Runnable() {
            @Override
            public void run() {
                if (adUnits == null) {
                    Log.d(TAG, "interstitial load failed: init not called");
                    interstitialListener.onInterstitialAdLoadFailed(new IronSourceError(508, "init not called"));
                } else {
                    interstitialReady = true;
                    Log.d(TAG, "interstitial ready");
                    interstitialListener.onInterstitialAdReady();
                }
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    /**
     * Fires opened, show-succeeded and closed at once on the caller's thread, with no ad screen;
     * the SDK reports closed only when the user dismisses the ad.
     */
    public static void showInterstitial(String placement) {
        if (!interstitialReady) {
            Log.d(TAG, "interstitial show failed " + placement);
            interstitialListener.onInterstitialAdShowFailed(new IronSourceError(509, "no interstitial ready"));
            return;
        }
        interstitialReady = false;
        Log.d(TAG, "interstitial shown " + placement);
        interstitialListener.onInterstitialAdOpened();
        interstitialListener.onInterstitialAdShowSucceeded();
        interstitialListener.onInterstitialAdClosed();
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public static void showRewardedVideo(String placement) {
        if (!rewardedVideoAvailable) {
            Log.d(TAG, "rewarded video show failed " + placement);
            rewardedVideoListener.onRewardedVideoAdShowFailed(new IronSourceError(509, "no rewarded video available"));
            return;
        }
        rewardedVideoAvailable = false;
        Log.d(TAG, "rewarded video shown " + placement);
        rewardedVideoListener.onRewardedVideoAdOpened();
        rewardedVideoListener.onRewardedVideoAdStarted();
        rewardedVideoListener.onRewardedVideoAdEnded();
        rewardedVideoListener.onRewardedVideoAdRewarded(new Placement());
        rewardedVideoListener.onRewardedVideoAdClosed();
    }

    /**
     * The size is ignored here.
     */
    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity);
    }

    /**
     * Always succeeds after one looper pass; onBannerAdLoadFailed is never called.
     */
    public static void loadBanner(final IronSourceBannerLayout banner) {
        post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "banner loaded");
                banner.listener.onBannerAdLoaded();
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
