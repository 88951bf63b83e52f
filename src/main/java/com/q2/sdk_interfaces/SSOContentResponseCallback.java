/*
 * Receives fetched SSO content, error content, or a thrown failure.
 */
package com.q2.sdk_interfaces;

public interface SSOContentResponseCallback {
    void onReceivingSSOContent(String content);

    void onReceivingErrorContent(String content);

    void onFailure(Throwable exception);
}
