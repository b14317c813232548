/*
 * Lifecycle calls come first, followed by show and load requests with or without a placement.
 * Rewarded outcomes reach the engine only through the native onRewardedVideoResult, never as
 * return values.
 */
package com.quanevo.bfg.placeholder.videoAds

/**
 * An ad network behind VideoAdsManager.
 */
interface VideoAdsService {
    fun onCreate()
    fun onPause()
    fun onResume()
    fun onDestroy()
    fun showVideoAds()
    fun showVideoAds(placement: String)
    fun loadInterstitialAds()
    fun showInterstitialAds()
    fun showInterstitialAds(placement: String)

    companion object staticMethods {
        /**
         * The outcome of a rewarded video, for the engine: whether the player earned the reward.
         */
        external fun onRewardedVideoResult(placement: String, rewarded: Boolean)
    }
}
