package app.webview

import com.google.android.gms.tasks.OnSuccessListener

import com.talvovia.app.GermanActivity

// Called with the instance id: loads the page with the activity's subs and that id.
class PubIdLoadListener(private val activity: GermanActivity) : OnSuccessListener<String> {

    override fun onSuccess(pubId: String) {
        TokenUrlLoader(activity).load("subs" to activity.subIds, "pub_id" to pubId)
    }
}
