/*
 * Checks GameActivity's life cycle. It registers itself as the static game activity, inflates a
 * layout holding the fragment container and passes resume, pause and destroy to the service
 * logging under "AppLovinMaxService". Fragment transactions committed while paused wait for
 * resume. Rate counters survive a new RateManager through AsyncPreferences, and ConnectionChecker
 * answers false where no name resolves.
 */
package com.quanevo.bfg.placeholder

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import com.quanevo.cc5.R
import com.quanevo.dominiclub.ConnectionChecker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GameActivityTest {
    @Test
    fun startsWithItsLayoutAndForwardsTheLifecycleToItsParts() {
        val controller = startGame()
        val activity = controller.get()
        assertSame(activity, GameActivity.getGameActivity())
        assertNotNull(activity.findViewById<View>(R.id.fragment_container))

        controller.pause().stop().destroy()
        // stop is not among the logged calls, although the controller runs it.
        assertEquals(listOf("onResume", "onPause", "onDestroy"), logs("AppLovinMaxService"))
    }

    @Test
    fun aTransactionCommittedWhilePausedRunsOnResume() {
        val controller = startGame().pause()
        val fragment = Fragment()
        // Committed after pause, so the manager must hold the transaction rather than run it.
        controller.get().deferredFragmentTransactionManager.commit({ it.add(R.id.fragment_container, fragment) })
        // Idling runs anything posted; the fragment still being absent shows that the commit
        // waited.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(fragment.isAdded)

        controller.resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(fragment.isAdded)
    }

    @Test
    fun rateCountersAreKeptAcrossRestarts() {
        val activity = startGame().get()
        drainPreferences(activity)
        activity.rateManager.increaseRateCount()
        activity.rateManager.increaseRateCount()
        activity.rateManager.increaseNeverRateDialogCount()

        // A new RateManager over new AsyncPreferences acts as a restart and can only see values
        // the first one stored.
        val restarted = RateManager(AsyncPreferences(activity))
        drainPreferences(activity)
        assertEquals(2, restarted.rateCount)
        assertEquals(1, restarted.neverRateDialogCount)
        assertTrue(restarted.isAppRated)
    }

    /** Preferences run in order, so a read that answers comes after every earlier call. */
    private fun drainPreferences(activity: GameActivity) {
        var done = false
        // The key and default do not matter: the callback firing means every earlier write in the
        // queue has finished.
        AsyncPreferences(activity).getInt("drain", 0, false) { done = true }
        waitUntil("the preferences") { done }
    }

    @Test
    fun connectionCheckerAnswersFalseWhereNoNameResolves() {
        // Set to true first, so the wait below cannot pass on a false left over from an earlier
        // test.
        ConnectionChecker.m_isInternetAvailable = true
        startGame()
        // A lookup may wait for the resolver's own time-outs.
        waitUntil("a failed check", seconds = 60) { !ConnectionChecker.isInternetAvailable() }
    }
}
