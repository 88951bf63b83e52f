/*
 * Exposes checkPermissions to JavaScript and delegates to the helper, which gathers the fragment's
 * permission states and reports them through callback.
 */
package app.contacts

import android.webkit.JavascriptInterface
import com.pridalia.dps.mobile.sdk.bridge.controller.BridgeFragment
import org.json.JSONException
import app.device.PermissionDialogHelper

class PermissionBridge(
    private val fragment: BridgeFragment,
    private val callback: (String) -> Unit
) : PermissionApi {

    @JavascriptInterface
    @Throws(JSONException::class)
    override fun checkPermissions() {
        PermissionDialogHelper.collectPermissionStates(fragment, callback)
    }
}
