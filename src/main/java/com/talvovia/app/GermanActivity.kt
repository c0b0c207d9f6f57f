/*
 * Runs a full-screen WebView screen that reads up to four subN_ values from a deep link, joins
 * them into a dot-separated string and keeps it in shared preferences, or reads the saved string
 * back when there is no link. Whether that string is empty decides which start-up path runs: the
 * install referrer connection through the application object, or a Firebase instance ID request. A
 * button checks connectivity before hiding the intro image and itself, and offers a Quit dialog
 * when offline. Back presses go through the WebView history first, then need a second press within
 * a timed window to close.
 */
package com.talvovia.app

import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit

import app.webview.InstallReferrerListener
import app.webview.PassThroughWebViewClient
import app.webview.PubIdLoadListener
import app.webview.TokenUrlLoader
import app.webview.ViewIds

import com.google.android.gms.tasks.TaskExecutors

import com.google.firebase.iid.FirebaseInstanceId

class GermanActivity : AppCompatActivity() {

    /**
     * Each subN value keeps the literal text "null" when its prefix is missing from the link, so
     * the joined string always has four dot-separated parts, e.g. "ab.cd.null.null".
     */
    var sub1Value = "null"
    var sub2Value = "null"
    var sub3Value = "null"
    var sub4Value = "null"
    /**
     * Stays empty when there is no saved value, or when a deep link has no sub1_, since then
     * nothing is parsed or stored; an empty value sends start-up down the referrer path.
     */
    var subIds = ""
    /**
     * Shared between onBackPressed and the timer's onFinish.
     */
    var backPressReady = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be called before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_main)
        findViewById<WebView>(ViewIds.webmoney).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webChromeClient = WebChromeClient()
            webViewClient = PassThroughWebViewClient()

        }
        val someSharedPrefs = this.getSharedPreferences("appPrefs", Context.MODE_PRIVATE)
        if (intent.data != null) {
            val url =intent.data.toString()
            SomeOneApp.onDeepLink()
            // Each subN_ value runs from its prefix up to the next underscore or the end of the link
            if (url.contains("sub1_")) {
                // Worked example with url "x/sub1_ab_sub2_cd": sub1_ starts at 2, so the value
                // starts at 7; "ab_sub2_cd" plus "_" has its first underscore at 2, so the end is
                // 9 and the value is "ab". The appended "_" keeps the end at the link's length
                // when no underscore follows.
                sub1Value = url.substring(
                    url.indexOf(
                        "sub1_", 0, false
                    ) + 5, (url.substring(
                        url.indexOf(
                            "sub1_",
                            0,
                            false
                        ) + 5
                    ) + "_").indexOf("_", 0, false) + url.indexOf("sub1_", 0, false) + 5
                )
                // The sub2_ to sub4_ lookups are nested inside the sub1_ check, so they are
                // skipped entirely when sub1_ is absent.
                if (url.contains("sub2_")) {
                    sub2Value = url.substring(
                        url.indexOf(
                            "sub2_", 0, false
                        ) + 5, (url.substring(
                            url.indexOf(
                                "sub2_",
                                0,
                                false
                            ) + 5
                        ) + "_").indexOf("_", 0, false) + url.indexOf("sub2_", 0, false) + 5
                    )
                }
                if (url.contains("sub3_")) {
                    sub3Value = url.substring(
                        url.indexOf(
                            "sub3_", 0, false
                        ) + 5, (url.substring(
                            url.indexOf(
                                "sub3_",
                                0,
                                false
                            ) + 5
                        ) + "_").indexOf("_", 0, false) + url.indexOf("sub3_", 0, false) + 5
                    )
                }

                if (url.contains("sub4_")) {
                    sub4Value = url.substring(
                        url.indexOf(
                            "sub4_", 0, false
                        ) + 5, (url.substring(
                            url.indexOf(
                                "sub4_",
                                0,
                                false
                            ) + 5
                        ) + "_").indexOf("_", 0, false) + url.indexOf("sub4_", 0, false) + 5
                    )
                }

                // Stored only after parsing, so a later launch without a link reuses the last
                // parsed set.
                subIds = "$sub1Value.$sub2Value.$sub3Value.$sub4Value"
                someSharedPrefs.edit {
                    putString("subs", subIds)
                }
                Log.d("rere", subIds)
            }
        } else{
            // Taken only when the launch has no link data at all.
            subIds = someSharedPrefs.getString("subs", "") ?: ""
        }

        CookieManager.getInstance().apply {
            // Lets pages loaded in this WebView set and send third-party cookies.
            setAcceptThirdPartyCookies(findViewById(ViewIds.webmoney), true)
        }
        if(subIds.isEmpty()) {
            (application as SomeOneApp).apply {

                // The loader is created with this activity and put on the application object
                // before the referrer connection starts, so it is already set when the listener
                // runs.
                tokenUrlLoader = TokenUrlLoader(this@GermanActivity)
                referrerClient?.startConnection(InstallReferrerListener(this))

            }

        }
        else {
            // The listener is called on the main thread and only when the ID request succeeds.
            FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(TaskExecutors.MAIN_THREAD, PubIdLoadListener(this))
        }
        findViewById<Button>(ViewIds.letsplay).setOnClickListener(
            object : View.OnClickListener {


                override fun onClick(view: View?) {
                    // When online, the image and button are hidden and nothing else is done here;
                    // when offline, the dialog's only button closes every activity in this task
                    // through finishAffinity.
                    if (isNetworkAvailable(this@GermanActivity)) {
                        findViewById<ImageView>(ViewIds.image).visibility = View.GONE
                        findViewById<Button>(ViewIds.letsplay).visibility =
                            View.GONE
                    } else {
                        val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(
                            ContextThemeWrapper(
                                this@GermanActivity,
                                R.style.dialog
                            )
                        )


                        val clickListener =
                            DialogInterface.OnClickListener { dialog, which ->

                                finishAffinity()
                            }


                        dialogBuilder.setPositiveButton("Quit", clickListener)
                        dialogBuilder.setMessage("Internet connection is not available")
                        dialogBuilder.create().show()
                    }
                }
            })

    }


    companion object {
        fun isNetworkAvailable(context: GermanActivity): Boolean {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // On API 23 and above, the active network counts only if it has Wi-Fi or cellular
            // transport, so other transports return false; older versions fall back to the
            // deprecated NetworkInfo check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val activeNetwork = connectivityManager.activeNetwork ?: return false
                // The !! throws if the system returns no capabilities for the active network.
                val networkCapabilities =
                    connectivityManager.getNetworkCapabilities(activeNetwork)!!
                return when {
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                    else -> false
                }
            } else {

                return connectivityManager.activeNetworkInfo?.isConnectedOrConnecting ?: false
            }
        }
    }

    override fun onBackPressed() {
        // WebView history is unwound one page per press before the exit logic runs.
        if (findViewById<WebView>(ViewIds.webmoney).canGoBack()) {
            findViewById<WebView>(ViewIds.webmoney).goBack()
        } else {
            // A second back press within the timer window closes the activity
            if (backPressReady) {
                Toast.makeText(this, getString(R.string.execes), Toast.LENGTH_LONG).show()
                backPressReady = false
                // After 3600 ms backPressReady becomes true again; onTick is empty because only
                // the finish matters.
                object : CountDownTimer(3600, 1000) {

                    override fun onTick(ms: Long) {

                    }

                    override fun onFinish() {

                        backPressReady = true

                    }
                }.start()
            } else {
                finish()
            }
        }

    }

}
