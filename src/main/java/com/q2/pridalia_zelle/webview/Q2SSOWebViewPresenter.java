/*
 * Turns a picked contact URI into data for the page. It reads a display name, then the numbers and
 * addresses queried by contact id, and finally builds a JSON object passed to the view. Each
 * lookup is its own ContentResolver query, and try-with-resources closes each cursor.
 */
package com.q2.pridalia_zelle.webview;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the picked contact from the contacts provider and hands the chosen entry to the view as
 * {"name": ..., "contact": ...}.
 */
public class Q2SSOWebViewPresenter implements Q2SSOWebViewContract.Presenter {
    private final Q2SSOWebViewContract.View view;

    public Q2SSOWebViewPresenter(Q2SSOWebViewContract.View view) {
        this.view = view;
    }

    @Override
    public String getSelectedContactDisplayName(Uri contactUri, ContentResolver contentResolver) {
        String name = readFirst(contentResolver, contactUri, ContactsContract.Contacts.DISPLAY_NAME);
        // A contact with no readable name yields an empty string rather than null.
        return name == null ? "" : name;
    }

    /**
     * The contact's phone numbers, then its e-mail addresses.
     */
    @Override
    public ArrayList<String> getContactInformation(Uri contactUri, ContentResolver contentResolver) {
        ArrayList<String> information = new ArrayList<>();
        // The URI is queried again for _ID because phone and e-mail rows are keyed by contact id.
        String contactId = readFirst(contentResolver, contactUri, ContactsContract.Contacts._ID);
        if (contactId == null) {
            // With no row for the URI, the list stays empty.
            return information;
        }
        addValues(information, contentResolver, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER, contactId);
        // E-mail rows follow all phone rows, so two numbers and one address give [number1,
        // number2, address].
        addValues(information, contentResolver, ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.CommonDataKinds.Email.ADDRESS, contactId);
        return information;
    }

    @Override
    public void createContactObject(String contactName, String contactInformation) {
        JSONObject contact = new JSONObject();
        try {
            contact.put("name", contactName);
            contact.put("contact", contactInformation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        view.onSelectingContactDetails(contact);
    }

    private static String readFirst(ContentResolver contentResolver, Uri uri, String column) {
        try (Cursor cursor = contentResolver.query(uri, new String[]{column}, null, null, null)) {
            // Only the first row's first column is read; the result is null when the cursor is
            // null or empty.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return null;
    }

    private static void addValues(ArrayList<String> values, ContentResolver contentResolver, Uri uri,
                                  String idColumn, String valueColumn, String contactId) {
        // The id is bound as a selection argument rather than joined into the SQL text.
        try (Cursor cursor = contentResolver.query(uri, new String[]{valueColumn}, idColumn + " = ?",
                new String[]{contactId}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String value = cursor.getString(0);
                // Null and empty values are dropped, while repeated values are kept.
                if (value != null && !value.isEmpty()) {
                    values.add(value);
                }
            }
        }
    }
}
