/*
 * Styles a button from theme colour strings. It gathers one rounded shape per state in a
 * StateListDrawable and sets a text colour, all parsed by ColorParser.
 */
package com.q2.q2_ui_components.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

public final class ButtonTheme {
    private ButtonTheme() {
    }

    /**
     * Gives the button a rounded background in the theme's colours (pressed: highlight, disabled:
     * disabled colour) and its text colour.
     */
    public static void themeButton(Context context, Button button, String color, String textColor,
                                   String highlightColor, String disabledColor) {
        // This is 4 dp in pixels: at density 2.0 the corners get an 8 px radius.
        float radius = 4 * context.getResources().getDisplayMetrics().density;
        StateListDrawable background = new StateListDrawable();
        // The first matching state set wins, so disabled comes before pressed, and the empty set,
        // which matches any state, comes last.
        background.addState(new int[]{-android.R.attr.state_enabled}, shape(disabledColor, radius));
        background.addState(new int[]{android.R.attr.state_pressed}, shape(highlightColor, radius));
        background.addState(new int[]{}, shape(color, radius));
        button.setBackground(background);
        // Clearing the tint keeps a theme tint from recolouring the state drawable.
        button.setBackgroundTintList(null);
        button.setTextColor(ColorStateList.valueOf(ColorParser.getColorFromColorString(textColor)));
    }

    private static GradientDrawable shape(String color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(ColorParser.getColorFromColorString(color));
        return drawable;
    }
}
