/*
 * Tracks two counters and mirrors them to AsyncPreferences. Init starts background reads that
 * overwrite each field when its read finishes, and each increase bumps the field in memory and
 * then queues a write of the new value.
 */
package com.quanevo.bfg.placeholder

class RateManager(
    private val sharedPreferences: AsyncPreferences) {
    companion object {
        const val NEVER_RATE_DIALOG_KEY = "never_rate_dialog"

        const val RATE_COUNT_KEY = "rate_count"
    }

    var neverRateDialogCount = 0
        private set
    var rateCount = 0
        private set

    /**
     * True once the never-rate count is above zero, whether loaded from storage or raised by
     * increaseNeverRateDialogCount.
     */
    val isAppRated: Boolean
        get() = neverRateDialogCount > 0

    init {
        loadAppRatedState()
    }


    private fun loadAppRatedState() {
        sharedPreferences.getInt(NEVER_RATE_DIALOG_KEY, 0, false) { neverRateDialogCount = it }
        sharedPreferences.getInt(RATE_COUNT_KEY, 0, false) { rateCount = it }
    }

    private fun saveAppRatedState() {
        sharedPreferences.putInt(NEVER_RATE_DIALOG_KEY, neverRateDialogCount)
        sharedPreferences.putInt(RATE_COUNT_KEY, rateCount)
    }

    fun increaseNeverRateDialogCount() {
        neverRateDialogCount++
        sharedPreferences.putInt(NEVER_RATE_DIALOG_KEY, neverRateDialogCount)
    }

    fun increaseRateCount() {
        rateCount++
        sharedPreferences.putInt(RATE_COUNT_KEY, rateCount)
    }
}
