package config

/**
 * What ZelleBridge needs to open the Zelle page: its address, the institution, product and SSO
 * token, and the texts of the permission dialogs ("pd_contact", "pd_camera", "pd_gallery", each
 * with "title" and "message").
 */
class ZelleConfig(
    val appName: String = "",
    val url: String,
    val instId: String,
    val product: String,
    val token: String,
    val permissionDialogs: Map<String, Map<String, String>> = emptyMap(),
    val parameters: Map<String, String> = emptyMap()
) {
    private var loggingEnabled = false

    fun setLoggingEnabled(enabled: Boolean) {
        loggingEnabled = enabled
    }

    fun isLoggingEnabled(): Boolean = loggingEnabled
}
