/*
 * Shows a short toast from any thread by posting to the game activity's UI thread;
 * GameActivity.onCreate must already have run.
 */
package com.quanevo.bfg.placeholder.helpers

import android.widget.Toast
import com.quanevo.bfg.placeholder.GameActivity

class helperFuncs {
    companion object staticFields {
        fun showQuickToast(text: String) {
            val activity = GameActivity.getGameActivity()
            activity.runOnUiThread {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
