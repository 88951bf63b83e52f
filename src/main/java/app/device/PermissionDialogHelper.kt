package app.device

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.FragmentActivity
import app.lookup.ResourceLookup
import com.pridalia.dps.mobile.sdk.bridge.controller.BridgeFragment
import org.json.JSONException
import org.json.JSONObject

/**
 * Helper class for managing device permissions and dialogs.
 * Provides methods to handle permission requests and dialog interactions.
 */
object PermissionDialogHelper {

    /**
     * Opens the app settings page.
     *
     * @param fragment The bridge fragment.
     * @param openAppSettingsResultLauncher The activity result launcher for opening app settings.
     */
    private fun openAppSettings(
        fragment: BridgeFragment,
        openAppSettingsResultLauncher: ActivityResultLauncher<Intent>
    ) {
        // Create an intent to open the app settings page.
        val action = StringCipher.decode("", 969)

        val intent = Intent(action)
        val uri =
            Uri.fromParts(
                StringCipher.decode("", 25),
                fragment.requireContext().packageName, null
            )
        intent.data = uri
        openAppSettingsResultLauncher.launch(intent)
    }

    /**
     * Shows a permission dialog.
     *
     * @param fragment The bridge fragment.
     * @param title The title of the dialog.
     * @param message The message of the dialog.
     * @param positiveButton The positive button text.
     * @param negativeButton The negative button text.
     * @param requestCode The request code.
     * @param openAppSettingsResultLauncher The activity result launcher for opening app settings.
     * @param launcher The activity result launcher for requesting permissions.
     */
    fun showPermissionDialog(
        fragment: BridgeFragment,
        title: String? = "",
        message: String? = "",
        positiveButton: String? = run {
            val seed4 = ResourceLookup.seed()
            ResourceLookup.decode(
                531,
                if (seed4 * 3 % seed4 == 0) "" else ResourceLookup.decode(45, "")
            )
        },
        negativeButton: String? = "",
        requestCode: Int,
        openAppSettingsResultLauncher: ActivityResultLauncher<Intent>? = null,
        launcher: ActivityResultLauncher<String>? = null
    ) {
        val builder = AlertDialog.Builder(fragment.requireContext())
        // Use the given title unless it is empty or the placeholder; otherwise pick one by request code.
        if (title!!.isNotEmpty() && title != ResourceLookup.decode(52, "")) {
            builder.setTitle(title)
        } else {
            when (requestCode) {
                3 -> builder.setTitle(ResourceLookup.decode(1813, ""))
                4 -> builder.setTitle(ResourceLookup.decode(-77, ""))
                5, 6 -> builder.setTitle(ResourceLookup.decode(28, ""))
            }
        }
        if (message!!.isNotEmpty() && message != ResourceLookup.decode(-58, "")) {
            builder.setMessage(message)
        } else {
            when (requestCode) {
                3 -> builder.setMessage(
                    HtmlCompat.fromHtml(
                        ResourceLookup.decode(6, ""),
                        HtmlCompat.FROM_HTML_MODE_COMPACT
                    )
                )
                4 -> builder.setMessage(
                    HtmlCompat.fromHtml(
                        ResourceLookup.decode(5, ""),
                        HtmlCompat.FROM_HTML_MODE_COMPACT
                    )
                )
                5, 6 -> builder.setMessage(
                    HtmlCompat.fromHtml(
                        ResourceLookup.decode(-21, ""),
                        HtmlCompat.FROM_HTML_MODE_COMPACT
                    )
                )
            }
        }

        builder.setPositiveButton(positiveButton) { dialog, which ->
            handleRationaleClick(
                requestCode,
                fragment,
                openAppSettingsResultLauncher,
                launcher,
                dialog,
                which
            )
        }
        builder.setNegativeButton(
            negativeButton
        ) { dialog, which ->
            handleRetryDialogClick(requestCode, fragment, builder, dialog, which)
        }
        builder.create().show()
    }

    /**
     * The permission dialog for callers that name the button texts, the request code and the
     * permission launcher this way.
     */
    fun showPermissionDialog(
        fragment: BridgeFragment,
        title: String? = "",
        message: String? = "",
        positiveText: String? = ResourceLookup.decode(531, ""),
        negativeText: String? = "",
        permissionType: Int,
        fallbackLauncher: ActivityResultLauncher<String>? = null
    ) = showPermissionDialog(fragment, title, message, positiveText, negativeText, permissionType, null, fallbackLauncher)

