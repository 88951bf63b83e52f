package com.q2.app.core.events

import org.greenrobot.eventbus.EventBus

/**
 * The app's event buses; the default one is EventBus.getDefault().
 */
class ObserverBus private constructor() {
    companion object {
        private val instance = ObserverBus()

        @JvmStatic
        fun getInstance(): ObserverBus = instance
    }

    fun postToDefault(event: Any) {
        EventBus.getDefault().post(event)
    }

    /** The event also stays as the default bus's sticky event of its class. */
    fun postStickyToDefault(event: Any) {
        EventBus.getDefault().postSticky(event)
    }
}
