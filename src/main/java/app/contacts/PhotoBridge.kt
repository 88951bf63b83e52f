/*
 * Connects a WebView's photo requests to Android camera and gallery activities and returns each
 * image to the page as an encoded string. takePhoto and selectFromPhotos store the requested size.
 * They then launch straight away if the needed permission is held, or show a
 * PermissionDialogHelper dialog whose fallback launcher brings the answer back to a permission
 * handler. A granted answer resets a fragment preference and launches. A denied one goes to a
 * settings launcher, whose return checks the permission again. Camera bitmaps and scaled gallery
 * or file images go through fragment.encodeBitmap and then deliverResult, which passes the framed
 * string to resultCallback on the main thread.
 */
package app.contacts

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.JavascriptInterface
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import app.device.InputValidator
import app.device.PermissionDialogHelper
import app.device.StringCipher
import app.strings.StringDecoder
import com.pridalia.dps.mobile.sdk.bridge.controller.BridgeFragment
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import java.io.File

/**
 * The fragment supplies the context, the page's dialog texts, bitmap loading and encoding, and the
 * preference reset. resultCallback receives every framed result or error string. Because all
 * launchers are registered in property initializers, AndroidX requires this object to be built
 * early in the fragment's lifecycle; registering later throws.
 */
class PhotoBridge(
    private val fragment: BridgeFragment,
    private val resultCallback: (String) -> Unit,
) : PhotoApi {

    /**
     * Both sizes stay 0 until takePhoto or selectFromPhotos runs. Only onGalleryResult reads them,
     * and Bitmap.createScaledBitmap rejects a size of 0 with an exception, which ends in the error
     * payload.
     */
    private var targetWidth = 0
    private var targetHeight = 0
    /**
     * One fixed file in the cache directory, reused by every launchCameraWithFile call.
     */
    private var photoFile: File
    /**
     * Set only by launchCameraWithFile. If onGalleryResult falls back to it before that has run,
     * the access throws, and the catch there turns this into the error payload.
     */
    private lateinit var photoUri: Uri

    init {
        // Kotlin runs initializers in declaration order, so this runs before the launchers below
        // exist. requireContext() throws if the fragment is not attached yet.
        photoFile = File(
            fragment.requireContext().cacheDir,
            StringDecoder.seed().let { StringDecoder.decode(1995, if (it * 3 % it == 0) "" else StringCipher.decode("", 110)) }
        )
    }

    /**
     * Each launcher sends its result to exactly one handler. The permission launchers are passed
     * to PermissionDialogHelper as fallbacks, so their answers come back here.
     */
    private val captureLauncher: ActivityResultLauncher<Intent> =
        fragment.registerForActivityResult(StartActivityForResult()) { result -> onCaptureResult(result) }

    private val cameraPermissionLauncher: ActivityResultLauncher<String> =
        fragment.registerForActivityResult(RequestPermission()) { granted -> onCapturePermissionResult(granted) }

    /**
     * The three settings launchers ignore the result code. They only check the permission again
     * when the user returns from settings.
     */
    private val cameraSettingsLauncher: ActivityResultLauncher<Intent> =
        fragment.registerForActivityResult(StartActivityForResult()) { onCameraSettingsResult() }

    /**
     * Shared by launchGalleryChooser and launchCameraWithFile, so results from both end up in
     * onGalleryResult.
     */
    private val chooserLauncher: ActivityResultLauncher<Intent> =
        fragment.registerForActivityResult(StartActivityForResult()) { result -> onGalleryResult(result) }

    private val storagePermissionLauncher: ActivityResultLauncher<String> =
        fragment.registerForActivityResult(RequestPermission()) { granted -> onStoragePermissionResult(granted) }

    private val mediaPermissionLauncher: ActivityResultLauncher<String> =
        fragment.registerForActivityResult(RequestPermission()) { granted -> onMediaPermissionResult(granted) }

    private val storageSettingsLauncher: ActivityResultLauncher<Intent> =
        fragment.registerForActivityResult(StartActivityForResult()) { onStorageSettingsResult() }

    private val mediaSettingsLauncher: ActivityResultLauncher<Intent> =
        fragment.registerForActivityResult(StartActivityForResult()) { onMediaSettingsResult() }

    // Handles the bitmap returned by the camera in the result extras.
    private fun onCaptureResult(result: ActivityResult) {
        // A cancelled or failed capture sends no callback to the page. It only shows a dialog with
        // permissionType 1.
        if (result.resultCode == Activity.RESULT_OK) {
            try {
                // If the extra is missing, casting null to the non-null Bitmap throws, and the
                // catch below delivers the error payload.
                val bm = result.data?.extras?.get(
                    StringCipher.seed().let { StringCipher.decode(if (it * 5 % it != 0) StringDecoder.decode(94, "") else "", 5) }
                ) as Bitmap
                // The camera bitmap is not scaled to targetWidth/targetHeight. If hasBitmap
                // rejects it, no callback is sent.
                if (InputValidator.hasBitmap(bm)) {
                    deliverResult(fragment.encodeBitmap(bm))
                }
            } catch (e: Exception) {
                // This is the same error payload that launchCamera delivers when launching fails,
                // so the page cannot tell the two failures apart.
                deliverResult(StringCipher.seed().let { StringCipher.decode(if (it * 4 % it == 0) "" else StringDecoder.decode(53, ""), 16) })
            }
        } else {
            val seed = if (Integer.parseInt("0") != 0) 1 else StringCipher.seed()
            var message = if (seed * 4 % seed == 0) "" else StringCipher.decode("", 97)
            if (Integer.parseInt("0") == 0) {
                message = StringCipher.decode(message, 767)
            }
            PermissionDialogHelper.showPermissionDialog(
                fragment = fragment,
                message = message,
                permissionType = 1,
            )
        }
    }

    /**
     * Called from JavaScript through the WebView bridge, which runs these methods on a background
     * thread rather than the UI thread.
     */
    @JavascriptInterface
    override fun takePhoto(width: Int, height: Int) {
        // parseInt("0") is 0, so the block always runs. For example, takePhoto(640, 480) leaves
        // targetWidth 640 and targetHeight 480.
        var newHeight = width
        if (Integer.parseInt("0") == 0) {
            targetWidth = width
            newHeight = height
        }
        targetHeight = newHeight

        if (PermissionDialogHelper.isCameraPermissionGranted(fragment.requireContext())) {
            launchCamera()
        } else {
            val keyIndex = if (Integer.parseInt("0") != 0) 1 else 5
            val texts = fragment.page.permissionDialogs
            // If the page supplies its own dialog texts, the title and message are taken from a
            // nested prompt entry. Otherwise the dialog below uses empty texts.
            if (texts.containsKey(StringDecoder.seed().let { StringDecoder.decode(keyIndex, if (it * 3 % it != 0) StringDecoder.decode(93, "") else "") })) {
                val groupIndex = if (Integer.parseInt("0") != 0) 51 else 113
                val prompts = fragment.page.permissionDialogs
                val group = StringDecoder.seed().let { StringDecoder.decode(groupIndex, if (it * 4 % it == 0) "" else StringCipher.decode("", 89)) }
                // The group entry must be present. A missing entry makes !! throw a
                // NullPointerException out of the JavaScript call.
                val prompt = (if (Integer.parseInt("0") != 0) null else prompts[group])!!
                val title = prompt[StringDecoder.seed().let { StringDecoder.decode(5, if (it * 3 % it != 0) StringDecoder.decode(42, "") else "") }].toString()
                val messageValue = prompt[StringDecoder.seed().let { StringDecoder.decode(119, if (it * 5 % it != 0) StringCipher.decode("", 80) else "") }]
                val message = if (Integer.parseInt("0") != 0) null else messageValue.toString()

                // Passing cameraPermissionLauncher means the system answer arrives in
                // onCapturePermissionResult.
                PermissionDialogHelper.showPermissionDialog(
                    fragment = fragment,
                    title = title,
                    message = message,
                    positiveText = StringDecoder.seed().let { StringDecoder.decode(3339, if (it * 3 % it != 0) StringDecoder.decode(126, "") else "") },
                    negativeText = StringDecoder.seed().let { StringDecoder.decode(148, if (it * 2 % it != 0) StringCipher.decode("", 22) else "") },
                    permissionType = 4,
                    fallbackLauncher = cameraPermissionLauncher,
                )
            } else {
                // The same dialog with empty title and message is shown when the page has no texts
                // for this key.
                PermissionDialogHelper.showPermissionDialog(
                    fragment = fragment,
                    title = "",
                    message = "",
                    positiveText = StringDecoder.seed().let { StringDecoder.decode(44, if (it * 2 % it != 0) StringDecoder.decode(120, "") else "") },
                    negativeText = StringDecoder.seed().let { StringDecoder.decode(5, if (it * 5 % it != 0) StringDecoder.decode(31, "") else "") },
                    permissionType = 4,
                    fallbackLauncher = cameraPermissionLauncher,
                )
            }
        }
    }

    private fun onCapturePermissionResult(granted: Boolean) {
        if (granted) {
            val seed = if (Integer.parseInt("0") != 0) 1 else StringCipher.seed()
            val text = if (seed * 5 % seed == 0) "" else StringDecoder.decode(8, "")
            // The preference is reset before the camera opens, so it is already cleared when the
            // capture result arrives.
            fragment.resetPreference(if (Integer.parseInt("0") == 0) StringCipher.decode(text, 4) else text)
            launchCamera()
        } else {
            // On denial the helper gets request code 106 and cameraSettingsLauncher. The camera
            // opens later only if onCameraSettingsResult finds the permission granted.
            PermissionDialogHelper.requestCameraPermission(fragment, 106, cameraSettingsLauncher)
        }
    }

    // Posts the result to the callback on the main thread after a short delay.
    fun deliverResult(message: String) {
        // A new main-looper Handler is made on each call, so the callback always runs on the UI
        // thread about 1000 ms after the call, whatever thread called it.
        Handler(Looper.getMainLooper()).postDelayed(if (Integer.parseInt("0") != 0) null else Runnable {
            val callback = if (Integer.parseInt("0") != 0) null else resultCallback
            val builder = StringBuilder()
            var prefix = StringCipher.seed().let { if (it * 2 % it != 0) StringDecoder.decode(32, "") else "" }
            if (Integer.parseInt("0") == 0) {
                prefix = StringCipher.decode(prefix, 6)
            }
            // The result is framed as prefix, then message, then suffix. For a message "abc", the
            // callback receives prefix + "abc" + suffix as one string.
            builder.append(prefix)
            builder.append(message)
            val suffixSeed = if (Integer.parseInt("0") != 0) 1 else StringCipher.seed()
            val suffix = if (suffixSeed * 3 % suffixSeed != 0) StringCipher.decode("", 52) else ""
            callback!!.invoke(
                builder.append(if (Integer.parseInt("0") == 0) StringCipher.decode(suffix, 55) else suffix).toString()
            )
        }, 1000L)
    }

    /**
     * This mirrors onCapturePermissionResult for the media permission on Android Q and later, with
     * a log line added on both branches.
     */
    private fun onMediaPermissionResult(granted: Boolean) {
        if (granted) {
            val tagSeed = StringCipher.seed()
            var tag = if (tagSeed * 3 % tagSeed != 0) StringDecoder.decode(117, "") else ""
            if (Integer.parseInt("0") == 0) {
                tag = StringCipher.decode(tag, 2193)
            }
            val logSeed = StringCipher.seed()
            var logMessage = if (logSeed * 2 % logSeed == 0) "" else StringDecoder.decode(98, "")
            if (Integer.parseInt("0") == 0) {
                logMessage = StringCipher.decode(logMessage, 12)
            }
            Log.i(tag, logMessage)
            val textSeed = if (Integer.parseInt("0") != 0) 1 else StringCipher.seed()
            val text = if (textSeed * 4 % textSeed != 0) StringCipher.decode("", 7) else ""
            fragment.resetPreference(if (Integer.parseInt("0") == 0) StringCipher.decode(text, 4) else text)
            // On a grant, the preference is reset and then the chooser opens. Its result is
            // handled by onGalleryResult.
            launchGalleryChooser()
        } else {
            val tagSeed = StringCipher.seed()
            var tag = if (tagSeed * 5 % tagSeed != 0) StringCipher.decode("", 48) else ""
            if (Integer.parseInt("0") == 0) {
                tag = StringCipher.decode(tag, 51)
            }
            val logSeed = StringCipher.seed()
            var logMessage = if (logSeed * 5 % logSeed == 0) "" else StringCipher.decode("", 93)
            if (Integer.parseInt("0") == 0) {
                logMessage = StringCipher.decode(logMessage, 1815)
            }
            Log.i(tag, logMessage)
            // On denial the helper gets request code 110 and mediaSettingsLauncher. Its return
            // runs onMediaSettingsResult.
            PermissionDialogHelper.requestMediaPermission(fragment, 110, mediaSettingsLauncher)
        }
    }

    // Scales the picked image (or the camera's photoUri file) to the requested size and delivers it.
    private fun onGalleryResult(result: ActivityResult) {
        // A non-OK result delivers nothing, so the page receives no callback.
        if (result.resultCode == Activity.RESULT_OK) {
            try {
                // A URI picked in the chooser wins; otherwise the file from launchCameraWithFile
                // is used. filter=false gives a scale with no filtering, and the aspect ratio is
                // not kept. A 4000×3000 image with a 300×300 target comes out as 300×300.
                val bitmap = Bitmap.createScaledBitmap(
                    fragment.loadBitmap(result.data?.data ?: photoUri),
                    targetWidth,
                    targetHeight,
                    false
                )
                if (InputValidator.hasBitmap(bitmap)) {
                    deliverResult(fragment.encodeBitmap(bitmap))
                }
            } catch (e: Exception) {
                // Any failure while loading, scaling or encoding delivers a fixed error payload
                // and prints the stack trace.
                deliverResult(StringCipher.seed().let { StringCipher.decode(if (it * 2 % it == 0) "" else StringCipher.decode("", 74), 139) })
                e.printStackTrace()
            }
        }
    }

    /**
     * Handles the storage permission used on Android versions before Q. A grant resets the
     * preference and starts the file-based launch.
     */
    private fun onStoragePermissionResult(granted: Boolean) {
        if (granted) {
            val textIndex = if (Integer.parseInt("0") != 0) 1 else 48
            fragment.resetPreference(StringDecoder.seed().let { StringDecoder.decode(textIndex, if (it * 4 % it == 0) "" else StringCipher.decode("", 123)) })
            launchCameraWithFile()
        } else {
            // On denial the helper's requestCameraPermission gets request code 105 and
            // storageSettingsLauncher. That launcher's return checks the storage permission, not
            // the camera permission.
            PermissionDialogHelper.requestCameraPermission(fragment, 105, storageSettingsLauncher)
        }
    }

    /**
     * If the permission is still missing after returning from settings, nothing happens and the
     * page gets no callback. The same holds for the two handlers below.
     */
    private fun onMediaSettingsResult() {
        if (PermissionDialogHelper.isMediaPermissionGranted(fragment.requireContext())) {
            launchGalleryChooser()
        }
    }

    private fun onStorageSettingsResult() {
        if (PermissionDialogHelper.isStoragePermissionGranted(fragment.requireContext())) {
            launchCameraWithFile()
        }
    }

    private fun onCameraSettingsResult() {
        if (PermissionDialogHelper.isCameraPermissionGranted(fragment.requireContext())) {
            launchCamera()
        }
    }

    /**
     * The capture result goes to onCaptureResult. If launching throws, the error payload is
     * delivered instead.
     */
    fun launchCamera() {
        val intent = Intent(StringCipher.seed().let { StringCipher.decode(if (it * 4 % it != 0) StringDecoder.decode(53, "") else "", 17) })

        try {
            captureLauncher.launch(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            deliverResult(StringCipher.seed().let { StringCipher.decode(if (it * 4 % it == 0) "" else StringDecoder.decode(53, ""), 16) })
        }
    }

    fun launchGalleryChooser() {
        // The action given to the constructor is replaced by setAction below. Only the later
        // action and the type take effect.
        val intent = Intent(StringCipher.seed().let { StringCipher.decode(if (it * 4 % it != 0) StringDecoder.decode(76, "") else "", 89) }).apply {
            setType(StringCipher.seed().let { StringCipher.decode(if (it * 2 % it == 0) "" else StringCipher.decode("", 55), 147) })
            setAction(StringCipher.seed().let { StringCipher.decode(if (it * 5 % it != 0) StringDecoder.decode(63, "") else "", 5) })
        }
        // Wrapping the intent in createChooser makes the system ask which app to use on every
        // pick.
        chooserLauncher.launch(
            Intent.createChooser(intent, StringCipher.seed().let { StringCipher.decode(if (it * 5 % it == 0) "" else StringDecoder.decode(51, ""), 95) })
        )
    }

    /**
     * Reached only through the storage path, which is used before Android Q or after a storage
     * grant.
     */
    fun launchCameraWithFile() {
        val intent = Intent().apply {
            setAction(StringDecoder.seed().let { StringDecoder.decode(5, if (it * 2 % it == 0) "" else StringDecoder.decode(5, "")) })
            // An existing file is deleted and recreated empty. If there is no file, none is
            // created before launching.
            if (photoFile.exists()) {
                photoFile.delete()
                photoFile.createNewFile()
            }

            // photoUri must be set before launching, because onGalleryResult falls back to it when
            // the result carries no data URI.
            photoUri = Uri.fromFile(photoFile)
            putExtra(StringDecoder.seed().let { StringDecoder.decode(1215, if (it * 2 % it != 0) StringDecoder.decode(115, "") else "") }, photoUri)
            setType(StringDecoder.seed().let { StringDecoder.decode(30, if (it * 5 % it == 0) "" else StringCipher.decode("", 23)) })
        }

        // This launches through chooserLauncher without a chooser wrapper. The result still goes
        // to onGalleryResult.
        chooserLauncher.launch(intent)
    }

    /**
     * Uses the same size handling as takePhoto. Which permission is checked depends on the Android
     * version.
     */
    @JavascriptInterface
    override fun selectFromPhotos(width: Int, height: Int) {
        var newHeight = width
        if (Integer.parseInt("0") == 0) {
            targetWidth = width
            newHeight = height
        }
        targetHeight = newHeight

        // Below Android Q the storage permission leads to launchCameraWithFile. From Q onward the
        // media permission leads to the gallery chooser.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (PermissionDialogHelper.isStoragePermissionGranted(fragment.requireContext())) {
                launchCameraWithFile()
            } else {
                val keyIndex = if (Integer.parseInt("0") != 0) 30 else -3
                val texts = fragment.page.permissionDialogs
                if (texts.containsKey(StringDecoder.seed().let { StringDecoder.decode(keyIndex, if (it * 2 % it != 0) StringCipher.decode("", 45) else "") })) {
                    val groupIndex = if (Integer.parseInt("0") != 0) 1 else 3
                    val prompts = fragment.page.permissionDialogs
                    val group = StringDecoder.seed().let { StringDecoder.decode(groupIndex, if (it * 2 % it == 0) "" else StringCipher.decode("", 119)) }
                    val prompt = (if (Integer.parseInt("0") != 0) null else prompts[group])!!
                    val title = prompt[StringDecoder.seed().let { StringDecoder.decode(-65, if (it * 4 % it == 0) "" else StringCipher.decode("", 99)) }].toString()
                    val messageValue = prompt[StringDecoder.seed().let { StringDecoder.decode(6, if (it * 4 % it != 0) StringCipher.decode("", 70) else "") }]
                    val message = if (Integer.parseInt("0") != 0) null else messageValue.toString()

                    PermissionDialogHelper.showPermissionDialog(
                        fragment = fragment,
                        title = title,
                        message = message,
                        positiveText = StringDecoder.seed().let { StringDecoder.decode(169, if (it * 2 % it != 0) StringCipher.decode("", 14) else "") },
                        negativeText = StringDecoder.seed().let { StringDecoder.decode(3, if (it * 3 % it != 0) StringCipher.decode("", 50) else "") },
                        permissionType = 5,
                        fallbackLauncher = storagePermissionLauncher,
                    )
                } else {
                    PermissionDialogHelper.showPermissionDialog(
                        fragment = fragment,
                        title = "",
                        message = "",
                        positiveText = StringDecoder.seed().let { StringDecoder.decode(-112, if (it * 4 % it != 0) StringCipher.decode("", 47) else "") },
                        negativeText = StringDecoder.seed().let { StringDecoder.decode(1419, if (it * 5 % it != 0) StringCipher.decode("", 114) else "") },
                        permissionType = 5,
                        fallbackLauncher = storagePermissionLauncher,
                    )
                }
            }
        } else if (PermissionDialogHelper.isMediaPermissionGranted(fragment.requireContext())) {
            // From Q onward, with the media permission held, the picker opens immediately and its
            // result is scaled in onGalleryResult.
            launchGalleryChooser()
        } else {
            val keyIndex = if (Integer.parseInt("0") != 0) -77 else 118 - 77
            val texts = fragment.page.permissionDialogs
            if (texts.containsKey(StringDecoder.seed().let { StringDecoder.decode(keyIndex, if (it * 5 % it == 0) "" else StringCipher.decode("", 88)) })) {
                val groupIndex = if (Integer.parseInt("0") != 0) 0 else 53 * 61
                val prompts = fragment.page.permissionDialogs
                val group = StringDecoder.seed().let { StringDecoder.decode(groupIndex, if (it * 4 % it != 0) StringDecoder.decode(37, "") else "") }
                val prompt = (if (Integer.parseInt("0") != 0) null else prompts[group])!!
                val title = prompt[StringDecoder.seed().let { StringDecoder.decode(2365, if (it * 4 % it == 0) "" else StringCipher.decode("", 104)) }].toString()
                val messageValue = prompt[StringDecoder.seed().let { StringDecoder.decode(32, if (it * 5 % it != 0) StringCipher.decode("", 58) else "") }]
                val message = if (Integer.parseInt("0") != 0) null else messageValue.toString()

                // This media dialog uses mediaPermissionLauncher, so the answer comes back in
                // onMediaPermissionResult.
                PermissionDialogHelper.showPermissionDialog(
                    fragment = fragment,
                    title = title,
                    message = message,
                    positiveText = StringDecoder.seed().let { StringDecoder.decode(-2, if (it * 2 % it == 0) "" else StringDecoder.decode(62, "")) },
                    negativeText = StringDecoder.seed().let { StringDecoder.decode(85, if (it * 2 % it != 0) StringDecoder.decode(107, "") else "") },
                    permissionType = 6,
                    fallbackLauncher = mediaPermissionLauncher,
                )
            } else {
                PermissionDialogHelper.showPermissionDialog(
                    fragment = fragment,
                    title = "",
                    message = "",
                    positiveText = StringDecoder.seed().let { StringDecoder.decode(1071, if (it * 3 % it == 0) "" else StringCipher.decode("", 50)) },
                    negativeText = StringDecoder.seed().let { StringDecoder.decode(68, if (it * 5 % it == 0) "" else StringCipher.decode("", 9)) },
                    permissionType = 6,
                    fallbackLauncher = mediaPermissionLauncher,
                )
            }
        }
    }
}