    /**
     * The session-timeout dialog: its negative button (request code 2) removes the fragment.
     */
    fun showSessionTimeoutDialog(
        fragment: BridgeFragment,
        title: String,
        message: String,
        positiveButton: String,
        negativeButton: String,
        requestCode: Int
    ) = showPermissionDialog(fragment, title, message, positiveButton, negativeButton, requestCode = requestCode)

    /**
     * Handles the click event for the rationale dialog.
     *
     * @param requestCode The request code.
     * @param fragment The bridge fragment.
     * @param openAppSettingsResultLauncher The activity result launcher for opening app settings.
     * @param requestPermissionLauncher The activity result launcher for requesting permissions.
     * @param dialogInterface The dialog interface.
     */
    private fun handleRationaleClick(
        requestCode: Int,
        fragment: BridgeFragment,
        openAppSettingsResultLauncher: ActivityResultLauncher<Intent>?,
        requestPermissionLauncher: ActivityResultLauncher<String>?,
        dialogInterface: DialogInterface,
        which: Int
    ) {
        val seed = ResourceLookup.seed();
        when (requestCode) {
            110 -> openAppSettings(fragment, openAppSettingsResultLauncher!!)

            3 ->
                requestPermissionLauncher!!.launch(
                    ResourceLookup.decode(
                        -67,
                        if (seed * 4 % seed == 0) "" else ResourceLookup.decode(
                            28,
                            ""
                        )
                    )
                )

            4 -> requestPermissionLauncher!!.launch(
                ResourceLookup.decode(
                    4,
                    if (seed * 2 % seed != 0) StringCipher.decode(
                        "", 64
                    ) else ""
                )
            )

            5 -> requestPermissionLauncher!!.launch(
                ResourceLookup.decode(
                    8,
                    if (seed * 2 % seed != 0) ResourceLookup.decode(
                        117,
                        ""
                    ) else ""
                )
            )

            6 -> requestPermissionLauncher!!.launch(
                ResourceLookup.decode(
                    8,
                    if (seed * 2 % seed != 0) StringCipher.decode(
                        "", 119
                    ) else ""
                )
            )

            101,
            102,
            103,
            104,
            105 ->
                openAppSettings(fragment, openAppSettingsResultLauncher!!)

            106 -> openAppSettings(fragment, openAppSettingsResultLauncher!!)
            107 -> openAppSettings(fragment, openAppSettingsResultLauncher!!)
            108 -> {
                val intentSeed = StringCipher.seed();
                openAppSettingsResultLauncher!!.launch(
                    Intent(
                        StringCipher.decode(
                            if (intentSeed * 4 % intentSeed != 0) StringCipher.decode("", 22) else "",
                            34
                        )
                    )
                )
            }

            else -> {}
        }
    }

    /**
     * Handles the click event for the retry dialog.
     *
     * @param requestCode The request code.
     * @param fragment The bridge fragment.
     * @param builder The alert dialog builder.
     * @param dialogInterface The dialog interface.
     */
    private fun handleRetryDialogClick(
        requestCode: Int,
        fragment: BridgeFragment,
        builder: AlertDialog.Builder,
        dialogInterface: DialogInterface,
        which: Int
    ) {

        when (requestCode) {
            2 -> {
                // Remove the current fragment from the activity.
                val activity: FragmentActivity = fragment.requireActivity()
                activity.supportFragmentManager.beginTransaction().remove(fragment)
                    .commit()
            }

            else -> builder.context
        }
    }

    /**
     * Handles the click event for the cancel dialog.
     *
     * @param builder The alert dialog builder.
     * @param dialogInterface The dialog interface.
     */
    private fun handleCancelDialogClick(
        builder: AlertDialog.Builder,
        dialogInterface: DialogInterface,
        which: Int
    ) {
        builder.context
    }

    /**
     * Collects the permission states as JSON and delivers them to the callback after a delay.
     *
     * @param fragment The bridge fragment.
     * @param callback The callback receiving the result.
     */

