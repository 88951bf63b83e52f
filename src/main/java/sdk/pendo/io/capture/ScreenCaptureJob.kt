/*
 * Runs one screen capture. A coroutine launched on the main dispatcher switches to the IO
 * dispatcher, serializes the given root views to JSON and hands this object to the publisher as
 * its bitmap callback. When the bitmap arrives, it is saved together with that JSON and the
 * listener is told. capturedData is assigned before publish is called, so a callback triggered by
 * that call sees it.
 */
package sdk.pendo.io.capture

import android.app.Activity
import android.graphics.Bitmap
import android.view.View

import java.util.HashSet

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray

import sdk.pendo.io.focus.ScreenCaptureController
import sdk.pendo.io.utilities.ViewHierarchySerializer
import sdk.pendo.io.utilities.CaptureResultPublisher
import sdk.pendo.io.callbacks.BitmapCaptureCallback
import sdk.pendo.io.logging.PendoLogger
import sdk.pendo.io.screenshot.ScreenshotSaver

class ScreenCaptureJob(private var listener: CaptureCompleteListener) :
    CoroutineScope,
    BitmapCaptureCallback {

    /**
     * A SupervisorJob keeps one failed capture coroutine from cancelling the scope, so later
     * executeTask calls can still launch.
     */
    private val coroutineJob: Job = SupervisorJob()

    // Uncaught failures are logged from a new coroutine in this scope
    private val exceptionHandler = CoroutineExceptionHandler { _, e ->
        launch {
            PendoLogger.e(e)
        }
    }
    /**
     * Stays null until a background run has serialized the views, and saveBitmap passes it on as
     * it is.
     */
    private var capturedData: JSONArray? = null

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + coroutineJob + exceptionHandler

    /**
     * Each call starts its own run, and all runs share capturedData. The returned Job lets the
     * caller cancel or join it.
     */
    fun executeTask(activity: Activity, rootViews: HashSet<View>): Job {
        return launch {
            doInBackground(activity, rootViews)
        }
    }

    private suspend fun doInBackground(activity: Activity, rootViews: HashSet<View>) {
        withContext(Dispatchers.IO) {
            try {
                ScreenCaptureController.prepare()
                // A null result from the serializer becomes an empty array, so the saver never
                // gets null from this path.
                capturedData = ViewHierarchySerializer.serialize(rootViews, true) ?: JSONArray()
                CaptureResultPublisher.publish(activity, this@ScreenCaptureJob)
            } catch (e: Exception) {
                // Failures are caught and logged here, so they never reach exceptionHandler and
                // the listener is not notified for that run.
                PendoLogger.e(e, "Screen capture background operation")
            }
        }
    }

    private fun saveBitmap(bitmap: Bitmap) {
        ScreenshotSaver.save(capturedData, bitmap)
    }

    private fun notifyListener() {
        listener.onCaptureComplete()
    }

    override fun onBitmapReady(bitmap: Bitmap) {
        saveBitmap(bitmap)
        notifyListener()
    }

    interface CaptureCompleteListener {
        fun onCaptureComplete()
    }
}
