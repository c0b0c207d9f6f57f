/*
 * Aliases the generated R.id values for the web view, play control and image.
 */
package app.webview

import com.talvovia.app.R

object ViewIds {
    const val webmoney = R.id.webmoney
    const val letsplay = R.id.letsplay
    const val image = R.id.image
}
