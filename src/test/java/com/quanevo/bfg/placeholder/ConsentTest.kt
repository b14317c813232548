/*
 * Walks ConsentManager and the UMP SDK through a first start. startGame shows the consent form by
 * itself; the test then asks for the form again and presses its positive button. After that it
 * checks that consent stays OBTAINED with no new dialog, that a form already used answers only
 * through its error callback, and that after shutdown a fresh instance answers "GDPR form not
 * loaded". ShadowDialog keeps counting dialogs for the whole test, so each expected count includes
 * the earlier ones.
 */
package com.quanevo.bfg.placeholder

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import com.google.android.ump.ConsentInformation.ConsentStatus
import com.google.android.ump.UserMessagingPlatform
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ConsentTest {
    @Test
    fun aFirstStartAsksForConsentThenItIsObtainedAndNoFormIsLeft() {
        val activity = startGame().get()
        // The form counted here comes from the game's own start, before the test asks for
        // anything.
        waitUntil("the consent form") { ShadowDialog.getShownDialogs().size == 1 }
        val consentInformation = UserMessagingPlatform.getConsentInformation(activity)
        assertEquals(ConsentStatus.REQUIRED, consentInformation.consentStatus)

        val events = mutableListOf<String>()
        // The first lambda receives the consent information on dismissal and the second receives
        // an error string, which is null on success.
        ConsentManager.getInstance(activity).showConsentFormIfAvailable(activity,
            { events += "dismissed ${it.consentStatus}" }, { events += "complete $it" })
        waitUntil("the form again") { ShadowDialog.getShownDialogs().size == 2 }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling runs the dismissal callbacks posted by the click before the events are compared.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("dismissed ${ConsentStatus.OBTAINED}", "complete null"), events)

        var status: Int? = null
        ConsentManager.getInstance(activity).requestConsent(activity) { _, info -> status = info?.consentStatus }
        waitUntil("the consent status") { status != null }
        assertEquals(ConsentStatus.OBTAINED, status)
        // Still two dialogs: requesting consent once it is obtained shows no new form.
        assertEquals(2, ShadowDialog.getShownDialogs().size)

        var error: String? = null
        ConsentManager.getInstance(activity).showConsentFormIfAvailable(activity, { events += "dismissed again" }, { error = it })
        waitUntil("the used form's error") { error != null }
        // Only the error callback ran, so the dismissed callback did not add a third event.
        assertEquals(2, events.size)

        // After shutdown, getInstance yields a manager that answers at once through its second
        // callback.
        ConsentManager.shutdown()
        var answer: String? = null
        ConsentManager.getInstance(activity).showConsentFormIfAvailable(activity, {}, { answer = it })
        waitUntil("an answer") { answer != null }
        assertEquals("GDPR form not loaded", answer)
    }
}
