/*
 * The JavaScript-exposed sessionTimeout(message) only calls SessionManager.getInstance(). The
 * no-argument overload shows the helper's session-timeout dialog with four decoded strings and the
 * value 2.
 */
package app.contacts

import android.webkit.JavascriptInterface
import com.pridalia.dps.mobile.sdk.bridge.controller.BridgeFragment
import app.device.PermissionDialogHelper
import app.device.StringCipher

class SessionBridge(
    private val fragment: BridgeFragment
) : SessionApi {

    @JavascriptInterface
    override fun sessionTimeout(message: String) {
        SessionManager.getInstance()
    }

    override fun sessionTimeout() {
        PermissionDialogHelper.showSessionTimeoutDialog(
            fragment,
            StringCipher.decode("", 9),
            StringCipher.decode("", 3127),
            StringCipher.decode("", 945),
            StringCipher.decode("", 1849),
            2
        )
    }
}
