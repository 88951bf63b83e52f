package app.device

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import java.util.Locale
import java.util.TimeZone

/**
 * Reads the SIM, build, screen/locale and Wi-Fi facts that DeviceInfoBridge reports.
 */
object DeviceInfo {

    class SimInfo(
        val simOperator: String?,
        val simOperatorName: String?,
        val simCountryIso: String?,
        val simState: Int,
        val networkOperatorName: String?,
        val phoneType: Int
    )

    class BuildInfo(
        val manufacturer: String?,
        val brand: String?,
        val model: String?,
        val device: String?,
        val release: String?,
        val sdkInt: Int
    )

    class ScreenInfo(
        val widthPixels: Int,
        val heightPixels: Int,
        val density: Float,
        val language: String,
        val country: String,
        val timeZone: String
    )

    fun getSimInfo(context: Context): SimInfo {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return SimInfo(tm.simOperator, tm.simOperatorName, tm.simCountryIso, tm.simState, tm.networkOperatorName, tm.phoneType)
    }

    fun getBuildInfo(): BuildInfo =
        BuildInfo(Build.MANUFACTURER, Build.BRAND, Build.MODEL, Build.DEVICE, Build.VERSION.RELEASE, Build.VERSION.SDK_INT)

    fun getScreenInfo(context: Context): ScreenInfo {
        val metrics = context.resources.displayMetrics
        val locale = Locale.getDefault()
        return ScreenInfo(metrics.widthPixels, metrics.heightPixels, metrics.density, locale.language, locale.country, TimeZone.getDefault().id)
    }

    @Suppress("DEPRECATION")
    fun getWifiSsid(context: Context): String {
        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        return wifi.connectionInfo?.ssid ?: ""
    }
}
