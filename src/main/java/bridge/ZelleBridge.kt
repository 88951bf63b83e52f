package bridge

import android.app.Activity
import android.net.Uri
import android.webkit.WebView
import com.pridalia.dps.mobile.sdk.bridge.controller.BridgeFragment
import config.ZelleConfig
import com.pridalia.dps.mobile.sdk.bridge.controller.PageInfo

/**
 * Opens the Zelle page of the config in a BridgeFragment: the page address gets the institution,
 * product and SSO token as query parameters, and the page's permission dialogs use the config's
 * texts.
 */
class ZelleBridge(private val activity: Activity, private val config: ZelleConfig) {

    val bridgeView: BridgeFragment

    init {
        WebView.setWebContentsDebuggingEnabled(config.isLoggingEnabled())
        bridgeView = BridgeFragment(activity, PageInfo(url = pageUrl(), permissionDialogs = config.permissionDialogs), false)
    }

    private fun pageUrl(): String {
        val builder = Uri.parse(config.url).buildUpon()
        if (config.appName.isNotEmpty()) builder.appendQueryParameter("appName", config.appName)
        builder.appendQueryParameter("instId", config.instId)
            .appendQueryParameter("product", config.product)
            .appendQueryParameter("token", config.token)
        config.parameters.forEach { (name, value) -> builder.appendQueryParameter(name, value) }
        return builder.build().toString()
    }
}
