/*
 * Stores the Application in onCreate so code without a Context can reach it through getApp;
 * calling getApp before that throws.
 */
package com.quanevo.bfg.placeholder

import android.app.Application

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        app = this
    }

    companion object {
        private lateinit var app: App

        @JvmStatic
        fun getApp(): App = app
    }
}
