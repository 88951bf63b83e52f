/*
 * Holds the theme's colour values as strings, with one field per key of the JSON "colors" object,
 * copied once in the constructor. Values are not parsed or checked here; they keep the text found
 * in the JSON.
 */
package com.q2.q2_ui_components.theme;

import org.json.JSONObject;

/**
 * The theme's colour strings, read from its "colors" object under the same names.
 */
public class AppColors {
    /**
     * All fields are final and filled only in the constructor, so an instance is a fixed snapshot.
     * A later theme change needs a new AppColors, which Theme.getThemeColors builds on every call.
     */
    public final String mobBg;
    public final String mobNavBarBg;
    public final String mobNavBarDivider;
    public final String mobNavBarTitle;
    public final String mobAndroidNavBarControl;
    public final String mobColorText;
    public final String mobColorGray11;
    public final String mobAvatarBg;
    public final String mobAvatarIcon;
    public final String mobToggleActive;
    public final String uuxColorBase;
    public final String contentTextColor;
    public final String loginFooterColor;
    public final String primaryButtonColor;
    public final String checkboxOff;
    public final String submitButtonColor;
    public final String submitButtonTextColor;
    public final String submitButtonHighlightColor;
    public final String submitButtonDisabledColor;
    /**
     * The negative button set has three colours, with no disabled colour as the submit set has.
     */
    public final String negativeButtonColor;
    public final String negativeButtonTextColor;
    public final String negativeButtonHighlightColor;

    /**
     * colors must not be null; Theme passes an empty JSONObject when the theme has no "colors"
     * object. optString gives an empty string for a missing key and the text form of any other
     * value, so a number 0 becomes "0".
     */
    public AppColors(JSONObject colors) {
        mobBg = colors.optString("mobBg");
        mobNavBarBg = colors.optString("mobNavBarBg");
        mobNavBarDivider = colors.optString("mobNavBarDivider");
        mobNavBarTitle = colors.optString("mobNavBarTitle");
        mobAndroidNavBarControl = colors.optString("mobAndroidNavBarControl");
        mobColorText = colors.optString("mobColorText");
        mobColorGray11 = colors.optString("mobColorGray11");
        mobAvatarBg = colors.optString("mobAvatarBg");
        mobAvatarIcon = colors.optString("mobAvatarIcon");
        mobToggleActive = colors.optString("mobToggleActive");
        uuxColorBase = colors.optString("uuxColorBase");
        contentTextColor = colors.optString("contentTextColor");
        loginFooterColor = colors.optString("loginFooterColor");
        primaryButtonColor = colors.optString("primaryButtonColor");
        checkboxOff = colors.optString("checkboxOff");
        submitButtonColor = colors.optString("submitButtonColor");
        submitButtonTextColor = colors.optString("submitButtonTextColor");
        submitButtonHighlightColor = colors.optString("submitButtonHighlightColor");
        submitButtonDisabledColor = colors.optString("submitButtonDisabledColor");
        negativeButtonColor = colors.optString("negativeButtonColor");
        negativeButtonTextColor = colors.optString("negativeButtonTextColor");
        negativeButtonHighlightColor = colors.optString("negativeButtonHighlightColor");
    }
}
