/*
 * Checks that VideoAdsManager's rewarded ads report a reward to the engine along with their
 * placement, and that an interstitial, once loaded, is shown under the given placement.
 */
package com.quanevo.bfg.placeholder

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoAdsTest {
    @Test
    fun rewardedAndInterstitialAdsShowWithTheirPlacements() {
        val ads = startGame().get().videoAdsManager

        ads.showVideoAds()
        // With no placement, an empty string is logged between the method name and the flag, hence
        // the two spaces.
        waitUntil("the first reward") { "onRewardedVideoResult  true" in engineCalls() }
        ads.showVideoAds("bonus")
        waitUntil("the bonus reward") { "onRewardedVideoResult bonus true" in engineCalls() }

        ads.loadInterstitialAds()
        waitUntil("the interstitial") {
            // Retried on every poll, since showing fails until the interstitial has loaded.
            ads.showInterstitialAds("level_end")
            "Showing YOUR_INTERSTITIAL_AD_UNIT_ID at level_end" in logs("AppLovinMax")
        }
    }
}
