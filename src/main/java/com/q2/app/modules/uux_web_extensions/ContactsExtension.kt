/*
 * Lets the web page pick a device contact and returns it as JSON. A message from the page stores
 * its callback id and asks for the contacts-read permission. A grant opens the system contact
 * picker, and a denial replies with an empty object. The picked contact's URI gives its id and
 * display name, and that id drives two data queries for phones and emails. The result is posted
 * back under the stored callback id.
 */
package com.q2.app.modules.uux_web_extensions

import android.Manifest
import android.net.Uri
import android.provider.ContactsContract
import android.util.Log
import android.webkit.WebView
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import androidx.activity.result.contract.ActivityResultContracts.PickContact
import com.q2.module_interfaces.WebModuleExtension
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ContactsExtension(
    private val fragment: Fragment,
    webView: WebView
) : WebModuleExtension(name, webView) {

    companion object {
        private const val name = "contacts"
        private const val TAG = "ContactsExtension"
    }

    private lateinit var requestPermissionLauncher: ActivityResultLauncher<String>
    private lateinit var getContactsLauncher: ActivityResultLauncher<Void?>
    /**
     * Only one request is tracked: a later onMessage replaces the id that the pending result will
     * be posted under.
     */
    private var lastCallBack = 0

    /**
     * Both launchers are registered while the extension is constructed, so they exist before
     * onMessage can launch them.
     */
    init {
        requestPermissionLauncher = fragment.registerForActivityResult(RequestPermission()) {
            if (it) {
                launchPicker()
            } else {
                // A denial is answered with an empty object, as a contact that is not found.
                handleResult(JSONObject())
            }
        }

        // A cancelled pick yields a null URI, and then nothing is posted back to the page.
        getContactsLauncher = fragment.registerForActivityResult(PickContact()) {
            if (it != null) {
                val contactData = parseContactData(it)
                handleResult(contactData)
            }
        }
    }

    private fun getEmail(contactId: String): Array<String> {
        return performQuery(ContactsContract.CommonDataKinds.Email.CONTENT_URI, ContactsContract.CommonDataKinds.Email.CONTACT_ID, contactId)
    }

    private fun getPhones(contactId: String): Array<String> {
        return performQuery(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, contactId)
    }

    private fun handleResult(result: JSONObject?) {
        if (result == null) return
        postMessage(lastCallBack, result.toString())
    }

    private fun launchPicker() {
        getContactsLauncher.launch(null)
    }

    /**
     * Returns an empty object when there is no activity, the query returns no cursor, or the URI
     * matches no row.
     */
    private fun parseContactData(uri: Uri): JSONObject {
        val projection = arrayOf(
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.HAS_PHONE_NUMBER
        )
        val contentResolver = fragment.activity?.contentResolver
        val cursor = contentResolver?.query(uri, projection, null, null, null)
        if (cursor != null && cursor.moveToFirst()) {
            val id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))
            val name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
            // The cursor is closed before the phone and email queries, which open their own
            // cursors.
            cursor.close()
            val result = JSONObject()

            try {
                result.put("name", name)
                // pulls multiple results for phone numbers
                val phoneArray = getPhones(id)
                result.put("phone", JSONArray(phoneArray.asList()))

                // pulls multiple results for email addresses
                val emailArray = getEmail(id)
                result.put("email", JSONArray(emailArray.asList()))
            } catch (ex: JSONException) {
                Log.d(TAG, "Exception putting JSON contact values in result: ${ex.message}")
            }
            return result
        }
        cursor?.close()
        return JSONObject()
    }

    /**
     * Reads the generic columns data1 to data5 of every row whose id column equals contactId, and
     * keeps only strings longer than one character. For example, a row with data1 "555 0100" and
     * data2 "2" adds only "555 0100".
     */
    private fun performQuery(uri: Uri, idColumn: String, contactId: String): Array<String> {
        val resultSet = mutableListOf<String>()
        val cursor = fragment.activity?.contentResolver?.query(uri, null, "$idColumn = $contactId", null, null)
        // moveToFirst already sits on the first row, so that row is read here and the loop below
        // handles the rest.
        if (cursor != null && cursor.moveToFirst()) {
            for (dataIndex in 1..5) {
                val result = cursor.getString(cursor.getColumnIndex("data${dataIndex}"))
                if (result != null && result.length > 1) {
                    resultSet.add(result)
                }
            }
            while (cursor.moveToNext()) {
                for (dataIndex in 1..5) {
                    val result = cursor.getString(cursor.getColumnIndex("data${dataIndex}"))
                    if (result != null && result.length > 1) {
                        resultSet.add(result)
                    }
                }
            }
            cursor.close()
            return resultSet.toTypedArray()
        }
        cursor?.close()
        return arrayOf()
    }

    /**
     * The data string is ignored: every message starts a permission request. When the permission
     * is already granted, the result callback gets true and the picker opens.
     */
    override fun onMessage(callbackId: Int, data: String) {
        lastCallBack = callbackId
        requestPermissionLauncher.launch(Manifest.permission.READ_CONTACTS)
    }
}
