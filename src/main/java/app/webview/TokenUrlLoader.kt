package app.webview

import android.webkit.WebView

import com.talvovia.app.GermanActivity
import com.talvovia.app.R

import java.net.URLEncoder

// The one place that builds the page address: the page_address setting and the given values,
// each encoded, as its query.
class TokenUrlLoader(private val activity: GermanActivity) {

    fun load(vararg query: Pair<String, String>) {
        val address = activity.getString(R.string.page_address) + "?" +
            query.joinToString("&") { (name, value) -> name + "=" + URLEncoder.encode(value, "UTF-8") }
        activity.findViewById<WebView>(ViewIds.webmoney).loadUrl(address)
    }
}
