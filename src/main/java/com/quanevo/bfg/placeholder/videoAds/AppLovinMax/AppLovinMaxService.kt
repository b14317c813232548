/*
 * Drives one MAX rewarded ad and one MAX interstitial for the ad calls, both created in onCreate
 * against GameActivity, so onCreate must come first and any earlier call throws. The rewarded
 * listener records whether the reward fired between display and hide, then sends that outcome to
 * the engine through onRewardedVideoResult; a failed show reports false. Interstitials report
 * nothing back and reload after each hide, and their first load waits for loadInterstitialAds or a
 * show request.
 */
package com.quanevo.bfg.placeholder.videoAds.AppLovinMax

import android.util.Log
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.quanevo.bfg.placeholder.GameActivity
import com.quanevo.bfg.placeholder.videoAds.VideoAdsService

/**
 * Rewarded and interstitial ads through AppLovin MAX. A rewarded ad is loaded at once, shown when
 * ready and loaded again after each show; an ad asked for before it is ready only starts a load.
 */
class AppLovinMaxService : VideoAdsService {
    private lateinit var rewardedAd: MaxRewardedAd
    private lateinit var interstitialAd: MaxInterstitialAd
    /**
     * Cleared on each display and set by onUserRewarded, so it holds the outcome of the ad on
     * screen until onAdHidden reads it.
     */
    private var rewarded = false

    override fun onCreate() {
        val activity = GameActivity.getGameActivity()
        rewardedAd = MaxRewardedAd.getInstance(REWARDED_AD_UNIT_ID, activity)
        // The listener extends AdListener and also implements MaxRewardedAdListener, so any
        // callback not overridden falls back to AdListener's no-ops and logging.
        rewardedAd.setListener(object : AdListener(), MaxRewardedAdListener {
            override fun onAdDisplayed(ad: MaxAd) {
                rewarded = false
            }

            override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
                rewarded = true
            }

            override fun onAdHidden(ad: MaxAd) {
                // A null placement is sent as an empty string. Reloading after every hide keeps a
                // rewarded ad ready for the next request.
                VideoAdsService.onRewardedVideoResult(ad.placement ?: "", rewarded)
                rewardedAd.loadAd()
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                // super logs the failure; the engine is then told false and a fresh load starts.
                super.onAdDisplayFailed(ad, error)
                VideoAdsService.onRewardedVideoResult(ad.placement ?: "", false)
                rewardedAd.loadAd()
            }
        })
        // The first rewarded load starts as soon as the ad exists.
        rewardedAd.loadAd()

        interstitialAd = MaxInterstitialAd(INTERSTITIAL_AD_UNIT_ID, activity)
        interstitialAd.setListener(object : AdListener() {
            override fun onAdHidden(ad: MaxAd) {
                interstitialAd.loadAd()
            }
        })
    }

    override fun onPause() {
        Log.d(TAG, "onPause")
    }

    override fun onResume() {
        Log.d(TAG, "onResume")
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy")
        rewardedAd.destroy()
        interstitialAd.destroy()
    }

    override fun showVideoAds() {
        showRewarded(null)
    }

    override fun showVideoAds(placement: String) {
        showRewarded(placement)
    }

    private fun showRewarded(placement: String?) {
        // When the ad is not ready, the request only starts a load and the engine gets no result
        // for this call, so the caller must ask again later.
        if (rewardedAd.isReady) rewardedAd.showAd(placement) else rewardedAd.loadAd()
    }

    override fun loadInterstitialAds() {
        interstitialAd.loadAd()
    }

    override fun showInterstitialAds() {
        showInterstitial(null)
    }

    override fun showInterstitialAds(placement: String) {
        showInterstitial(placement)
    }

    private fun showInterstitial(placement: String?) {
        // When the interstitial is not ready, the request only starts a load and nothing is shown
        // for it.
        if (interstitialAd.isReady) interstitialAd.showAd(placement) else interstitialAd.loadAd()
    }

    /**
     * Logs what no ad here acts on.
     */
    private open class AdListener : MaxAdListener {
        override fun onAdLoaded(ad: MaxAd) {}
        override fun onAdDisplayed(ad: MaxAd) {}
        override fun onAdHidden(ad: MaxAd) {}
        override fun onAdClicked(ad: MaxAd) {}

        /**
         * Load failures are only logged and no retry is scheduled here, so the next load or show
         * request is the retry.
         */
        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            Log.w(TAG, "Ad $adUnitId failed to load: ${error.message}")
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            Log.w(TAG, "Ad ${ad.adUnitId} failed to show: ${error.message}")
        }
    }

    private companion object {
        const val TAG = "AppLovinMaxService"
        const val REWARDED_AD_UNIT_ID = "YOUR_REWARDED_AD_UNIT_ID"
        const val INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID"
    }
}
