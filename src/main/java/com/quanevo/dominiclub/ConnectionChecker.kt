/*
 * Runs a host name lookup once per second on a Timer thread and keeps the latest result in a
 * volatile flag, which callers read through isInternetAvailable.
 */
package com.quanevo.dominiclub

import java.net.InetAddress
import java.util.Timer
import kotlin.concurrent.scheduleAtFixedRate

class ConnectionChecker {
    companion object staticFields {
        @Volatile
        var m_isInternetAvailable = false

        fun startChecks() {
            val timer = Timer()
            timer.scheduleAtFixedRate(0L, 1000L) { checkConnection() }
        }

        private fun checkConnection() {
            try {
                val ipAddress = InetAddress.getByName("google.com")
                m_isInternetAvailable = !ipAddress.equals("")
            } catch (_: Exception) {
                m_isInternetAvailable = false
            }
        }

        fun isInternetAvailable(): Boolean {
            return m_isInternetAvailable
        }
    }
}
