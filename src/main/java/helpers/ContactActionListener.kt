package helpers

import android.app.Activity
import app.device.StringCipher
import com.pridalia.dps.mobile.sdk.activity.ContactDetailActivity
import org.json.JSONObject

/**
 * Ends ContactDetailActivity with the chosen phone number or e-mail address of the contact, as the
 * JSON that ContactsBridge reads (under the keys it checks).
 */
class ContactActionListener(private val name: String?, private val activity: ContactDetailActivity) {

    fun onEntryChosen(value: String) {
        val json = JSONObject()
        json.put(StringCipher.decode("", 4), name ?: "")
        if (value.contains('@')) {
            json.put(StringCipher.decode("", 79), value)
        } else {
            json.put(StringCipher.decode("", -9), value)
        }
        activity.finishWithResult(Activity.RESULT_OK, json.toString())
    }
}
