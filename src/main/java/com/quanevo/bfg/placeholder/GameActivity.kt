/*
 * Shows a spinner until the native libraries report success or failure. The billing, ad and
 * deferred-fragment parts are registered as observers and sent their onCreate while this onCreate
 * is still running. A rate manager, a consent request and connection checks follow. The instance
 * is published in a static field at the very start of onCreate, so helperFuncs and the ad service
 * can reach the activity without a reference; getGameActivity throws until then.
 */
package com.quanevo.bfg.placeholder

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import com.google.android.ump.ConsentInformation
import com.quanevo.bfg.placeholder.billing.ActivityObserver
import com.quanevo.bfg.placeholder.billing.BillingService
import com.quanevo.bfg.placeholder.helpers.helperFuncs
import com.quanevo.bfg.placeholder.videoAds.VideoAdsManager
import com.quanevo.cc5.R
import com.quanevo.common.NativeLibLoadListener
import com.quanevo.common.NativeLibLoader
import com.quanevo.dominiclub.ConnectionChecker

/**
 * The launcher activity: it loads the engine's libraries, creates the app's parts and forwards
 * its lifecycle to each observer.
 */
class GameActivity : FragmentActivity() {
    /**
     * Calls go out in insertion order: billing, then ads, then fragment transactions; a part added
     * after onCreate would miss the calls already made.
     */
    private val observers = ArrayList<ActivityObserver>()
    private lateinit var progressBar: ProgressBar
    /**
     * Set in onCreate and read from outside, for example through getGameActivity; reading any of
     * these before onCreate throws.
     */
    lateinit var billingService: BillingService
    lateinit var videoAdsManager: VideoAdsManager
    lateinit var deferredFragmentTransactionManager: DeferredFragmentTransactionManager
    lateinit var rateManager: RateManager

    /**
     * Read from resources on every access, not cached.
     */
    val gameName: String
        get() = getString(R.string.app_name)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Published first so that anything reaching getGameActivity during onCreate, such as the
        // library-error toast, finds this instance.
        gameActivity = this
        setContentView(R.layout.activity_game)
        progressBar = findViewById(R.id.progress_bar)

        showProgressBar()
        // Both outcomes hide the spinner; a load error is also toasted with its message, or with
        // its string form when the message is null.
        NativeLibLoader.loadLibraries()
        NativeLibLoader.runOnLibraryReady(object : NativeLibLoadListener {
            override fun onLibraryLoaded() {
                hideProgressBar()
            }

            override fun onLibraryError(error: UnsatisfiedLinkError) {
                hideProgressBar()
                helperFuncs.showQuickToast(error.message ?: error.toString())
            }
        })

        // BillingService is handed this activity and is itself one of the observers, so it
        // receives every forwarded call.
        billingService = BillingService(this)
        videoAdsManager = VideoAdsManager()
        deferredFragmentTransactionManager = DeferredFragmentTransactionManager(supportFragmentManager)
        // Registered before the loop below, so each part's onCreate runs here, inside the
        // activity's onCreate and before the consent request.
        observers += listOf(billingService, videoAdsManager, deferredFragmentTransactionManager)
        observers.forEach { it.onCreate() }

        // RateManager is not an observer and gets no lifecycle calls from here.
        rateManager = RateManager(AsyncPreferences(this))

        val consentManager = ConsentManager.getInstance(this)
        // A form error is only logged. The form is shown only when the status is REQUIRED; its
        // first callback does nothing and its second logs any non-null error.
        consentManager.requestConsent(this) { formError, consentInformation ->
            if (formError != null) {
                Log.w(TAG, "Consent request failed: ${formError.message}")
            } else if (consentInformation?.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                consentManager.showConsentFormIfAvailable(this, {}, { error ->
                    if (error != null) Log.w(TAG, error)
                })
            }
        }

        // Started last, once every part exists.
        ConnectionChecker.startChecks()
    }

    fun showProgressBar() {
        progressBar.visibility = View.VISIBLE
    }

    fun hideProgressBar() {
        progressBar.visibility = View.GONE
    }

    override fun onStart() {
        super.onStart()
        observers.forEach { it.onStart() }
    }

    override fun onResume() {
        super.onResume()
        observers.forEach { it.onResume() }
    }

    /**
     * On the way down the observers run before super, the reverse of onStart and onResume, so they
     * act while the activity is still in its earlier state.
     */
    override fun onPause() {
        observers.forEach { it.onPause() }
        super.onPause()
    }

    override fun onStop() {
        observers.forEach { it.onStop() }
        super.onStop()
    }

    override fun onDestroy() {
        observers.forEach { it.onDestroy() }
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        observers.forEach { it.onNewIntent(intent) }
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        observers.forEach { it.onActivityResult(requestCode, resultCode, data) }
    }

    /**
     * Back goes through only when every observer lets it.
     */
    @Suppress("OVERRIDE_DEPRECATION")
    override fun onBackPressed() {
        // all stops at the first observer that returns false, so later observers are not asked at
        // all; with no observers Back always goes through.
        if (observers.all { it.onBackPressed() }) {
            super.onBackPressed()
        }
    }

    companion object {
        private const val TAG = "GameActivity"
        /**
         * Holds the most recently created activity; a recreated activity replaces it.
         */
        private lateinit var gameActivity: GameActivity

        @JvmStatic
        fun getGameActivity(): GameActivity = gameActivity
    }
}
