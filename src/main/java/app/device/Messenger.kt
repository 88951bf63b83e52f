/*
 * Reads and writes string preferences through PreferenceStore, and stores a decoded default in
 * place of an empty value.
 */
package app.device

import android.content.Context

class Messenger {
    companion object {
        fun getString(context: Context?, key: String): String {
            // A null context fails here with NullPointerException from the !! operator.
            return PreferenceStore.getString(context!!, key)
        }

        fun putStringOrDefault(key: String, value: String, context: Context?) {
            if (value.length > 0) {
                PreferenceStore.putString(context!!, key, value)
            } else {
                PreferenceStore.putString(context!!, key, StringDecoder.decode("", -69))
            }
        }
    }
}
