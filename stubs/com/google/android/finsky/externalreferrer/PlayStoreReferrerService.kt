// Stand-in for the Play Store's install-referrer service: a Binder that answers the referrer it was
// given, for a test to register as com.android.vending's service.
package com.google.android.finsky.externalreferrer

import android.os.Bundle

class PlayStoreReferrerService(private val referrer: String) : IGetInstallReferrerService.Stub() {

    override fun c(request: Bundle) = Bundle().apply { putString("install_referrer", referrer) }
}
