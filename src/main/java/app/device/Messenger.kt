package app.device

import android.content.Context

class Messenger {
    companion object {
        fun sendText(sid: Context?, updater: String): String {
            return PreferenceStore.getString(sid!!, updater)
        }

        fun sendWithFallback(fallback: String, before: String, sid: Context?) {
            if (before.length > 0) {
                PreferenceStore.putString(sid!!, fallback, before)
            } else {
                PreferenceStore.putString(sid!!, fallback, StringDecoder.decode("", -69))
            }
        }
    }
}
