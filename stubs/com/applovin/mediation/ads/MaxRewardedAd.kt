/*
 * Stand-in for the AppLovin MAX ad SDK's full-screen ads (not served by any registry here). There
 * is one plain ad: it loads at once, and showing it displays it, rewards the player (rewarded ads
 * only) and hides it. Every callback comes on the main thread.
 */
package com.applovin.mediation.ads

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener

abstract class FullscreenAd internal constructor(private val adUnitId: String) {
    private val main = Handler(Looper.getMainLooper())
    private var listener: MaxAdListener? = null

    var isReady = false
        private set

    fun setListener(listener: MaxAdListener) {
        this.listener = listener
    }

    fun loadAd() {
        main.post {
            isReady = listener != null
            listener?.onAdLoaded(ad(null))
        }
    }

    fun showAd(placement: String?) {
        val ad = ad(placement)
        if (!isReady) {
            main.post { listener?.onAdDisplayFailed(ad, error) }
            return
        }
        isReady = false
        main.post {
            val listener = listener ?: return@post
            Log.d("AppLovinMax", "Showing $adUnitId at ${placement ?: "no placement"}")
            listener.onAdDisplayed(ad)
            if (listener is MaxRewardedAdListener) listener.onUserRewarded(ad, reward)
            listener.onAdHidden(ad)
        }
    }

    fun destroy() {
        listener = null
        isReady = false
    }

    private fun ad(placement: String?) = object : MaxAd {
        override val adUnitId = this@FullscreenAd.adUnitId
        override val placement = placement
    }

    private companion object {
        val reward = object : MaxReward {
            override val label = "reward"
            override val amount = 1
        }
        val error = object : MaxError {
            override val code = -1
            override val message = "Ad not ready"
        }
    }
}

class MaxRewardedAd private constructor(adUnitId: String) : FullscreenAd(adUnitId) {
    companion object {
        @JvmStatic
        fun getInstance(adUnitId: String, activity: Activity) = MaxRewardedAd(adUnitId)
    }
}

class MaxInterstitialAd(adUnitId: String, activity: Activity) : FullscreenAd(adUnitId)
