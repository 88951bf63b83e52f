/*
 * Lets page script close the hosting dialog through a JavaScript interface call, but leaves it
 * open when that dialog is a BridgeView.
 */
package app.contacts

import android.webkit.JavascriptInterface
import androidx.fragment.app.DialogFragment
import com.pridalia.dps.mobile.sdk.bridge.controller.BridgeFragment
import com.pridalia.dps.mobile.sdk.bridge.view.BridgeView

class PopupDismisser(private val fragment: BridgeFragment) : PopupApi {
    // Dismisses the fragment unless it is a BridgeView
    @JavascriptInterface
    override fun dismissPopup() {
        val currentFragment: DialogFragment = fragment
        // A BridgeView is left open, so only other dialog types reach dismiss().
        if (currentFragment !is BridgeView) {
            if ((currentFragment as? BridgeFragment) == null) {
                return
            }
            return currentFragment.dismiss()

        }
    }
}
