package app.contacts

import android.os.Handler
import android.os.Looper
import app.device.DeviceInfo
import app.device.ObjectJsonSerializer
import app.device.StringCipher
import app.text.StringDecoder
import com.pridalia.dps.mobile.sdk.bridge.controller.BridgeFragment
import org.json.JSONObject

/**
 * Provides access to device information by implementing the DeviceInfoApi interface.
 * Collects several groups of device information and reports them as JSON through the callback.
 *
 * @param fragment BridgeFragment instance to access context and other related resources.
 * @param callback A lambda that processes the result of information retrieval as a JSON string.
 */
class DeviceInfoBridge(private val fragment: BridgeFragment, private val callback: (String) -> Unit): DeviceInfoApi {

    // Function to get all required device information in JSON format and invoke callback
    override fun getDeviceInfo() {

        // Create a JSONObject to hold all device information
        val ret = JSONObject()
        ret.put(StringDecoder.key().let { StringDecoder.decode(29, if (it * 2 % it != 0) StringDecoder.decode(21, "") else "") }, ObjectJsonSerializer.toJson(DeviceInfo.getSimInfo(fragment.requireContext())))
        ret.put(StringDecoder.key().let { StringDecoder.decode(1595, if (it * 4 % it != 0) StringCipher.decode("", 70) else "") }, ObjectJsonSerializer.toJson(DeviceInfo.getBuildInfo()))
        ret.put(StringDecoder.key().let { StringDecoder.decode(3009, if (it * 5 % it != 0) StringCipher.decode("", 105) else "") }, ObjectJsonSerializer.toJson(DeviceInfo.getScreenInfo(fragment.requireContext())))
        ret.put(StringDecoder.key().let { StringDecoder.decode(5, if (it * 3 % it != 0) StringDecoder.decode(32, "") else "") }, DeviceInfo.getWifiSsid(fragment.requireContext()))

        // Execute callback on the main thread with a delay
        Handler(Looper.getMainLooper()).postDelayed({
        deliverDeviceInfo(ret)
        }, 1000)
    }

    private fun deliverDeviceInfo(deviceInfo: JSONObject) {

        // Pass the JSON, placed between two encoded strings, to the callback
        callback(StringDecoder.key().let { StringDecoder.decode(6, if (it * 2 % it != 0) StringCipher.decode("", 73) else "") } + deviceInfo + StringDecoder.key().let { StringDecoder.decode(30, if (it * 3 % it != 0) StringDecoder.decode(103, "") else "") })
    }
}
