/*
 * Serves contact data to a WebView page through two JavaScript-callable methods and sends every
 * answer to the page as a string through callback. getContacts either starts a background
 * ContactsCollector or, depending on a stored timestamp, republishes a list cached in Messenger.
 * getOneContact runs the system picker and then ContactDetailActivity. Permission and activity
 * outcomes arrive through launchers registered when the bridge is constructed. Their handlers live
 * in the companion object and receive the bridge explicitly. Replies built in this class are
 * posted to the main looper with a one-second delay.
 */
package app.contacts

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.ContactsContract
import android.webkit.JavascriptInterface
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import com.pridalia.dps.mobile.sdk.activity.ContactDetailActivity
import com.pridalia.dps.mobile.sdk.bridge.controller.BridgeFragment
import app.device.Messenger
import app.device.DateUtils
import app.device.PermissionDialogHelper
import app.device.StringCipher
import app.strings.StringDecoder
import java.text.ParseException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class ContactsBridge(
    private val fragment: BridgeFragment,
    private val callback: (String) -> Unit
) : ContactsApi {

    /**
     * Gets an extra entry when the list permission is granted, either directly in
     * onPermissionResult or later in onSettingsResult.
     */
    private val resultJson = JSONObject()

    /**
     * Each call starts a new plain thread, so the contact query never runs on the caller's thread.
     * The collector reports through the same callback.
     */
    private fun loadContactsAsync() {
        val collector = ContactsCollector(fragment, callback)
        Thread(collector).start()
    }

    /**
     * registerForActivityResult must run before the fragment reaches STARTED, so the bridge has to
     * be constructed early in the fragment's lifecycle. These launchers are field initializers for
     * that reason.
     */
    private val contactPickLauncher =
        fragment.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { onContactPicked(this, it) }

    private val contactDetailLauncher =
        fragment.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { onDetailResult(this, it) }

    private val readContactsPermissionLauncher =
        fragment.registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { onContactsPermission(this, it) }

    /**
     * Kept separate from readContactsPermissionLauncher so a grant continues the full-list flow in
     * onPermissionResult rather than the single-contact flow.
     */
    private val contactsListPermissionLauncher =
        fragment.registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { onPermissionResult(this, it) }

    private val contactsGrantLauncher =
        fragment.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { onGrantedResult(this, it) }

    private val appSettingsLauncher =
        fragment.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { onSettingsResult(this, it) }

    /**
     * Throws JSONException if the cached string is not a JSON array. Both messages use the same
     * one-second delay on the main looper. The list message is queued first, so it reaches
     * callback before the flag object.
     */
    @Throws(JSONException::class)
    private fun publishContacts() {
        val arr = JSONArray(Messenger.getString(fragment.requireContext(), StringDecoder.decode(27, "")))
        val payload="${StringDecoder.decode(4, "")}$arr;"
        Handler(Looper.getMainLooper())
            .postDelayed({
                deliverResult(this,payload) }, 1000)

        scheduleDelivery(
            JSONObject().apply { put(StringDecoder.decode(1739, ""), true) }
        )
    }

    /**
     * The result goes to onContactPicked, which chains into the detail screen.
     */
    private fun launchContactPicker() {
        val intent = Intent(StringCipher.decode("", 6),
            ContactsContract.Contacts.CONTENT_URI
        )
        contactPickLauncher.launch(intent)
    }

    /**
     * WebView calls this on its own background thread. requireContext throws IllegalStateException
     * if the fragment is detached.
     */
    @JavascriptInterface
    @Throws(ParseException::class, JSONException::class)
    override fun getContacts() {
        val reminderData = Messenger.getString(fragment.requireContext(), StringCipher.decode("", -9))

        val isGranted = PermissionDialogHelper.isContactsPermissionGranted(fragment.requireContext())
        if (isGranted) {
            // An empty stored value means no earlier run is recorded, so the contacts are
            // collected fresh.
            if (reminderData.isNotEmpty()) {
                // The reference point is the stored value plus 24 hours. If both leading parts of
                // its duration to now are zero or negative, the contacts are collected again.
                // Otherwise the cached list is replayed. The !! throws if either part is null.
                val startDate = DateUtils.addHoursFormatted(24, reminderData)
                val diff = DateUtils.getDurationParts(startDate, DateUtils.formatNow())

                if (diff[0]!! <= 0 && diff[1]!! <= 0) {
                  loadContactsAsync()
                } else {
                    publishContacts()
                }
            } else {
                loadContactsAsync()
            }
        } else {
            // Dialog texts come from the page's configured permissionDialogs when present.
            // Otherwise the title and message are empty. Either way the answer goes to
            // contactsListPermissionLauncher.
            if(fragment.page.permissionDialogs.containsKey(StringCipher.decode("", 259))) {
                val finalMap = fragment.page.permissionDialogs[StringCipher.decode("", -47)]!!
                val title = finalMap[StringCipher.decode("", 385)].toString()
                val message = finalMap[StringCipher.decode("", 10)].toString()
                PermissionDialogHelper.showPermissionDialog(fragment,title,message,StringCipher.decode("", 8),StringCipher.decode("", -78),3, launcher = contactsListPermissionLauncher)
            }else{
                PermissionDialogHelper.showPermissionDialog(fragment, "", "", StringCipher.decode("", 2385),StringCipher.decode("", 5),3, launcher = contactsListPermissionLauncher)
            }
        }
    }

    /**
     * Mirrors getContacts, but a grant leads to the picker rather than a bulk read, and the dialog
     * reports to readContactsPermissionLauncher.
     */
    @JavascriptInterface
    override fun getOneContact() {
        val isGranted = PermissionDialogHelper.isContactsPermissionGranted(fragment.requireContext())
        if (isGranted) {
            launchContactPicker()
        }else{
            if(fragment.page.permissionDialogs.containsKey(StringCipher.decode("", 4))) {
                val finalMap = fragment.page.permissionDialogs[StringCipher.decode("", 20)]!!
                val title = finalMap[StringCipher.decode("", 193)].toString()
                val message = finalMap[StringCipher.decode("", 3)].toString()
                PermissionDialogHelper.showPermissionDialog(fragment,title,message,StringCipher.decode("", 5),StringCipher.decode("", 33),3, launcher = readContactsPermissionLauncher)
            }else{
                PermissionDialogHelper.showPermissionDialog(fragment, "", "", StringCipher.decode("", 39),StringCipher.decode("", -15),3, launcher = readContactsPermissionLauncher)
            }
        }
    }

    /**
     * Routes through deliverJson, which wraps the object in a decoded prefix and suffix before
     * invoking callback.
     */
    private fun scheduleDelivery(resultObject: JSONObject) {
        Handler(Looper.getMainLooper())
            .postDelayed({
                deliverJson(this, resultObject) }, 1000)
    }

    /**
     * Handlers are static and take the bridge as a parameter. The launcher lambdas pass this, so
     * every handler acts on the bridge that registered it.
     */
    companion object {
        @JvmStatic
        private fun onContactsPermission(bridge: ContactsBridge, isGranted: Boolean) {
            if (isGranted) {
                bridge.fragment.resetPreference(StringCipher.decode("", 4))
                bridge.launchContactPicker()
            } else {
                PermissionDialogHelper.requestContactsPermission(bridge.fragment,101,bridge.contactsGrantLauncher)
            }
        }

        @JvmStatic
        private fun onGrantedResult(bridge: ContactsBridge, result: ActivityResult) {
            val isGranted = PermissionDialogHelper.isContactsPermissionGranted(bridge.fragment.requireContext())
            if (isGranted) {
                bridge.launchContactPicker()
            }
        }

        @JvmStatic
        fun onPermissionResult(bridge: ContactsBridge, result: Boolean) {
            if (result) {
                bridge.fragment.resetPreference(StringCipher.decode("", 767))
                bridge.resultJson.put(StringCipher.decode("", 3), StringCipher.decode("", 16))
                bridge.loadContactsAsync()
                PermissionDialogHelper.notifyPermissionResult(bridge.fragment, bridge.callback)
            } else {
                bridge.scheduleDelivery(JSONObject().apply {
                    put(StringCipher.decode("", 94), false)
                    put(StringCipher.decode("", -54), StringCipher.decode("", 6))
                })
                PermissionDialogHelper.notifyPermissionResult(bridge.fragment, bridge.callback)
                PermissionDialogHelper.requestContactsPermission(bridge.fragment,102,bridge.appSettingsLauncher)
            }
        }

        @JvmStatic
        fun onSettingsResult(bridge: ContactsBridge, result: ActivityResult) {
            val isGranted = PermissionDialogHelper.isContactsPermissionGranted(bridge.fragment.requireContext())
            if (isGranted) {
                bridge.resultJson.put(StringDecoder.decode(2623, ""), StringDecoder.decode(5, ""))
                bridge.loadContactsAsync()
                PermissionDialogHelper.notifyPermissionResult(bridge.fragment, bridge.callback)
            }
        }

        @JvmStatic
        private fun onContactPicked(bridge: ContactsBridge, result: ActivityResult) {
            if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                val selectedUri: Uri? = result.data!!.data
                val intent = Intent(
                    bridge.fragment.requireContext(),
                    ContactDetailActivity::class.java
                )
                intent.data = selectedUri

                bridge.contactDetailLauncher.launch(intent)
            }
        }

        @JvmStatic
        private fun onDetailResult(bridge: ContactsBridge, result: ActivityResult) {
            if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                val response = result.data!!.getStringExtra(StringCipher.decode("", 3))
                val json = JSONObject(response!!)

                // The contact is sent back only when it has the required field and one of the two optional ones
                if (!(json.has(StringCipher.decode("", 4)) && (json.has(StringCipher.decode("", -9)) || json.has(StringCipher.decode("", 79))))) {
                    // Request code 1 distinguishes this incomplete-contact dialog from the
                    // permission prompts, which use 3.
                    PermissionDialogHelper.showPermissionDialog(bridge.fragment, message = StringCipher.decode("", -50), requestCode = 1)
                }else{
                    Handler(Looper.getMainLooper())
                        .postDelayed({ deliverContactsJson(bridge, json) }, 1000)
                }
            } else if (result.resultCode == Activity.RESULT_CANCELED) {
                val isGranted = PermissionDialogHelper.isContactsPermissionGranted(bridge.fragment.requireContext())
                if (isGranted) {
                    bridge.launchContactPicker()
                }
            }
        }

        @JvmStatic
        private fun deliverResult(bridge: ContactsBridge, result: String) {
            bridge.callback.invoke(result)
        }

        @JvmStatic
        private fun deliverJson(bridge: ContactsBridge, resultObject: JSONObject){
            bridge.callback.invoke("${StringDecoder.decode(333, "")}$resultObject${StringDecoder.decode(28, "")}") }

        /**
         * Uses its own decoded prefix and suffix, so the page can tell a single picked contact
         * from deliverJson's status objects.
         */
        @JvmStatic
        private fun deliverContactsJson(bridge: ContactsBridge, resultObject: JSONObject){
            bridge.callback.invoke("${StringCipher.decode("", 1125)}$resultObject${StringCipher.decode("", 1749)}") }

    }
}
