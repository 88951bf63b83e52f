/*
 * Called on the UI thread when the page requests device contacts.
 */
package com.q2.pridalia_zelle.listeners;

public interface ImportContactCallbackListener {
    void importContactsFromDevice();
}
