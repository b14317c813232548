/*
 * Stand-in for Google's User Messaging Platform consent SDK (not served by any registry here).
 * Consent is REQUIRED until the form has been shown and dismissed, then OBTAINED; the state is
 * kept for the life of the process. The form is a plain dialog whose one button dismisses it; a
 * dismissed form is used up, and showing it again hands the listener a form error.
 */
package com.google.android.ump

import android.app.Activity
import android.app.AlertDialog
import android.content.Context

object UserMessagingPlatform {
    private val consentInformation = ConsentInformation()

    @JvmStatic
    fun getConsentInformation(context: Context): ConsentInformation = consentInformation

    @JvmStatic
    fun loadConsentForm(
        context: Context,
        onLoaded: UserMessagingPlatform.OnConsentFormLoadSuccessListener,
        onFailed: UserMessagingPlatform.OnConsentFormLoadFailureListener
    ) {
        // The form is handed over at once on the caller's thread, and onFailed is never called in
        // this stub.
        onLoaded.onConsentFormLoadSuccess(ConsentForm(consentInformation))
    }

    fun interface OnConsentFormLoadSuccessListener {
        fun onConsentFormLoadSuccess(consentForm: ConsentForm)
    }

    fun interface OnConsentFormLoadFailureListener {
        fun onConsentFormLoadFailure(formError: FormError)
    }
}

class ConsentInformation internal constructor() {
    object ConsentStatus {
        const val UNKNOWN = 0
        const val NOT_REQUIRED = 1
        const val REQUIRED = 2
        const val OBTAINED = 3
    }

    var consentStatus = ConsentStatus.UNKNOWN
        internal set

    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: OnConsentInfoUpdateSuccessListener,
        onFailure: OnConsentInfoUpdateFailureListener
    ) {
        // The parameters and activity are ignored, and onFailure is never called; status becomes
        // REQUIRED for every device, while the real SDK asks Google's servers and can answer
        // NOT_REQUIRED.
        if (consentStatus != ConsentStatus.OBTAINED) consentStatus = ConsentStatus.REQUIRED
        onSuccess.onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(formError: FormError)
    }
}

class ConsentRequestParameters private constructor() {
    class Builder {
        fun build() = ConsentRequestParameters()
    }
}

class ConsentForm internal constructor(private val consentInformation: ConsentInformation) {
    private var dismissed = false

    fun show(activity: Activity, onDismissed: OnConsentFormDismissedListener) {
        if (dismissed) return onDismissed.onConsentFormDismissed(FormError(1, "This consent form was already shown."))
        AlertDialog.Builder(activity)
            .setMessage("This game and its partners ask for your consent to use your data.")
            .setCancelable(false)
            .setPositiveButton("Consent") { _, _ ->
                consentInformation.consentStatus = ConsentInformation.ConsentStatus.OBTAINED
                dismissed = true
                onDismissed.onConsentFormDismissed(null)
            }
            .show()
    }

    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(formError: FormError?)
    }
}

class FormError(val errorCode: Int, val message: String)
