package com.q2.app.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.q2.app.core.R;

/**
 * Hand-written view binding of layout activity_biometrics_settings.
 */
public final class ActivityBiometricsSettingsBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final LinearLayout biometricsSettingsLayout;
    @NonNull
    public final Toolbar settingsToolbar;
    @NonNull
    public final View toolbarDivider;
    @NonNull
    public final LinearLayout biometricsEnrollContent;
    @NonNull
    public final ImageView avatar;
    @NonNull
    public final TextView biometricsFeatureDescriptionTitle;
    @NonNull
    public final TextView biometricsFeatureDescriptionContent;
    @NonNull
    public final TextView biometricsEnableFeatureTitle;
    @NonNull
    public final TextView biometricsEnableFeatureContent;
    @NonNull
    public final SwitchCompat biometricsSwitch;

    private ActivityBiometricsSettingsBinding(@NonNull LinearLayout rootView, @NonNull Toolbar settingsToolbar,
                                              @NonNull View toolbarDivider, @NonNull LinearLayout biometricsEnrollContent,
                                              @NonNull ImageView avatar, @NonNull TextView biometricsFeatureDescriptionTitle,
                                              @NonNull TextView biometricsFeatureDescriptionContent,
                                              @NonNull TextView biometricsEnableFeatureTitle,
                                              @NonNull TextView biometricsEnableFeatureContent,
                                              @NonNull SwitchCompat biometricsSwitch) {
        this.rootView = rootView;
        this.biometricsSettingsLayout = rootView;
        this.settingsToolbar = settingsToolbar;
        this.toolbarDivider = toolbarDivider;
        this.biometricsEnrollContent = biometricsEnrollContent;
        this.avatar = avatar;
        this.biometricsFeatureDescriptionTitle = biometricsFeatureDescriptionTitle;
        this.biometricsFeatureDescriptionContent = biometricsFeatureDescriptionContent;
        this.biometricsEnableFeatureTitle = biometricsEnableFeatureTitle;
        this.biometricsEnableFeatureContent = biometricsEnableFeatureContent;
        this.biometricsSwitch = biometricsSwitch;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityBiometricsSettingsBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return bind(layoutInflater.inflate(R.layout.activity_biometrics_settings, null, false));
    }

    @NonNull
    public static ActivityBiometricsSettingsBinding bind(@NonNull View view) {
        int[] ids = {R.id.settings_toolbar, R.id.toolbar_divider, R.id.biometrics_enroll_content, R.id.avatar,
                R.id.biometrics_feature_description_title, R.id.biometrics_feature_description_content,
                R.id.biometrics_enable_feature_title, R.id.biometrics_enable_feature_content, R.id.biometrics_switch};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = view.findViewById(ids[i]);
            if (views[i] == null) {
                throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(ids[i])));
            }
        }
        return new ActivityBiometricsSettingsBinding((LinearLayout) view, (Toolbar) views[0], views[1],
                (LinearLayout) views[2], (ImageView) views[3], (TextView) views[4], (TextView) views[5],
                (TextView) views[6], (TextView) views[7], (SwitchCompat) views[8]);
    }
}
