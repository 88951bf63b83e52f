/*
 * Binds the compliance_notification layout. inflate builds the view tree without attaching it,
 * optionally adds it to the given parent, and then calls bind. bind looks up the logo image and
 * text children by ID and packages them with the root. The root must be a LinearLayout, and it
 * fills both rootView and complianceLayout.
 */
package com.q2.q2_ui_components.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.q2.q2_ui_components.R;

import androidx.viewbinding.ViewBindings;

public final class ComplianceNotificationBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final LinearLayout complianceLayout;
    @NonNull
    public final ImageView complianceLogo;
    @NonNull
    public final TextView complianceTextview;

    private ComplianceNotificationBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout complianceLayout, @NonNull ImageView complianceLogo, @NonNull TextView complianceTextview) {
        this.rootView = rootView;
        this.complianceLayout = complianceLayout;
        this.complianceLogo = complianceLogo;
        this.complianceTextview = complianceTextview;
    }

    @NonNull
    public static ComplianceNotificationBinding bind(@NonNull View view) {
        // The cast throws ClassCastException if the view passed in is not a LinearLayout.
        LinearLayout linearLayout = (LinearLayout) view;
        // id is reassigned before each lookup so that the exception below names the child that was
        // not found.
        int id = R.id.compliance_logo;
        ImageView imageView = ViewBindings.findChildViewById(view, id);
        if (imageView != null) {
            id = R.id.compliance_textview;
            TextView textView = ViewBindings.findChildViewById(view, id);
            if (textView != null) {
                return new ComplianceNotificationBinding(linearLayout, linearLayout, imageView, textView);
            }
        }
        // Example: if compliance_logo is found but compliance_textview is not, id holds
        // R.id.compliance_textview here, so the message ends with that resource's name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static ComplianceNotificationBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public View getRoot_2() {
        return getRoot();
    }

    @NonNull
    public static ComplianceNotificationBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Inflates without attaching and then adds the view by hand. When attachToParent is true,
        // viewGroup must be non-null, or addView throws a NullPointerException.
        View root = layoutInflater.inflate(R.layout.compliance_notification, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }
}
