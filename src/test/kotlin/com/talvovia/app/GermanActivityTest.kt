/*
 * Drives GermanActivity under Robolectric and checks which URL it loads into the web view, how it
 * reacts to the play control on different networks, and how back presses behave. Every test
 * launches through launch, which idles the main looper so queued callbacks have already loaded the
 * page before any assertion runs. Saved subs persist across launches within one test, and the
 * reuse tests rely on that.
 */
package com.talvovia.app

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.TRANSPORT_CELLULAR
import android.net.NetworkCapabilities.TRANSPORT_ETHERNET
import android.net.NetworkCapabilities.TRANSPORT_WIFI
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import app.webview.PassThroughWebViewClient
import app.webview.ViewIds

import com.google.android.finsky.externalreferrer.PlayStoreReferrerService

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GermanActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Data is the parsed link, or none when link is null; setup() runs create, start and resume,
     * and idling the looper then runs posted work such as task success listeners, so a URL is
     * loaded on return.
     */
    private fun launch(link: String? = null): GermanActivity {
        val intent = Intent(Intent.ACTION_VIEW, link?.let { Uri.parse(it) })
        return Robolectric.buildActivity(GermanActivity::class.java, intent).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }
    }

    private fun GermanActivity.webView() = findViewById<WebView>(ViewIds.webmoney)

    private fun GermanActivity.loadedUrl() = shadowOf(webView()).lastLoadedUrl

    private fun GermanActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun launchShowsFullScreenWebViewUnderImageAndButton() {
        val activity = launch()
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        val webView = activity.webView()
        assertTrue(webView.settings.javaScriptEnabled && webView.settings.domStorageEnabled)
        assertTrue(webView.webViewClient is PassThroughWebViewClient)
        assertTrue(activity.shown(ViewIds.image) && activity.shown(ViewIds.letsplay))
    }

    @Test
    fun linkWithSubsSavesThemAndLoadsPageWithInstanceId() {
        // Worked case: sub1 aa, sub2 bb, sub4 dd and no sub3 fill four dot-joined slots with the
        // gap written as null, giving aa.bb.null.dd; URLEncoder leaves dots unchanged.
        val activity = launch("talvovia://open/sub1_aa_sub2_bb_sub4_dd_")
        assertEquals("aa.bb.null.dd", app.getSharedPreferences("appPrefs", 0).getString("subs", null))
        assertTrue(activity.loadedUrl().matches(Regex("http://localhost/\\?subs=aa.bb.null.dd&pub_id=.+")))
        // The second link overwrites the saved value rather than merging, and needs no trailing
        // underscore.
        launch("talvovia://open/sub1_aa_sub4_dd")
        assertEquals("aa.null.null.dd", app.getSharedPreferences("appPrefs", 0).getString("subs", null))
    }

    @Test
    fun launchWithoutLinkReusesSavedSubs() {
        launch("talvovia://open/sub1_aa")
        // No link, so subs come from the preference written by the previous launch.
        assertTrue(launch().loadedUrl().startsWith("http://localhost/?subs=aa.null.null.null&pub_id="))
    }

    @Test
    fun noSubsLoadsPageWithPlayStoreReferrer() {
        // Registers a store package exposing the referrer service under its bind action, so the
        // referrer client's bind reaches PlayStoreReferrerService.
        val store = ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
        val packages = shadowOf(app.packageManager)
        packages.installPackage(PackageInfo().apply { packageName = store.packageName; versionCode = 80837300 })
        packages.addServiceIfNotPresent(store)
        packages.addIntentFilterForService(store, IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"))
        shadowOf(app).setComponentNameAndServiceForBindService(store, PlayStoreReferrerService("utm_source=ad&x=1"))
        // The referrer is encoded as one value, = to %3D and & to %26, so it cannot add query
        // parameters.
        assertEquals("http://localhost/?token=utm_source%3Dad%26x%3D1", launch().loadedUrl())
    }

    @Test
    fun noSubsWithoutPlayStoreLoadsPageWithEmptyToken() {
        // No referrer service is installed here, so the token is empty.
        assertEquals("http://localhost/?token=", launch().loadedUrl())
        // A link without sub1_ neither reads the saved subs nor replaces them.
        launch("talvovia://open/sub1_aa_")
        assertEquals("http://localhost/?token=", launch("talvovia://open/sub2_bb_").loadedUrl())
    }

    /**
     * Gives the active network exactly these transports; with none, its info is also cleared so no
     * connection exists.
     */
    private fun clickPlay(vararg transports: Int): GermanActivity {
        val activity = launch()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        transports.forEach { shadowOf(capabilities).addTransportType(it) }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        if (transports.isEmpty()) shadowOf(connectivity).setActiveNetworkInfo(null)
        activity.findViewById<View>(ViewIds.letsplay).performClick()
        return activity
    }

    @Test
    fun playOverWifiOrCellularHidesImageAndButton() {
        for (activity in listOf(clickPlay(TRANSPORT_WIFI), clickPlay(TRANSPORT_CELLULAR))) {
            assertFalse(activity.shown(ViewIds.image) || activity.shown(ViewIds.letsplay))
        }
    }

    @Test
    fun playOfflineShowsDialogWhoseQuitClosesActivity() {
        // Ethernet alone is treated like no network, unlike Wi-Fi or cellular.
        for (transports in listOf(intArrayOf(), intArrayOf(TRANSPORT_ETHERNET))) {
            val activity = clickPlay(*transports)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals("Internet connection is not available", dialog.findViewById<TextView>(android.R.id.message)!!.text)
            // Idling lets the quit button's finish take effect; play never proceeded, so the
            // button stays visible.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(activity.isFinishing && activity.shown(ViewIds.letsplay))
        }
    }

    @Test
    fun backGoesBackInWebViewThenExitsOnSecondPressWithinWindow() {
        val activity = launch()
        // Two entries make canGoBack true, so the first press navigates back without warning.
        shadowOf(activity.webView()).pushEntryToHistory(activity.loadedUrl())
        shadowOf(activity.webView()).pushEntryToHistory("http://localhost/next")
        activity.onBackPressed()
        assertEquals(1, shadowOf(activity.webView()).goBackInvocations)
        assertEquals(0, ShadowToast.shownToastCount())
        // History is now exhausted, so this press shows the exit warning and opens the exit
        // window.
        activity.onBackPressed()
        assertEquals(activity.getString(R.string.execes), ShadowToast.getTextOfLatestToast())
        // 3600 ms lets that window lapse, so the next press warns again; the one after falls
        // inside the new window and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600))
        activity.onBackPressed()
        assertEquals(2, ShadowToast.shownToastCount())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
