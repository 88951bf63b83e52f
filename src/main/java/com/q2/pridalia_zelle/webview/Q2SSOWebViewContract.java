/*
 * Pairs a contact-picking view with its presenter, which reads a picked contact's name and phone
 * or e-mail entries and returns the chosen one as JSON to the view.
 */
package com.q2.pridalia_zelle.webview;

import android.content.ContentResolver;
import android.net.Uri;

import org.json.JSONObject;

import java.util.ArrayList;

public interface Q2SSOWebViewContract {

    interface View {
        void onSelectingContactDetails(JSONObject jsonObjectContactDetails);
    }

    interface Presenter {
        String getSelectedContactDisplayName(Uri contactUri, ContentResolver contentResolver);

        ArrayList<String> getContactInformation(Uri contactUri, ContentResolver contentResolver);

        void createContactObject(String contactName, String contactInformation);
    }
}
