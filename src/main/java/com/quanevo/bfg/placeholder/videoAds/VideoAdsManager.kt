/*
 * Forwards activity lifecycle callbacks and ad requests to a VideoAdsService, and onCreate always
 * sets that service to an AppLovinMaxService. onCreate must run first, because every other method
 * reads the lateinit field and throws until it is set. The show methods post to GameActivity's UI
 * thread and do nothing when getGameActivity returns null.
 */
package com.quanevo.bfg.placeholder.videoAds

import com.quanevo.bfg.placeholder.GameActivity
import com.quanevo.bfg.placeholder.billing.ActivityObserver
import com.quanevo.bfg.placeholder.videoAds.AppLovinMax.AppLovinMaxService

class VideoAdsManager(): ActivityObserver() {

    private lateinit var videoAdsService: VideoAdsService

    override fun onCreate() {
        videoAdsService = AppLovinMaxService()
        videoAdsService.onCreate()
    }
    override fun onPause() {
        videoAdsService.onPause()
    }

    override fun onResume() {
        videoAdsService.onResume()
    }

    override fun onDestroy() {
        videoAdsService.onDestroy()
    }

    fun showVideoAds(){
        GameActivity.getGameActivity()?.runOnUiThread {
            videoAdsService.showVideoAds()
        }
    }

    fun showVideoAds(placement: String){
        GameActivity.getGameActivity()?.runOnUiThread {
            videoAdsService.showVideoAds(placement)
        }
    }

    /**
     * This method is not posted, so it runs on whichever thread calls it.
     */
    fun loadInterstitialAds() {
        videoAdsService.loadInterstitialAds()
    }

    fun showInterstitialAds(placementName: String) {
        GameActivity.getGameActivity()?.runOnUiThread {
            videoAdsService.showInterstitialAds(placementName)
        }
    }

    fun showInterstitialAds() {
        GameActivity.getGameActivity()?.runOnUiThread {
            videoAdsService.showInterstitialAds()
        }
    }
}
