/*
 * Lets web page JavaScript ask for the device location and reports latitude and longitude back
 * through callback as one string. getLocation launches the multiple-permission request. Its result
 * handler, once permission is granted, resets a preference and, if location is enabled, calls
 * requestLocationPermission, which takes one GPS fix. A denial goes to the helper with
 * settingsLauncher, whose result reruns the same check. onLocationChanged wraps the coordinates in
 * JSON and delivers them later on the main thread.
 */
package app.contacts

import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.pridalia.dps.mobile.sdk.bridge.controller.BridgeFragment
import org.json.JSONObject
import q0.StringDecoder
import app.device.PermissionDialogHelper
import app.device.StringCipher

class LocationBridge(
    private val fragment: BridgeFragment,
    private val callback: (String) -> Unit
) : LocationApi, LocationListener {

    /**
     * Passed to checkLocationEnabled so the helper can open location settings; its result is not
     * handled here.
     */
    private val locationSettingsLauncher = fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
    }

    private val locationManager = fragment.requireContext().getSystemService(LocationManager::class.java)

    /**
     * Like the other launchers, this is registered during construction, because the activity
     * result API requires registration before the fragment starts.
     */
    private val locationPermissionsLauncher: ActivityResultLauncher<Array<String>>

    init {
        locationPermissionsLauncher = fragment.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            if (PermissionDialogHelper.isLocationPermissionGranted(fragment.requireContext())) {
                fragment.resetPreference(StringCipher.decode("", 6))
                if (PermissionDialogHelper.checkLocationEnabled(
                        locationManager, fragment, locationSettingsLauncher
                    )) {
                    requestLocationPermission()
                }
            } else {
                // Request code 107 and settingsLauncher go to the helper, so returning from
                // settings rechecks permission and location state.
                PermissionDialogHelper.requestLocationPermission(fragment, 107, settingsLauncher)
            }
        }
    }

    private val settingsLauncher = fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (PermissionDialogHelper.isLocationPermissionGranted(fragment.requireContext())) {
            if (PermissionDialogHelper.checkLocationEnabled(
                    locationManager, fragment, locationSettingsLauncher
                )) {
                requestLocationPermission()
            }
        }
    }

    fun requestLocationPermission() {
        // A new request is made only when both permissions are missing; either one granted is
        // enough to ask for the update.
        if (ContextCompat.checkSelfPermission(
                fragment.requireContext(),
                StringDecoder.decode(50, "")
            ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                fragment.requireContext(),
                StringDecoder.decode(20, "")
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            locationPermissionsLauncher.launch(arrayOf(StringDecoder.decode(50, ""), StringDecoder.decode(20, "")))
            return
        }
        // Requests a single GPS update, delivered to onLocationChanged on the main looper.
        locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, Looper.getMainLooper())
    }

    @JavascriptInterface
    override fun getLocation() {
        // Every call goes through the permission launcher, even when already granted, so the
        // result handler always decides the next step.
        locationPermissionsLauncher.launch(arrayOf(StringDecoder.decode(50, ""), StringDecoder.decode(20, "")))
}

    override fun onLocationChanged(location: Location) {
        val locationData = JSONObject().apply {
            put(
                StringCipher.decode("", -1),
                location.latitude
            )
            put(
                StringCipher.decode("", 15), location.longitude
            )
        }
        // The string is a decoded prefix, the JSON and a decoded suffix, passed to callback 1000
        // ms later on the main thread.
        Handler(Looper.getMainLooper()).postDelayed(
            Runnable {
                callback(
                    StringBuilder().apply {
                        append(
                            StringDecoder.decode(1053, "")
                        )
                        append(locationData)
                    }.append(
                        StringDecoder.decode(6, "")
                    ).toString()
                )
            },
            1000L
        )
    }
}
