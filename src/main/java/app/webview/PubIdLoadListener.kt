package app.webview

import com.talvovia.app.GermanActivity

// Called with the instance id: loads the page with the activity's subs and that id.
class PubIdLoadListener(private val activity: GermanActivity) : (String) -> Unit {

    override fun invoke(pubId: String) {
        TokenUrlLoader(activity).load("subs" to activity.subIds, "pub_id" to pubId)
    }
}
