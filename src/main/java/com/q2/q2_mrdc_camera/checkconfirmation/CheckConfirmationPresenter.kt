package com.q2.q2_mrdc_camera.checkconfirmation

import com.q2.q2_mrdc_camera.models.CapturedCheckImage
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Bidirectional communication with the fragment responsible for rendering the check image from the camera preview.
 * This presenter implements [CoroutineScope] in order to launch coroutines in the given context.
 * @property view Object responsible for presenting results to the screen
 * @property capturedCheckImage View's dependency containing the file with the bytes of the user's image preview
 * @property coroutineContext Context on which coroutines will be executed
 * @property defaultDispatcher CoroutineDispatcher responsible for the parent-level coroutine. The default is
 * the Default dispatcher.
 * @property ioDispatcher CoroutineDispatcher responsible for coroutine child-level execution. The default is
 * the I/O dispatcher.
 */
class CheckConfirmationPresenter(
    private val view: CheckConfirmationContract.View,
    private val capturedCheckImage: CapturedCheckImage,
    override val coroutineContext: CoroutineContext,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
): CheckConfirmationContract.Presenter, CoroutineScope {

    /**
     * Retrieves the image bytes from the file stored locally on the device
     */
    private suspend fun readImageFileAsync(file: File) = coroutineScope {
        // coroutineScope returns only after this async finishes, so the Deferred it hands back is
        // already complete; the blocking file read still runs on ioDispatcher.
        async(ioDispatcher) {
            file.readBytes()
        }
    }

    /**
     * User confirms that the image preview is accurate. The presenter finishes the camera view
     * and sends the container object back as the result.
     */
    override fun onImageConfirmed() {
        // userConfirmed is the only field that differs between confirm and retake; both paths
        // return the same object to the caller.
        capturedCheckImage.userConfirmed = true
        view.finishViewWithResult(capturedCheckImage)
    }

    /**
     * User decides to go back into the camera preview to retake the photo. Most values in the container model
     * are left as-is, except the [capturedCheckImage.userConfirmed] value, which is set to false.
     */
    override fun onRetakeImage() {
        // The flag is reset explicitly because the same container may come back here already
        // marked as confirmed.
        capturedCheckImage.userConfirmed = false
        view.finishViewWithResult(capturedCheckImage)
    }

    /**
     * Loads the image file into memory, and sends the resulting byte array to the view layer for display
     */
    override fun onViewCreate() {
        // Launched in this presenter's coroutineContext, so cancelling that context also cancels a
        // pending read.
        launch(defaultDispatcher) {
            val readImageFile = readImageFileAsync(capturedCheckImage.imageBytesFile).await()

            view.loadPreviewImage(readImageFile)
        }
    }
}
