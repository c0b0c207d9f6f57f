/*
 * Holds the install-referrer client, built in onCreate, and an optional TokenUrlLoader that
 * InstallReferrerListener uses to load the page once a referrer answer arrives.
 */
package com.talvovia.app

import android.app.Application
import android.util.Log

import app.webview.TokenUrlLoader

import com.android.installreferrer.api.InstallReferrerClient

class SomeOneApp : Application() {

    var tokenUrlLoader: TokenUrlLoader? = null
    var referrerClient: InstallReferrerClient? = null

    override fun onCreate() {
        super.onCreate()
        referrerClient = InstallReferrerClient.newBuilder(this).build()
    }

    companion object {
        fun onDeepLink() {
            Log.d("rere", "opened from a link")
        }
    }
}