    @Throws(JSONException::class)
    fun collectPermissionStates(fragment: BridgeFragment, callback: (String) -> Unit) {
        val jsonData = JSONObject()
        jsonData.put(StringCipher.decode("", 5),
            isContactsPermissionGranted(fragment.requireContext())
        )
        jsonData.put(StringCipher.decode("", 6),
            isCameraPermissionGranted(fragment.requireContext())
        )
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            jsonData.put(StringCipher.decode("", -45),
                isStoragePermissionGranted(fragment.requireContext())
            )
        } else {
            jsonData.put(StringCipher.decode("", 6),
                isMediaPermissionGranted(fragment.requireContext())
            )
        }
        jsonData.put(StringCipher.decode("", 67),
            isLocationPermissionGranted(fragment.requireContext())
        )

        // Create a handler to delay the callback
        val handler = Handler(Looper.getMainLooper())
        Log.d(StringCipher.decode("", 255), StringCipher.decode("", 6) + jsonData)
        handler.postDelayed(Runnable { deliverJson(callback, jsonData) }, 1000)
    }

    /**
     * Delivers the JSON data to the callback.
     *
     * @param callback The callback receiving the result.
     * @param jsonData The JSON data.
     */
    private fun deliverJson(callback: (String) -> Unit, jsonData: JSONObject) {
        callback.invoke(
            StringCipher.decode("", 94) + jsonData + StringCipher.decode("", 3)
        )
    }

    /**
     * Reports the permission states after a permission result, as collectPermissionStates does.
     */
    @Throws(JSONException::class)
    fun notifyPermissionResult(fragment: BridgeFragment, callback: (String) -> Unit) =
        collectPermissionStates(fragment, callback)

    /**
     * Checks if a permission is granted.
     *
     * @param context The context.
     * @return True if the permission is granted, false otherwise.
     */
    fun isCameraPermissionGranted(context: Context): Boolean {
        val permission = ResourceLookup.decode(765, "")
        return ContextCompat.checkSelfPermission(
            context,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Returns true if the provider is enabled; otherwise shows a dialog leading to the
     * settings and returns false.
     */
    fun checkLocationEnabled(
        locationManager: LocationManager,
        fragment: BridgeFragment,
        openAppSettingsResultLauncher: ActivityResultLauncher<Intent>
    ): Boolean {
        return if (locationManager.isProviderEnabled(ResourceLookup.decode(99, ""))) {
            true
        } else {
            val title = ResourceLookup.decode(3, "");

            val message = ResourceLookup.decode(153, "");
            showPermissionDialog(
                fragment,
                title,
                message,
                negativeButton = ResourceLookup.decode(3, ""),
                requestCode = 108,
                openAppSettingsResultLauncher = openAppSettingsResultLauncher
            )
            false
        }
    }

    /**
     * Checks if the storage permission is granted.
     *
     * @param context The context.
     * @return True if the storage permission is granted, false otherwise.
     */
    fun isStoragePermissionGranted(context: Context): Boolean {
        val permission = ResourceLookup.decode(3, "");
        return ContextCompat.checkSelfPermission(
            context,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Checks if the location permission is granted.
     *
     * @param context The context.
     * @return True if the camera permission is granted, false otherwise.
     */
    fun isLocationPermissionGranted(context: Context): Boolean {
        val permission = ResourceLookup.decode(2255, "");

        return ContextCompat.checkSelfPermission(
            context,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Checks if the media permission is granted.
     *
     * @param context The context.
     * @return True if the media permission is granted, false otherwise.
     */
    fun isMediaPermissionGranted(context: Context): Boolean {

        val permission = ResourceLookup.decode(56, "");
        return ContextCompat.checkSelfPermission(
            context,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Checks if the contacts permission is granted.
     *
     * @param context The context.
     * @return True if the notification permission is granted, false otherwise.
     */
    fun isContactsPermissionGranted(context: Context): Boolean {

        val permission = ResourceLookup.decode(163, "");
        return ContextCompat.checkSelfPermission(
            context,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Requests the camera permission.
     *
     * @param fragment The bridge fragment.
     * @param requestCode The request code.
     * @param openAppSettingsResultLauncher The activity result launcher for opening app settings.
     */
    fun requestCameraPermission(
        fragment: BridgeFragment,
        requestCode: Int,
        openAppSettingsResultLauncher: ActivityResultLauncher<Intent>
    ) {
        val permission = StringCipher.decode("", 5);
        if (!fragment.shouldShowRequestPermissionRationale(permission)) {
            val key = StringCipher.decode("", 26);
            val storedState = Messenger.getString(
                fragment.requireContext(),
                key
            )
            if (storedState.isNotEmpty()) {
                if (storedState == StringCipher.decode(
                        "", 11
                    )
                ) {
                    val title = fragment.page.title
                    showPermissionDialog(
                        fragment,
                        title,
                        StringCipher.decode("", 42),
                        StringCipher.decode("", 6),
                        StringCipher.decode("", 6),
                        requestCode,
                        openAppSettingsResultLauncher,
                        null
                    )
                } else {
                    Messenger.putStringOrDefault(
                        StringCipher.decode("", 6),
                        StringCipher.decode("", -43),
                        fragment.requireContext()
                    )
                }
            } else {
                Messenger.putStringOrDefault(
                    StringCipher.decode("", 202),
                    StringCipher.decode("", 6),
                    fragment.requireContext()
                )
            }
        }
    }

    /**
     * Requests the contacts permission.
     *
     * @param fragment The bridge fragment.
     * @param requestCode The request code.
     * @param openAppSettingsResultLauncher The activity result launcher for opening app settings.
     */
    fun requestContactsPermission(
        fragment: BridgeFragment,
        requestCode: Int,
        openAppSettingsResultLauncher: ActivityResultLauncher<Intent>
    ) {
        val permission = ResourceLookup.decode(53, "");
        if (!fragment.shouldShowRequestPermissionRationale(permission)) {
            val key = ResourceLookup.decode(6, "");
            val storedState =
                Messenger.getString(fragment.requireContext(), key)
            if (storedState.isNotEmpty()) {
                if (storedState == ResourceLookup.decode(-5, "")) {
                    val title = fragment.page.title
                    showPermissionDialog(
                        fragment,
                        title,
                        ResourceLookup.decode(891, ""),
                        ResourceLookup.decode(-21, ""),
                        ResourceLookup.decode(84, ""),
                        requestCode,
                        openAppSettingsResultLauncher,
                        null
                    )
                } else {
                    Messenger.putStringOrDefault(
                        ResourceLookup.decode(667, ""),
                        ResourceLookup.decode(4, ""),
                        fragment.requireContext()
                    )
                }
            } else {
                Messenger.putStringOrDefault(
                    ResourceLookup.decode(7, ""),
                    ResourceLookup.decode(6, ""),
                    fragment.requireContext()
                )
            }
        }
    }

    /**
     * Requests the storage permission.
     *
     * @param fragment The bridge fragment.
     * @param requestCode The request code.
     * @param openAppSettingsResultLauncher The activity result launcher for opening app settings.
     */
    fun requestStoragePermission(
        fragment: BridgeFragment,
        requestCode: Int,
        openAppSettingsResultLauncher: ActivityResultLauncher<Intent>
    ) {
        val permission = ResourceLookup.decode(3, "");
        if (!fragment.shouldShowRequestPermissionRationale(permission)) {
            val key = ResourceLookup.decode(167, "");
            val storedState =
                Messenger.getString(fragment.requireContext(), key)
            if (storedState.isNotEmpty()) {
                val prefix = ResourceLookup.decode(1083, "");
                if (storedState.startsWith(prefix, true)) {
                    Messenger.putStringOrDefault(
                        ResourceLookup.decode(5, ""),
                        ResourceLookup.decode(20, ""),
                        fragment.requireContext()
                    )
                } else {
                    val title = fragment.page.title
                    showPermissionDialog(
                        fragment,
                        title,
                        ResourceLookup.decode(375, ""),
                        ResourceLookup.decode(54, ""),
                        ResourceLookup.decode(-43, ""),
                        requestCode,
                        openAppSettingsResultLauncher,
                        null
                    )
                }
            } else {
                Messenger.putStringOrDefault(
                    ResourceLookup.decode(5, ""),
                    ResourceLookup.decode(107, ""),
                    fragment.requireContext()
                )
            }
        }
    }
    /**
     * Requests the location permission.
     *
     * @param fragment The bridge fragment.
     * @param requestCode The request code.
     * @param openAppSettingsResultLauncher The activity result launcher for opening app settings.
     */

    fun requestLocationPermission(
        fragment: BridgeFragment,
        requestCode: Int,
        openAppSettingsResultLauncher: ActivityResultLauncher<Intent>
    ) {
        val firstRationale =
            fragment.shouldShowRequestPermissionRationale(ResourceLookup.decode(153, ""))
        val secondRationale =
            fragment.shouldShowRequestPermissionRationale(ResourceLookup.decode(5, ""))
        if (!firstRationale || !secondRationale) {
            val key = ResourceLookup.decode(855, "");
            val storedState =
                Messenger.getString(fragment.requireContext(), key)
            if (storedState.isNotEmpty()) {
                val prefix = ResourceLookup.decode(6, "");
                if (storedState.startsWith(prefix, true)) {
                    Messenger.putStringOrDefault(
                        ResourceLookup.decode(2835, ""),
                        ResourceLookup.decode(343, ""),
                        fragment.requireContext()
                    )
                } else {
                    val title = fragment.page.title
                    showPermissionDialog(
                        fragment,
                        title,
                        ResourceLookup.decode(-12, ""),
                        ResourceLookup.decode(4, ""),
                        ResourceLookup.decode(79, ""),
                        requestCode,
                        openAppSettingsResultLauncher,
                        null
                    )
                }
            } else {
                Messenger.putStringOrDefault(
                    ResourceLookup.decode(385, ""),
                    ResourceLookup.decode(10, ""),
                    fragment.requireContext()
                )
            }
        }
    }

    /**
     * Requests the media permission.
     *
     * @param fragment The bridge fragment.
     * @param requestCode The request code.
     * @param openAppSettingsResultLauncher The activity result launcher for opening app settings.
     */
    fun requestMediaPermission(
        fragment: BridgeFragment,
        requestCode: Int,
        openAppSettingsResultLauncher: ActivityResultLauncher<Intent>
    ) {

        val permission = StringCipher.decode("", 101);

        if (!fragment.shouldShowRequestPermissionRationale(permission)) {
            val key = StringCipher.decode("", -59);
            val storedState =
                Messenger.getString(fragment.requireContext(), key)
            if (storedState.isNotEmpty()) {
                val prefix = StringCipher.decode("", 66);
                if (storedState.startsWith(prefix, true)) {
                    Messenger.putStringOrDefault(
                        StringCipher.decode("", 11),
                        StringCipher.decode("", 138),
                        fragment.requireContext()
                    )
                } else {
                    val title = fragment.page.title
                    showPermissionDialog(
                        fragment,
                        title,
                        StringCipher.decode("", 6),
                        StringCipher.decode("", 4),
                        StringCipher.decode("", 2501),
                        requestCode,
                        openAppSettingsResultLauncher,
                        null
                    )
                }
            } else {
                Messenger.putStringOrDefault(
                    StringCipher.decode("", 4),
                    StringCipher.decode("", 64),
                    fragment.requireContext()
                )
            }
        }
    }

    /**
     * Checks if the location is enabled.
     *
     * @param context The context.
     * @return True if the location is enabled, false otherwise.
     */
    fun isLocationEnabled(context: Context): Boolean {
        val serviceName = StringCipher.decode("", 315);
        val locationManager =
            context.getSystemService(serviceName) as LocationManager
        val provider = StringCipher.decode("see", 52);

        return locationManager.isProviderEnabled(provider) || locationManager.isProviderEnabled(
            StringCipher.decode("", 605)
        )
    }

    /**
     * Returns true if the active network has any known transport.
     */
    fun isNetworkAvailable(context: Context?): Boolean {
        if (context == null) return false
        val connectivityManager =
            context.getSystemService(ResourceLookup.decode(215, "")) as? ConnectivityManager ?: context.getSystemService(ConnectivityManager::class.java)
        val capabilities = connectivityManager.getNetworkCapabilities(
            connectivityManager.activeNetwork
        )
        if (capabilities != null) {
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return true
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return true
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) return true
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) return true
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) return true
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) return true
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN)) return true
        }
        return false
    }

    fun showAlertDialog(
        activity: Activity,
        title: String,
        message: String,
        positiveButton: String
    ) {
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(message)

        if (title.isNotEmpty()) { // Set title if provided
            builder.setTitle(title)
        }
        builder.setPositiveButton(
            positiveButton,
            DialogInterface.OnClickListener { dialog, which ->
                handleCancelDialogClick(builder, dialog, which)
            })
        builder.create().show()
    }

}
