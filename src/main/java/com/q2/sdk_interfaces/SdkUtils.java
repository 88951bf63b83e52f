package com.q2.sdk_interfaces;

import android.os.Parcelable;

/**
 * What the app offers its modules. It travels to their screens as a Parcelable extra.
 */
public interface SdkUtils extends Parcelable {
    void showLoadingView();

    void hideLoadingView();

    void getSSOContent(int vendorId, SSOContentResponseCallback callback);

    SDKPushUtils getSDKPushUtils();

    String getCurrentUserName();

    boolean isSacViaPushAllowed();
}
