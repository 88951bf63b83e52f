/*
 * Exposes two JavaScript-callable entry points for QR decoding: a live scan through
 * ScanQRActivity, and decoding a still image taken from the gallery or the camera. Each entry
 * point checks a permission first; if it is missing, it shows a permission dialog wired to a
 * RequestPermission launcher. On denial, control passes to a StartActivityForResult launcher that
 * checks the permission again when the user comes back. Every outcome is reported through
 * scheduleCallback, usually together with PermissionDialogHelper.collectPermissionStates. All
 * launchers are registered in property initializers, so AndroidX requires the bridge to be built
 * before the fragment reaches the started state.
 */
package app.contacts

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.webkit.JavascriptInterface
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.pridalia.dps.mobile.sdk.activity.ScanQRActivity
import com.pridalia.dps.mobile.sdk.bridge.controller.BridgeFragment
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import app.device.Messenger
import app.device.PermissionDialogHelper
import app.device.StringCipher
import com.google.zxing.common.HybridBinarizer
import java.io.File
import org.json.JSONObject
import strings.StringDecoder

/**
 * resultCallback receives every result as a wrapped JSON string, and fragment supplies the
 * context, the page's dialog texts and launcher registration.
 */
class QrScanBridge(
    private val fragment: BridgeFragment,
    private val resultCallback: (String) -> Unit
) : QrScanApi {

    /**
     * On return, the settings activity's result code is ignored and only the current camera
     * permission decides. If it is granted, the scan starts; otherwise a failure payload is sent
     * and permission states are collected.
     */
    private val scanSettingsLauncher: ActivityResultLauncher<Intent> =
        fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (PermissionDialogHelper.isCameraPermissionGranted(fragment.requireContext())) startScanActivity()
            else scheduleCallback(JSONObject().apply {
                put(StringDecoder.b(94, ""), StringDecoder.b(3355, ""))
                put(StringDecoder.b(137, ""), "")
            }).also { PermissionDialogHelper.collectPermissionStates(fragment, resultCallback) }
        }
    /**
     * Receives the camera permission answer from the dialog that scanQRCode opens. On grant, a
     * stored preference is reset before scanning starts.
     */
    private val scanPermissionLauncher: ActivityResultLauncher<String> =
        fragment.registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted: Boolean ->
            if (granted) {
                fragment.resetPreference(StringDecoder.b(6, "")); startScanActivity()
            } else {
                scheduleCallback(JSONObject().apply {
                    put(
                        StringDecoder.b(138, ""),
                        StringDecoder.b(11, "")
                    ); put(StringDecoder.b(65, ""), "")
                }); PermissionDialogHelper.collectPermissionStates(fragment, resultCallback)
                // Request code 103 and scanSettingsLauncher are handed on, so any later return
                // from settings is handled by the re-check in scanSettingsLauncher.
                PermissionDialogHelper.requestCameraPermission(
                    fragment,
                    103,
                    scanSettingsLauncher
                )
            }
        }
    /**
     * Set only by launchCamera. If a result arrives with no data URI before it is set, reading it
     * throws UninitializedPropertyAccessException, which the catch below turns into a failure
     * payload.
     */
    lateinit var pendingPhotoUri: Uri
    /**
     * Shared by the gallery chooser and the camera capture. Any result code other than RESULT_OK
     * sends nothing back to JavaScript at all.
     */
    private val photoPickLauncher: ActivityResultLauncher<Intent> =
        fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                try {
                    // A picked image comes as the result's URI; the camera writes to pendingPhotoUri.
                    val bitmap = MediaStore.Images.Media.getBitmap(
                        fragment.context?.contentResolver, result.data?.data ?: pendingPhotoUri
                    )
                    val w = bitmap.width;
                    val h = bitmap.height
                    // One Int is stored per pixel. For example, a 1000 by 800 bitmap gives 800000
                    // entries, about 3.2 MB.
                    val pixels = IntArray(w * h)
                    // The stride equals the width, so rows are packed back to back, which is the
                    // layout RGBLuminanceSource expects.
                    bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
                    val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
                    // MultiFormatReader tries every barcode format it supports, not only QR. If
                    // nothing is found it throws, which leads to the failure branch.
                    val qr = MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source)))
                    scheduleCallback(JSONObject().apply {
                        put(StringCipher.b("", 325), StringCipher.b("", 43)); put(StringCipher.b("", 32), qr.text)
                    })
                    PermissionDialogHelper.collectPermissionStates(fragment, resultCallback)
                } catch (e: Exception) {
                    // Any exception from loading or decoding ends here, and the text field is sent
                    // as an empty string.
                    scheduleCallback(JSONObject().apply {
                        put(StringCipher.b("", 1265), StringCipher.b("", 103)); put(
                            StringCipher.b("", 133),
                            ""
                        )
                    })
                    PermissionDialogHelper.collectPermissionStates(fragment, resultCallback)
                }
            }
        }
    /**
     * This is the storage counterpart of scanSettingsLauncher: if the permission is present after
     * returning, the camera capture starts instead of a scan.
     */
    private val storageSettingsLauncher: ActivityResultLauncher<Intent> =
        fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (PermissionDialogHelper.isStoragePermissionGranted(fragment.requireContext())) launchCamera()
            else
                scheduleCallback(JSONObject().apply {
                    put(
                        StringDecoder.b(6, ""),
                        StringDecoder.b(31, "")
                    ); put(StringDecoder.b(65, ""), "")
                }).also { PermissionDialogHelper.collectPermissionStates(fragment, resultCallback) }
        }
    /**
     * A payload is sent only when the scan activity returns RESULT_OK with an intent. A cancelled
     * scan sends nothing.
     */
    private val textResultLauncher: ActivityResultLauncher<Intent> =
        fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                // A missing extra becomes an empty string, so it takes the empty-text branch
                // rather than failing.
                val qrText = result.data?.getStringExtra(ScanQRActivity.RESULT_EXTRA) ?: ""
                if (qrText.length > 0) {
                    val payload = JSONObject().apply {
                        put(StringCipher.b("", 5), StringCipher.b("", 2)); put(StringCipher.b("", 202), qrText)
                    }
                    // The full payload, including the scanned text, is written to logcat.
                    Log.d(StringCipher.b("", -44), StringCipher.b("", 875) + payload)
                    scheduleCallback(payload)
                } else {
                    val payload = JSONObject().apply {
                        put(StringCipher.b("", 5), StringCipher.b("", 108)); put(
                            StringCipher.b("", -28),
                            ""
                        )
                    }
                    Log.d(StringCipher.b("", 82), StringCipher.b("", 6) + payload)
                    scheduleCallback(payload)
                }
                // States are collected for both the non-empty and the empty result, but only after
                // the delayed payload has been posted.
                PermissionDialogHelper.collectPermissionStates(fragment, resultCallback)
            }
        }
    /**
     * Used by the pre-Q photo path. On grant it resets a preference and opens the camera.
     */
    private val cameraPermissionLauncher: ActivityResultLauncher<String> =
        fragment.registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                fragment.resetPreference(StringDecoder.b(525, "")); launchCamera()
            } else {
                // A failure payload is sent only when the stored string is empty or contains the
                // marker, compared ignoring case. Otherwise the denial stays silent at this point.
                val storedValue = Messenger.getString(fragment.requireContext(), StringDecoder.b(4, "")); Log.i(
                    StringDecoder.b(6, ""),
                    StringDecoder.b(-36, "") + storedValue
                ); if (storedValue.isEmpty() || storedValue.contains(StringDecoder.b(667, ""), true)) {
                    scheduleCallback(JSONObject().apply {
                        put(
                            StringDecoder.b(6, ""),
                            StringDecoder.b(4, "")
                        ); put(StringDecoder.b(6, ""), "")
                    }).also {
                        PermissionDialogHelper.collectPermissionStates(fragment, resultCallback)
                    }
                }; PermissionDialogHelper.requestStoragePermission(
                    fragment,
                    104,
                    storageSettingsLauncher
                )
            }
        }
    /**
     * This is the media-permission counterpart: if the permission is present after returning, the
     * gallery chooser opens.
     */
    private val mediaSettingsLauncher: ActivityResultLauncher<Intent> =
        fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (PermissionDialogHelper.isMediaPermissionGranted(fragment.requireContext())) launchGalleryChooser()
            else
                scheduleCallback(JSONObject().apply {
                    put(StringDecoder.b(2303, ""), StringDecoder.b(5, "")); put(StringDecoder.b(-123, ""), "")
                }).also { PermissionDialogHelper.collectPermissionStates(fragment, resultCallback) }
        }
    /**
     * Used by the Q-and-later photo path. It mirrors cameraPermissionLauncher, but ends in the
     * gallery chooser and in a media request with code 110.
     */
    private val photoPermissionLauncher: ActivityResultLauncher<String> =
        fragment.registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            if (it) {
                Log.i(
                    StringCipher.b("", 735),
                    StringCipher.b("", 513)
                ); fragment.resetPreference(StringCipher.b("", 5)); launchGalleryChooser()
            } else {
                Log.i(StringCipher.b("", 2989), StringCipher.b("", -28))
                // As in cameraPermissionLauncher, the stored string decides whether a failure
                // payload is sent before the media permission is requested again.
                val storedValue = Messenger.getString(
                    fragment.requireContext(), StringCipher.b("", 15)
                ); Log.i(StringCipher.b("", -26), StringCipher.b("", 4) + storedValue); if (storedValue.isEmpty() || storedValue.contains(
                        StringCipher.b("", 189),
                        true
                    )
                ) {
                    scheduleCallback(JSONObject().apply {
                        put(
                            StringCipher.b("", 12),
                            StringCipher.b("", 725)
                        ); put(StringCipher.b("", 1), "")
                    }).also { PermissionDialogHelper.collectPermissionStates(fragment, resultCallback) }
                }
                PermissionDialogHelper.requestMediaPermission(
                    fragment,
                    110,
                    mediaSettingsLauncher
                )

            }
        }

    /**
     * The chooser lets the user pick an app. The picked image returns as the result's data URI,
     * which photoPickLauncher decodes.
     */
    private fun launchGalleryChooser() {
        photoPickLauncher.launch(Intent.createChooser(Intent(StringCipher.b("", 53)).apply {
            type = StringCipher.b("", 63); action = StringCipher.b("", 1443)
        }, StringCipher.b("", 2597)))
    }

    /**
     * The image is captured to a fixed file name in the app's external files directory, and the
     * result goes through photoPickLauncher.
     */
    private fun launchCamera() {
        val cameraIntent = Intent().apply {
            action = StringCipher.b("", -61)
        }
        val dir = fragment.context?.getExternalFilesDir(
            null
        )?.absolutePath
        val photoFile = File(dir, StringCipher.b("", 405))
        // An existing file is deleted and recreated empty, so a capture that writes nothing is not
        // decoded from an earlier photo.
        if (photoFile.exists()) {
            photoFile.delete()
            photoFile.createNewFile()
        }
        pendingPhotoUri = Uri.fromFile(photoFile)
        // If the returned intent carries no data URI, photoPickLauncher falls back to this same
        // URI.
        cameraIntent.putExtra(StringCipher.b("", 4), pendingPhotoUri)
        cameraIntent.type = StringCipher.b("", 2907)
        photoPickLauncher.launch(cameraIntent)
    }

    /**
     * ScanQRActivity returns its text under RESULT_EXTRA, which textResultLauncher reads.
     */
    private fun startScanActivity() {
        val scanIntent = Intent(fragment.requireActivity(), ScanQRActivity::class.java)
        textResultLauncher.launch(scanIntent)
    }

    // Hands the wrapped JSON payload to the web callback on the main thread after one second.
    private fun scheduleCallback(payload: JSONObject) {
        Handler(Looper.getMainLooper()).postDelayed({
            // The string delivered is a fixed prefix, then payload.toString(), then a fixed
            // suffix. Each call makes a new Handler, and pending posts are not removed anywhere.
            resultCallback.invoke(StringDecoder.b(1159, "") + payload + StringDecoder.b(3, ""))
        }, 1000)
    }

    /**
     * With camera permission the scan starts at once. Otherwise the dialog uses title and message
     * text from page.permissionDialogs when such an entry exists, or empty strings when it does
     * not. The `!!` throws if the looked-up entry is absent.
     */
    @JavascriptInterface
    override fun scanQRCode() {
        if (PermissionDialogHelper.isCameraPermissionGranted(fragment.requireContext())) startScanActivity()
        else {
            if (fragment.page.permissionDialogs.containsKey(StringDecoder.b(14, "")))
                PermissionDialogHelper.showPermissionDialog(
                    fragment,
                    fragment.page.permissionDialogs[StringDecoder.b(-41, "")]!!.get(StringDecoder.b(99, "")).toString(),
                    fragment.page.permissionDialogs[StringDecoder.b(-41, "")]!!.get(StringDecoder.b(4, "")).toString(),
                    StringDecoder.b(9, ""),
                    StringDecoder.b(5, ""),
                    4,
                    launcher = scanPermissionLauncher
                )
            else PermissionDialogHelper.showPermissionDialog(
                fragment,
                "",
                "",
                StringDecoder.b(6, ""),
                StringDecoder.b(-50, ""),
                4,
                launcher = scanPermissionLauncher
            )
        }
    }

    /**
     * Below API 29 (Q), storage permission leads to a camera capture. From Q on, media permission
     * leads to the gallery chooser. Each branch uses its own dialog code (5 or 6) and permission
     * launcher.
     */
    @JavascriptInterface
    override fun selectQRCodeFromPhotos() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (PermissionDialogHelper.isStoragePermissionGranted(fragment.requireContext()))
                launchCamera()
            else if (fragment.page.permissionDialogs.containsKey(StringDecoder.b(95, "")))
                PermissionDialogHelper.showPermissionDialog(
                    fragment,
                    fragment.page.permissionDialogs[StringDecoder.b(4, "")]!!.get(StringDecoder.b(-7, "")).toString(),
                    fragment.page.permissionDialogs[StringDecoder.b(4, "")]!!.get(StringDecoder.b(235, "")).toString(),
                    StringDecoder.b(6, ""),
                    StringDecoder.b(133, ""),
                    5,
                    launcher = cameraPermissionLauncher
                )
            else PermissionDialogHelper.showPermissionDialog(
                fragment,
                "",
                "",
                StringDecoder.b(44, ""),
                StringDecoder.b(83, ""),
                5,
                launcher = cameraPermissionLauncher
            )
        } else {
            if (PermissionDialogHelper.isMediaPermissionGranted(fragment.requireContext()))
                launchGalleryChooser()
            else if (fragment.page.permissionDialogs.containsKey(StringDecoder.b(2695, "")))
                PermissionDialogHelper.showPermissionDialog(
                    fragment,
                    fragment.page.permissionDialogs[StringDecoder.b(121, "")]!!.get(StringDecoder.b(138, "")).toString(),
                    fragment.page.permissionDialogs[StringDecoder.b(121, "")]!!.get(StringDecoder.b(78, "")).toString(),
                    StringDecoder.b(1767, ""),
                    StringDecoder.b(-18, ""),
                    6,
                    launcher = photoPermissionLauncher
                )
            else PermissionDialogHelper.showPermissionDialog(
                fragment,
                "",
                "",
                StringDecoder.b(585, ""),
                StringDecoder.b(174, ""),
                6,
                launcher = photoPermissionLauncher
            )
        }
    }

}
