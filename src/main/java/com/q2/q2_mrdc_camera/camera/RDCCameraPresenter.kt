/*
 * Drives a check-capture camera screen: it reacts to view events, turns a captured camera frame
 * into an image file, and decides after each confirm or reject whether the required check sides
 * are complete. Frame bytes go from onCheckImageCaptured to a background file write and then to
 * the view's confirm screen. The user's answer comes back through onCheckConfirmationResult, which
 * keeps the file as a confirmed side or deletes it. Cancel, capture failure, a caught exception
 * and a met requirement all hand the stored front and back files to view.finishCheckCapture.
 * Coroutines run in the injected context, and file work is moved to Dispatchers.IO.
 */
package com.q2.q2_mrdc_camera.camera

import android.graphics.Rect
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import com.q2.module_interfaces.models.ErrorInfo
import com.q2.q2_mrdc_camera.R
import com.q2.q2_mrdc_camera.models.CapturedCheckImage
import com.q2.q2_mrdc_camera.storage.ConfirmedCheckImages
import java.io.File
import java.nio.Buffer
import java.nio.ByteBuffer
import kotlin.coroutines.CoroutineContext
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class RDCCameraPresenter(
    private val view: RDCCameraContract.View,
    private val confirmedCheckImages: ConfirmedCheckImages,
    _coroutineContext: CoroutineContext,
    private val defaultDispatcher: CoroutineDispatcher
) : RDCCameraContract.Presenter,
    CoroutineScope {
    /**
     * The scope for every launch below comes from the injected context, so cancelling that context
     * cancels pending file writes and deletes.
     */
    override val coroutineContext: CoroutineContext = _coroutineContext

    /**
     * Any unexpected throwable ends capture with a generic error, but still returns whichever
     * sides were already confirmed.
     */
    override fun onExceptionCaught(throwable: Throwable) {
        val errorInfo = ErrorInfo(
            view.getStringResource(R.string._t_mob_error_unexpected_error),
            view.getStringResource(R.string._t_mob_rdc_error_image_capture_generic)
        )
        view.logError(
            exceptionMessage = throwable.message,
            throwable = throwable,
            logTag = "RDCCameraPresenter::onExceptionCaught"
        )
        view.finishCheckCapture(
            confirmedFrontCheckImage = confirmedCheckImages.frontCheckImage,
            confirmedBackCheckImage = confirmedCheckImages.backCheckImage,
            exception = errorInfo
        )
    }

    /**
     * Only the back-capture requirement switches the view at start; any other value, including
     * null, leaves the default front capture in place.
     */
    override fun onViewCreate(requiredCheckCapture: String?) {
        if (requiredCheckCapture == "com.q2.module_interfaces.rdccamera.requiredcheckcapture.back_capture") {
            view.showCaptureBackImageView()
        }
    }

    override fun onHelpButtonClicked() {
        if (view.isTabletDevice) {
            view.showHelpScreenForTablet()
        } else {
            view.showHelpScreenForPhone()
        }
    }

    override fun onImageCaptureFailed(exception: ImageCaptureException) {
        // Error code 3: the camera was closed
        val errorInfo = if (exception.imageCaptureError == 3) {
            ErrorInfo(
                view.getStringResource(R.string._t_mob_error_unexpected_error),
                view.getStringResource(R.string._t_mob_rdc_error_camera_closed)
            )
        } else {
            ErrorInfo(
                view.getStringResource(R.string._t_mob_error_unexpected_error),
                view.getStringResource(R.string._t_mob_rdc_error_image_capture_generic)
            )
        }
        view.logError(
            exceptionMessage = exception.message,
            throwable = exception,
            captureErrorType = exception.imageCaptureError,
            logTag = "RDCCameraPresenter::onImageCaptureFailed"
        )
        view.finishCheckCapture(
            confirmedFrontCheckImage = confirmedCheckImages.frontCheckImage,
            confirmedBackCheckImage = confirmedCheckImages.backCheckImage,
            exception = errorInfo
        )
    }

    override fun onModuleCanceled() {
        view.finishCheckCapture(
            confirmedFrontCheckImage = confirmedCheckImages.frontCheckImage,
            confirmedBackCheckImage = confirmedCheckImages.backCheckImage
        )
    }

    override fun onModuleClosing() {
        confirmedCheckImages.resetCapturedImages()
    }

    /**
     * The pixel data is copied out before image.close(), because the buffer belongs to the
     * ImageProxy and must not be read after it is released.
     */
    override fun onCheckImageCaptured(image: ImageProxy) {
        val buffer = image.planes[0].buffer
        val bytes = buffer.toByteArray()
        image.close()
        // Check side: 0 = front, 1 = back
        val currentCheckSide = if (view.isCapturingFrontImage) {
            0
        } else {
            1
        }

        // Launch routine in background to write captured image to a file
        launch(defaultDispatcher) {
            // writeImageToFileAsync returns only after its IO work finishes, so this await resumes
            // immediately with the written file.
            val onWriteImageToFileAsyncResult = writeImageToFileAsync(bytes)
            val imageFile = onWriteImageToFileAsyncResult.await()
            view.showConfirmImageView(
                capturedCheckImage = CapturedCheckImage(
                    imageBytesFile = imageFile,
                    checkSide = currentCheckSide
                )
            )
        }
    }

    override fun onCheckConfirmationResult(
        image: CapturedCheckImage?,
        requiredCheckCapture: String?
    ) {
        if (image == null) {
            view.logError(
                exceptionMessage = "Missing captured check image result",
                logTag = "RDCCameraPresenter::onCheckConfirmationResult"
            )

            return
        }

        // Save confirmed image, otherwise delete the rejected one
        if (image.isUserConfirmed) {
            saveConfirmedImage(image)
        } else {
            // Deletion runs in its own coroutine so the flow below does not wait for the disk.
            launch { deleteFile(image.imageBytesFile) }
        }

        // Example with front_and_back_capture: after only the front is confirmed, the check fails
        // and the confirmed branch shows back capture. After the back is confirmed too, capture
        // finishes. A rejected image requests no new view.
        if (isCheckCaptureRequirementMet(requiredCheckCapture)) {
            view.finishCheckCapture(
                confirmedCheckImages.frontCheckImage,
                confirmedCheckImages.backCheckImage
            )
        } else if (image.isUserConfirmed) {
            // Show capture back image view
            view.showCaptureBackImageView()
        }
    }

    /**
     * Example: a 1000 x 2000 preview tapped at (500, 1900) gives tapX 0 and tapY 900. tapY is
     * clamped to 800, so the result is Rect(0, 800, 200, 1000).
     */
    override fun calculateFocusArea(
        tappedXCoordinate: Int,
        tappedYCoordinate: Int,
        screenPreviewWidth: Int,
        screenPreviewHeight: Int
    ): Rect {
        // Map tap coordinates (tappedXCoordinate, tappedYCoordinate) to a scale of -1000 to 1000,
        // using the preview dimensions screenPreviewWidth and screenPreviewHeight.
        val tapX = ((tappedXCoordinate.toFloat() / screenPreviewWidth) * 2000 - 1000).toInt()
        val tapY = ((tappedYCoordinate.toFloat() / screenPreviewHeight) * 2000 - 1000).toInt()

        // The focus area is a 200 x 200 square starting at the tap position,
        // clamped so that it stays within the -1000 to 1000 range.
        val focusLeft = min(max(tapX, -1000), 800)
        val focusTop = min(max(tapY, -1000), 800)

        return Rect(
            /* left = */ focusLeft,
            /* top = */ focusTop,
            /* right = */ focusLeft + 200,
            /* bottom = */ focusTop + 200
        )
    }

    override fun onActivityFinish() {
        ConfirmedCheckImages.frontCheckImage = null
        ConfirmedCheckImages.backCheckImage = null
    }

    /**
     * A null or unrecognised requirement string always returns false, so capture never finishes
     * through this check.
     */
    private fun isCheckCaptureRequirementMet(requiredCheckCapture: String?): Boolean =
        when (requiredCheckCapture) {
            "com.q2.module_interfaces.rdccamera.requiredcheckcapture.front_and_back_capture" ->
                confirmedCheckImages.frontCheckImage != null
                        && confirmedCheckImages.backCheckImage != null
            "com.q2.module_interfaces.rdccamera.requiredcheckcapture.back_capture" ->
                confirmedCheckImages.backCheckImage != null
            "com.q2.module_interfaces.rdccamera.requiredcheckcapture.front_capture" ->
                confirmedCheckImages.frontCheckImage != null
            else -> false
        }

    /**
     * Writes go through the ConfirmedCheckImages type itself rather than the injected instance. A
     * checkSide other than 0 or 1 is ignored.
     */
    private fun saveConfirmedImage(image: CapturedCheckImage) {
        when (image.checkSide) {
            0 -> {
                ConfirmedCheckImages.frontCheckImage = image.imageBytesFile
            }
            1 -> {
                ConfirmedCheckImages.backCheckImage = image.imageBytesFile
            }
        }
    }

    private fun ByteBuffer.toByteArray(): ByteArray {
        (this as Buffer).rewind()
        val data = ByteArray(remaining())
        get(data)

        return data
    }

    private suspend fun writeImageToFileAsync(bytes: ByteArray): Deferred<File> =
        coroutineScope {
            async(Dispatchers.IO) {
                val outputImageFile = view.createOutputImageFile()
                outputImageFile.writeBytes(bytes)

                outputImageFile
            }
        }

    private suspend fun deleteFile(file: File) =
        coroutineScope {
            // The enclosing coroutineScope waits for this delete before returning. The Boolean
            // result of delete is not used.
            launch(Dispatchers.IO) { file.delete() }
        }

    companion object {
        const val TAG = "RDCCameraPresenter"
    }
}
