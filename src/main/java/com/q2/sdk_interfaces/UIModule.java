/*
 * A module that an activity starts with JSON parameters and later stops.
 */
package com.q2.sdk_interfaces;

import android.app.Activity;

import org.json.JSONObject;

public interface UIModule {
    void start(Activity activity, JSONObject params, int activityRequestCode);

    void stop();
}
