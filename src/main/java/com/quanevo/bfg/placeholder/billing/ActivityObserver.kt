/*
 * Subclasses override only the callbacks they need. An observer that returns false from
 * onBackPressed vetoes Back and stops any later observer from being asked.
 */
package com.quanevo.bfg.placeholder.billing

import android.content.Intent

/**
 * A part that follows GameActivity's lifecycle; GameActivity forwards each of its calls to every
 * observer. Each member does nothing by default, and onBackPressed lets Back through.
 */
abstract class ActivityObserver {
    open fun onCreate() {}
    open fun onStart() {}
    open fun onResume() {}
    open fun onPause() {}
    open fun onStop() {}
    open fun onDestroy() {}
    open fun onBackPressed(): Boolean = true
    open fun onNewIntent(intent: Intent) {}
    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}
