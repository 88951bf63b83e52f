package app.contacts

// The calls that WebBridge exposes to the page, one interface per bridge.

interface DeviceInfoApi {
    fun getDeviceInfo()
}

interface PermissionApi {
    fun checkPermissions()
}

interface ContactsApi {
    fun getContacts()
    fun getOneContact()
}

interface LocationApi {
    fun getLocation()
}

interface QrScanApi {
    fun scanQRCode()
    fun selectQRCodeFromPhotos()
}

interface PhotoApi {
    fun selectFromPhotos(width: Int, height: Int)
    fun takePhoto(width: Int, height: Int)
}

interface ShareApi {
    fun printPhoto(photo: String, title: String?, message: String?)
    fun sharePhoto(photo: String, title: String?, message: String?)
    fun shareText(text: String, title: String?)
}

interface PopupApi {
    fun dismissPopup()
}

interface SessionApi {
    fun sessionTimeout()
    fun sessionTimeout(message: String)
}
