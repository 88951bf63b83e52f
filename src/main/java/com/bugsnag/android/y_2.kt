/*
 * Wraps a w_2 delegate picked once at construction (x2_2 when z_2.b returns null, else x_2) and
 * swallows any exception it throws, falling back to true from b and "unknown" from c.
 */
package com.bugsnag.android

import android.content.Context

class y_2(
    context: Context,
    callback: (Boolean, String) -> Unit
) : w_2 {

    private val manager = z_2.b(context)
    private val delegate: w_2 = if (manager == null) {
        x2_2
    } else {
        x_2(manager, callback)
    }

    override fun a() {
        runCatching { delegate.a() }
    }

    override fun b(): Boolean {
        return runCatching { delegate.b() }.getOrDefault(true)
    }

    override fun c(): String {
        return runCatching { delegate.c() }.getOrDefault("unknown")
    }
}
