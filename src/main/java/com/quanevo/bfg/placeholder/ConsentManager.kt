/*
 * Wraps the User Messaging Platform consent flow in one shared instance. Consent information is
 * fetched once, on an IO coroutine started when the instance is built, and both public entry
 * points wait for that same result. requestConsent refreshes the consent info. When consent is
 * REQUIRED, it loads a form into the shared consentForm field before reporting back on the main
 * thread. showConsentFormIfAvailable only shows that stored form, so requestConsent must have
 * loaded one first. shutdown cancels the tracked jobs and drops the form.
 */
package com.quanevo.bfg.placeholder

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class ConsentManager private constructor(context: Context) {

    /**
     * Set only by a successful load in loadConsentFormInternal and cleared by cancel; null makes
     * showConsentFormIfAvailable report that no form is loaded.
     */
    private var consentForm: ConsentForm? = null

    /**
     * Each call overwrites the previous reference without cancelling it, so cancel reaches only
     * the latest job of each kind.
     */
    private var requestConsentJob: Job? = null
    private var showConsentFormJob: Job? = null

    internal suspend fun loadConsentFormInternal(activity: Activity) {
        // Suspends until the platform calls one of the two listeners. Cancellation only logs, so a
        // load that finishes later can still set consentForm.
        suspendCancellableCoroutine<Unit> { cont ->
            UserMessagingPlatform.loadConsentForm(
                activity,
                { form ->
                    this.consentForm = form
                    Log.d(TAG, "GDPR form loaded")
                    cont.resume(Unit)
                },
                { formError ->
                    Log.w(TAG, "GDPR form load error: ${formError.message}")
                    cont.resumeWithException(FormException(formError)) // Асинхронно повертаємо помилку
                }
            )
            // Обробка скасування
            cont.invokeOnCancellation {
                Log.d(TAG, "Consent form loading was cancelled.")
            }
        }
    }

    /**
     * Started eagerly in its own scope; every await gets this one result, so getConsentInformation
     * runs once per instance.
     */
    private val consentInformationDeferred: Deferred<ConsentInformation> =
        CoroutineScope(Dispatchers.IO).async {
            UserMessagingPlatform.getConsentInformation(context)
        }

    /**
     * Запускає процес запиту згоди, додатково обробляючи стан відповідно до GDPR.
     */
    fun requestConsent(activity: Activity, onComplete: (FormError?, ConsentInformation?) -> Unit) {


        requestConsentJob = CoroutineScope(Dispatchers.IO).launch {
            try {
                val consentInformation = consentInformationDeferred.await()

                // Turns the callback API into a suspension; an update failure becomes
                // FormException, which ends in onComplete(formError, null).
                suspendCoroutine<Unit> { cont ->
                    consentInformation.requestConsentInfoUpdate(
                        activity,
                        ConsentRequestParameters.Builder().build(),
                        { cont.resume(Unit) },
                        { cont.resumeWithException(FormException(it)) }
                    )
                }

                val consentStatus = consentInformation.consentStatus
                Log.d(TAG, "Current GDPR consent status: $consentStatus")

                when (consentStatus) {
                    ConsentInformation.ConsentStatus.NOT_REQUIRED -> Log.d(
                        TAG,
                        "Consent is not required."
                    )

                    ConsentInformation.ConsentStatus.REQUIRED -> {
                        Log.d(TAG, "Consent is required but not obtained.")

                        // A finishing or destroyed activity ends the coroutine here without
                        // calling onComplete at all.
                        if (!isActivityValid(activity)) {
                            Log.w(
                                TAG,
                                "Activity is not valid, skipping consent callback."
                            )
                            return@launch
                        }
                        // The form is loaded on the main thread, and the coroutine waits for it
                        // before reporting.
                        withContext(Dispatchers.Main) {
                            loadConsentFormInternal(activity)
                        }
                    }

                    ConsentInformation.ConsentStatus.OBTAINED -> Log.d(
                        TAG,
                        "Consent already obtained."
                    )

                    else -> Log.d(TAG, "Unknown consent status.")
                }

                // Reached for every status except the early return above; for REQUIRED, it runs
                // only after the form has loaded.
                withContext(Dispatchers.Main) {
                    onComplete(null, consentInformation)
                }
            } catch (e: FormException) {
                Log.e(TAG, e.message.toString(), e)
                withContext(Dispatchers.Main) {
                    onComplete(e.formError, null)
                }
            } catch (e: CancellationException) {
                // Cancellation ends the job silently with no callback; exceptions of other types
                // are not caught here.
                Log.d(TAG, "Request coroutine was cancelled, stopping operation.")
            }
        }
    }

    /**
     * Показує форму згоди, якщо вона доступна, і повертає оновлену інформацію після закриття форми.
     */
    fun showConsentFormIfAvailable(
        activity: Activity,
        onFormDismissed: (ConsentInformation) -> Unit,
        onComplete: (String?) -> Unit
    ) {
        // Runs on the main scope because showing the form needs the UI thread; only the await
        // moves to IO.
        showConsentFormJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val consentInformation = withContext(Dispatchers.IO) {
                    consentInformationDeferred.await()
                }

                // As in requestConsent, an invalid activity returns without any callback.
                if (!isActivityValid(activity)) {
                    Log.w(TAG, "Activity is not valid, skipping consent callback.")
                    return@launch
                }

                consentForm?.show(activity) { formError ->
                    // A form that could not be shown reports its error to onComplete alone.
                    if (formError != null) return@show onComplete(formError.message)
                    // On a clean dismissal, onFormDismissed always runs before onComplete(null).
                    Log.d(TAG, "GDPR status after form dismissal: ${consentInformation.consentStatus}")
                    onFormDismissed(consentInformation)
                    onComplete(null)
                } ?: run {
                    Log.w(TAG, "GDPR form not loaded")
                    onComplete("GDPR form not loaded")
                }
            } catch (e: Exception) {
                // Catches Exception broadly, so a cancellation thrown at the await also reaches
                // onComplete with its message.
                onComplete(e.message)
            }
        }
    }

    private fun isActivityValid(activity: Activity): Boolean {
        // Both checks are needed: an activity can be finishing before it is destroyed.
        return !activity.isFinishing && !activity.isDestroyed
    }

    /**
     * Reached only through shutdown. The instance and its Deferred stay alive, so later calls
     * reuse them, and requestConsent must run again to reload a form.
     */
    private fun cancel() {
        requestConsentJob?.cancel()
        showConsentFormJob?.cancel()
        consentForm = null
    }

    /**
     * Keeps the original FormError so catch blocks can pass it to onComplete unchanged.
     */
    class FormException(val formError: FormError) :
        Exception("FormError occurred: ${formError.message}")

    companion object {
        private const val TAG = "ConsentManager"


        @Volatile
        private var instance: ConsentManager? = null

        /**
         * Double-checked locking; only the context from the first call is used, and later contexts
         * are ignored.
         */
        fun getInstance(context: Context): ConsentManager =
            instance ?: synchronized(this) {
                instance ?: ConsentManager(context).also { instance = it }
            }

        /**
         * Does nothing if no instance exists, and leaves instance set, so getInstance returns the
         * same cancelled object.
         */
        fun shutdown() {
            instance?.cancel()
        }
    }
}
