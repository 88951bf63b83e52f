/*
 * Returns the current theme's colours, falling back to the bundled default theme JSON asset while
 * ThemeRepository has none. readDefaultTheme reads the whole asset as UTF-8 into a JSONObject.
 */
package com.q2.q2_ui_components.theme;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.q2.app.core.ui.theme.ThemeRepository;

/**
 * The colours of the app's theme: the one ThemeRepository holds, or the default theme asset while
 * none has been loaded.
 */
public final class Theme {
    private Theme() {
    }

    public static AppColors getThemeColors(Context context) {
        JSONObject theme = ThemeRepository.getCurrentTheme();
        // The fallback asset is read again on each such call; nothing is cached.
        if (theme == null) {
            theme = readDefaultTheme(context);
        }
        JSONObject colors = theme.optJSONObject("colors");
        return new AppColors(colors != null ? colors : new JSONObject());
    }

    private static JSONObject readDefaultTheme(Context context) {
        try (InputStream in = context.getAssets().open("conf/default-theme.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, and each pass copies only the n bytes it filled.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            // A missing or malformed asset becomes an unchecked exception rather than a null
            // theme.
            throw new IllegalStateException("conf/default-theme.json cannot be read", e);
        }
    }
}
