package app.webview

import android.webkit.WebViewClient

// Overrides no URL loading, so every link a page follows opens in the same WebView.
class PassThroughWebViewClient : WebViewClient()
