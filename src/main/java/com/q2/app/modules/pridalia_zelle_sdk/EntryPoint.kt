/*
 * Starts the Zelle SDK screen from the module host. start shows a loading view and asks sdkUtils
 * for SSO content for the vendor, then hides the loading view when a callback answers. On either
 * content callback it launches PridaliaZelleSDKActivity for a result, with the content string
 * stored under DATA; on failure nothing is launched.
 */
package com.q2.app.modules.pridalia_zelle_sdk

import android.app.Activity
import android.content.Intent
import com.q2.sdk_interfaces.SSOContentResponseCallback
import com.q2.sdk_interfaces.SdkUtils
import com.q2.sdk_interfaces.UIModule
import org.json.JSONObject

class EntryPoint(private val sdkUtils: SdkUtils) : UIModule {
    companion object {
        /**
         * Intent extra key that PridaliaZelleSDKActivity reads the content from.
         */
        const val DATA = "com.q2.pridalia_zelle_sdk.data"
    }

    override fun start(activity: Activity?, params: JSONObject?, activityRequestCode: Int) {
        // Null params, or params without "vendorId", give vendorId 0.
        val vendorId = params?.optInt("vendorId") ?: 0

        sdkUtils.showLoadingView()

        // Pridalia-Zelle SDK - Step 1
        sdkUtils.getSSOContent(vendorId, object : SSOContentResponseCallback {
            override fun onFailure(exception: Throwable) {
                sdkUtils.hideLoadingView()
            }

            // Error content goes to the SDK activity just as SSO content does; a null activity
            // skips the launch.
            override fun onReceivingErrorContent(content: String?) {
                sdkUtils.hideLoadingView()
                activity?.let { ctx ->
                    startPridaliaZellSDKActivity(ctx, activityRequestCode, content)
                }
            }

            override fun onReceivingSSOContent(content: String?) {
                sdkUtils.hideLoadingView()
                activity?.let { ctx ->
                    startPridaliaZellSDKActivity(ctx, activityRequestCode, content)
                }
            }
        })
    }

    fun startPridaliaZellSDKActivity(activity: Activity, requestCode : Int, content : String?) {
        val intent = Intent(activity, PridaliaZelleSDKActivity::class.java)
        intent.putExtra(DATA, content)
        activity.startActivityForResult(intent, requestCode)
    }

    override fun stop() {
        // Nothing to release: the SDK activity finishes on its own.
    }
}
