package app.webview

import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse
import com.android.installreferrer.api.InstallReferrerStateListener

import com.talvovia.app.SomeOneApp

// Loads the page with the install referrer as its token; without one (no Play Store) the token is empty.
class InstallReferrerListener(private val app: SomeOneApp) : InstallReferrerStateListener {

    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        val referrer = if (responseCode == InstallReferrerResponse.OK) {
            app.referrerClient?.installReferrer?.installReferrer
        } else null
        app.tokenUrlLoader?.load("token" to (referrer ?: ""))
    }

    override fun onInstallReferrerServiceDisconnected() {
    }
}
