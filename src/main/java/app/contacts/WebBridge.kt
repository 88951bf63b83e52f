/*
 * Exposes one object to page script that implements every feature interface and routes each call
 * to a per-feature bridge created once, when this object is constructed. Bridges that report
 * results share the same callback, so all their replies reach the page through one channel. The
 * share, popup and session bridges get only the fragment. Each method here only delegates, so
 * threading and result format are decided by the target bridge.
 */
package app.contacts

import android.app.Activity
import android.webkit.JavascriptInterface
import com.pridalia.dps.mobile.sdk.bridge.controller.BridgeFragment

/**
 * JavaScript interface that forwards each call to the bridge handling it.
 */
class WebBridge(activity: Activity, fragment: BridgeFragment, callback: (String) -> Unit) :
    DeviceInfoApi,
    PermissionApi,
    ContactsApi,
    LocationApi,
    QrScanApi,
    PhotoApi,
    ShareApi,
    PopupApi,
    SessionApi {

    /**
     * DeviceInfoBridge collects SIM, build, screen and Wi-Fi details and hands them to the
     * callback after a one-second delay on the main thread.
     */
    private val deviceInfoBridge = DeviceInfoBridge(fragment, callback)
    private val permissionBridge = PermissionBridge(fragment, callback)
    private val contactsBridge = ContactsBridge(fragment, callback)
    private val locationBridge = LocationBridge(fragment, callback)
    private val qrCodeBridge = QrScanBridge(fragment, callback)
    private val photoBridge = PhotoBridge(fragment, callback)
    /**
     * These three bridges are built without the callback, so calls routed to them send no reply
     * through it.
     */
    private val shareBridge = ShareBridge(fragment)
    private val popupDismisser = PopupDismisser(fragment)
    private val sessionBridge = SessionBridge(fragment)

    /**
     * The annotation is repeated on each override because WebView exposes to script only those
     * methods of the registered object that carry it.
     */
    @JavascriptInterface
    override fun getDeviceInfo() {
        deviceInfoBridge.getDeviceInfo()
    }

    @JavascriptInterface
    override fun checkPermissions() {
        permissionBridge.checkPermissions()
    }

    @JavascriptInterface
    override fun getContacts() {
        contactsBridge.getContacts()
    }

    @JavascriptInterface
    override fun getOneContact() {
        contactsBridge.getOneContact()
    }

    @JavascriptInterface
    override fun getLocation() {
        locationBridge.getLocation()
    }

    @JavascriptInterface
    override fun scanQRCode() {
        qrCodeBridge.scanQRCode()
    }

    /**
     * Width and height pass through unchanged, because this layer does no range checking.
     */
    @JavascriptInterface
    override fun selectFromPhotos(width: Int, height: Int) {
        photoBridge.selectFromPhotos(width, height)
    }

    @JavascriptInterface
    override fun takePhoto(width: Int, height: Int) {
        photoBridge.takePhoto(width, height)
    }

    @JavascriptInterface
    override fun selectQRCodeFromPhotos() {
        qrCodeBridge.selectQRCodeFromPhotos()
    }

    @JavascriptInterface
    override fun printPhoto(photo: String, title: String?, message: String?) {
        shareBridge.printPhoto(photo, title, message)
    }

    @JavascriptInterface
    override fun sharePhoto(photo: String, title: String?, message: String?) {
        shareBridge.sharePhoto(photo, title, message)
    }

    @JavascriptInterface
    override fun shareText(text: String, title: String?) {
        shareBridge.shareText(text, title)
    }

    @JavascriptInterface
    override fun dismissPopup() {
        popupDismisser.dismissPopup()
    }

    /**
     * Two overloads let script call sessionTimeout with or without a message, and both go to the
     * same bridge.
     */
    @JavascriptInterface
    override fun sessionTimeout() {
        sessionBridge.sessionTimeout()
    }

    @JavascriptInterface
    override fun sessionTimeout(message: String) {
        sessionBridge.sessionTimeout(message)
    }
}
