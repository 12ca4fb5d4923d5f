/*
 * Application that builds one AppContainer in onCreate; reading container before then throws.
 */
package com.welvolin.app

import android.app.Application

import com.welvolin.app.core.di.AppContainer

class WelvoLinApp : Application() {

    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        container = AppContainer(this)
    }
}
