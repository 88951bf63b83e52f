package app.contacts

import android.os.Handler
import android.os.Looper
import android.provider.ContactsContract
import app.device.ContactHelper
import app.strings.StringDecoder
import com.pridalia.dps.mobile.sdk.bridge.controller.BridgeFragment
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads every contact of the phone ({name, phone[], email[]}) off the main thread and hands the
 * list to the callback on the main thread, wrapped as ContactsBridge wraps a contacts list.
 */
class ContactsCollector(
    private val fragment: BridgeFragment,
    private val callback: (String) -> Unit
) : Runnable {

    override fun run() {
        val context = fragment.requireContext().applicationContext
        val contacts = JSONArray()
        context.contentResolver.query(
            ContactsContract.Contacts.CONTENT_URI,
            arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME),
            null, null, ContactsContract.Contacts.DISPLAY_NAME
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val id = cursor.getString(0) ?: continue
                contacts.put(JSONObject().apply {
                    put("name", cursor.getString(1) ?: "")
                    put("phone", JSONArray(ContactHelper.getPhoneNumbers(context, id, true)))
                    put("email", JSONArray(ContactHelper.getEmails(context, id, true)))
                })
            }
        }
        Handler(Looper.getMainLooper()).post {
            callback("${StringDecoder.decode(4, "")}$contacts;")
        }
    }
}
