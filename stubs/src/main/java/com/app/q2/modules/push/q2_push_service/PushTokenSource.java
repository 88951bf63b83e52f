// Stand-in for the push messaging service's registration token: it makes one random token per
// install and keeps it in its own preferences. No message is ever delivered.
package com.app.q2.modules.push.q2_push_service;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class PushTokenSource {
    private static final String PREFERENCES = "push_token_source";
    private static final String KEY_TOKEN = "token";

    private PushTokenSource() {
    }

    public static synchronized String getToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token = preferences.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}
