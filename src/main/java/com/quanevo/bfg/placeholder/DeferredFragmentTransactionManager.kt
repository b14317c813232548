/*
 * Holds fragment transactions back while the observed activity is not resumed and replays them on
 * the next onResume. Lifecycle callbacks flip isResumed; commit either runs a transaction at once
 * or queues it, and applyPendingTransactions drains the queue in commit order.
 */
package com.quanevo.bfg.placeholder

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.quanevo.bfg.placeholder.billing.ActivityObserver

/**
 * Менеджер для избежания IllegalStateException: "Can not perform this action after onSaveInstanceState"
 * Откладывает выполнение fragment'а до полного возобновления жизненного цикла активности
 */
class DeferredFragmentTransactionManager(private val fragmentManager: FragmentManager) : ActivityObserver() {
    /**
     * Starts false, so any commit made before the first onResume is queued rather than run.
     */
    private var isResumed = false
    private val pendingTransactions = ArrayList<() -> Unit>()

    override fun onResume() {
        isResumed = true
        applyPendingTransactions()
    }

    override fun onPause() {
        isResumed = false
    }

    fun commit(
        transaction: (FragmentTransaction) -> Unit,
        postCommit: (() -> Unit)? = null
    ) {
        // Because the transaction is begun inside the closure, a queued commit opens its
        // transaction only when it finally runs, and postCommit follows that commit.
        val runnable: () -> Unit = {
            val fragmentTransaction = fragmentManager.beginTransaction()
            transaction(fragmentTransaction)
            fragmentTransaction.commit()
            postCommit?.invoke()
        }
        if (isResumed) {
            runnable()
        } else {
            pendingTransactions.add(runnable)
        }
    }

    private fun applyPendingTransactions() {
        for (runnable in pendingTransactions) {
            runnable()
        }
        pendingTransactions.clear()
    }
}
