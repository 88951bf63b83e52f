package com.q2.q2_mrdc_camera.widgets

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.camera.view.PreviewView
import com.q2.q2_mrdc_camera.R

/**
 * Wrapper layout class around the default [PreviewView] class. This view allows the caller to temporarily
 * disable the tap-to-focus interaction.
 * When disabled, a touch does not notify [onViewTouched] and shows no focus animation.
 * @param defStyleAttr Default style of the view, or zero if not applicable
 */
class TapToFocusPreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /* Disables the tap-to-focus interaction with the preview image */
    var isTouchDisabled: Boolean = false

    /**
     * Receives coordinates in this view's own pixel space, only on ACTION_UP and only while touch
     * is enabled.
     */
    var onViewTouched: ((x: Float, y: Float) -> Unit)? = null

    val cameraPreviewView: PreviewView
    val focusDrawable: FocusRectView

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.tap_to_focus_previewview, this, true)

        // Child indexes follow the inflated layout: 0 must be the PreviewView and 1 the
        // FocusRectView, or these casts throw.
        cameraPreviewView = getChildAt(0) as PreviewView
        focusDrawable = getChildAt(1) as FocusRectView
    }

    private fun startFocusAnimation(event: MotionEvent) {
        val focusPoint = Point(event.x.toInt(), event.y.toInt())
        focusDrawable.showFocusView(focusPoint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every event is consumed, including ACTION_DOWN, so that the rest of the gesture and its
        // ACTION_UP reach this view.
        super.onTouchEvent(event)

        if (event.action == MotionEvent.ACTION_UP) {
            if (isTouchDisabled)
                // Still consumed while disabled, so the tap does not fall through to views
                // underneath.
                return true

            onViewTouched?.invoke(event.x, event.y)
            startFocusAnimation(event)
        }

        return true
    }
}
