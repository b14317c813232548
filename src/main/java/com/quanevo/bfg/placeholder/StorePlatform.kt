/*
 * Maps the installer package to a store type, with no cache. Any other installer, or a null one as
 * for a sideloaded install, falls to OTHER. App.getApp must already be set.
 */
package com.quanevo.bfg.placeholder

/**
 * The store the app was installed from, read from the installer package on every call.
 */
object StorePlatform {
    enum class StorePlatformType { GOOGLE_PLAY, AMAZON_APPSTORE, OTHER }

    val storePlatformType: StorePlatformType
        get() {
            val app = App.getApp()
            @Suppress("DEPRECATION")
            return when (app.packageManager.getInstallerPackageName(app.packageName)) {
                "com.android.vending" -> StorePlatformType.GOOGLE_PLAY
                "com.amazon.venezia" -> StorePlatformType.AMAZON_APPSTORE
                else -> StorePlatformType.OTHER
            }
        }

    /**
     * Runs the whole package-manager lookup again on every read.
     */
    val googlePlay: Boolean
        get() = storePlatformType == StorePlatformType.GOOGLE_PLAY
}
