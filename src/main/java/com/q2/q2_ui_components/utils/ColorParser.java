package com.q2.q2_ui_components.utils;

import android.graphics.Color;

public final class ColorParser {
    private ColorParser() {
    }

    /**
     * Parses a theme colour string (#RRGGBB or #AARRGGBB, or a colour name Color knows).
     */
    public static int getColorFromColorString(String color) {
        return Color.parseColor(color.trim());
    }
}
