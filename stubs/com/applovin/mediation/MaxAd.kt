/*
 * Stand-in for the AppLovin MAX ad SDK's ad and listener types (not served by any registry here).
 */
package com.applovin.mediation

interface MaxAd {
    val adUnitId: String
    val placement: String?
}

interface MaxReward {
    val label: String
    val amount: Int
}

interface MaxError {
    val code: Int
    val message: String
}

interface MaxAdListener {
    fun onAdLoaded(ad: MaxAd)
    fun onAdDisplayed(ad: MaxAd)
    fun onAdHidden(ad: MaxAd)
    fun onAdClicked(ad: MaxAd)
    fun onAdLoadFailed(adUnitId: String, error: MaxError)
    fun onAdDisplayFailed(ad: MaxAd, error: MaxError)
}

interface MaxRewardedAdListener : MaxAdListener {
    fun onUserRewarded(ad: MaxAd, reward: MaxReward)
}
