package com.q2.app.core.managers

import android.content.Context

import com.bugsnag.android.Bugsnag
import com.bugsnag.android.Configuration
import com.bugsnag.android.Delivery
import com.bugsnag.android.DeliveryParams
import com.bugsnag.android.DeliveryStatus
import com.bugsnag.android.EventPayload
import com.bugsnag.android.Session

/**
 * Starts Bugsnag for its breadcrumbs. The app has no Bugsnag project to report to, so the key is a
 * blank placeholder, nothing is detected or tracked on its own, and delivery drops every payload
 * without any network traffic.
 */
object BugsnagManager {
    private const val NO_PROJECT_API_KEY = "00000000000000000000000000000000"

    @JvmStatic
    @Synchronized
    fun start(context: Context) {
        if (Bugsnag.isStarted()) return
        val config = Configuration(NO_PROJECT_API_KEY)
        config.autoDetectErrors = false
        config.autoTrackSessions = false
        config.delivery = object : Delivery {
            override fun deliver(payload: Session, deliveryParams: DeliveryParams) = DeliveryStatus.FAILURE

            override fun deliver(payload: EventPayload, deliveryParams: DeliveryParams) = DeliveryStatus.FAILURE
        }
        Bugsnag.start(context, config)
    }
}
