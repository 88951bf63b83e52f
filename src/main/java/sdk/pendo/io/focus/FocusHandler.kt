/*
 * Keeps one PendoBackCapture view for each root ViewGroup, keyed by the root's hash code and held
 * weakly, and attaches it to the current root. attachFocusListener swaps the global focus listener
 * whenever the ViewTreeObserver changes. It then gets or creates the capture for the root, and
 * either attaches key listeners to the focused view or gives the capture focus itself. All view
 * changes run as coroutines on the given dispatcher, which defaults to the main dispatcher's
 * immediate variant.
 */
package sdk.pendo.io.focus

import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.ViewTreeObserver.OnGlobalFocusChangeListener

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import sdk.pendo.io.logging.PendoLogger
import sdk.pendo.io.listeners.FocusCaptureHolder
import sdk.pendo.io.input.FocusKeyListeners
import sdk.pendo.io.views.custom.PendoBackCapture

class FocusHandler(private val dispatcher: CoroutineDispatcher = Dispatchers.Main.immediate) {

    private var observer: ViewTreeObserver? = null
    private var focusListener: OnGlobalFocusChangeListener? = null
    private var viewRootRef: WeakReference<ViewGroup>? = null
    /**
     * Values are weak, so an entry can return null after collection, and a new capture is then
     * created and stored.
     */
    private val captureCache = HashMap<Int, WeakReference<PendoBackCapture>>()
    /**
     * Starts at -1 before any attach. It becomes 0 if the root reference was already cleared.
     */
    private var currentViewHash = -1

    private fun getOrCreateBackCapture(): PendoBackCapture? {
        val group = viewRootRef?.get() ?: return null

        val existingCapture = captureCache[currentViewHash]?.get()
        if (existingCapture != null) {
            // A cached capture that was detached from the view tree is added back to the current
            // root.
            if (existingCapture.parent == null) {
                addCaptureToViewGroup(group, existingCapture)
            }
            return existingCapture
        }

        val context = group.context
        val pendoBackCapture = PendoBackCapture(context)
        captureCache[currentViewHash] = WeakReference(pendoBackCapture)
        addCaptureToViewGroup(group, pendoBackCapture)
        return pendoBackCapture
    }

    @Synchronized
    private fun addCaptureToViewGroup(group: ViewGroup, capture: PendoBackCapture) {
        GlobalScope.launch(dispatcher) {
            try {
                if (capture.parent == group) return@launch
                (capture.parent as? ViewGroup)?.removeView(capture)
                group.addView(capture)
            } catch (e: Exception) {
                PendoLogger.w(e, "Error adding pendoBackCapture")
            }
        }
    }

    fun attachFocusListener(viewTree: ViewTreeObserver, currentViewRef: WeakReference<ViewGroup>) {
        GlobalScope.launch(dispatcher) {
            try {
                // Listeners are rewired only for a new observer. For the same observer, only the
                // capture is fetched again.
                val pendoCapture = if (observer != viewTree) {
                    observer?.removeOnGlobalFocusChangeListener(focusListener)
                    observer = viewTree

                    currentViewHash = currentViewRef.get()?.hashCode() ?: 0
                    viewRootRef = currentViewRef
                    val capture = getOrCreateBackCapture()
                    // If the root is already gone, no focus listener is registered, but the
                    // observer and hash are still updated.
                    if (capture != null) {
                        focusListener = FocusCaptureHolder(capture)
                        viewTree.addOnGlobalFocusChangeListener(focusListener)
                    }
                    capture
                } else {
                    getOrCreateBackCapture()
                }
                pendoCapture?.let { addKeyListener(it) }
            } catch (e: Exception) {
                PendoLogger.w(e, "Error adding Focus Listener")
            }
        }
    }

    private fun addKeyListener(capture: PendoBackCapture) {
        GlobalScope.launch(dispatcher) {
            // When nothing under the root holds focus, the capture requests focus itself.
            viewRootRef?.get()?.findFocus()?.let {
                FocusKeyListeners.attach(it, capture)
            } ?: capture.requestFocus()
        }
    }
}
