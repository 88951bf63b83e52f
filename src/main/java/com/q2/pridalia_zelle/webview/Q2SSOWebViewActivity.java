/*
 * Hosts a WebView that shows either a URL or an inline HTML document passed in the launching
 * intent, and gives page script a bridge object through which it can ask to import a device
 * contact. A request goes through a permission check, a disclosure dialog, the system permission
 * prompt and the system contact picker, in that order. A denial is remembered in shared
 * preferences, and later requests then do nothing. Once a contact is picked, the presenter reads
 * its name and entries, the user chooses one entry when there are several, and the details reach
 * the page through onSelectingContactDetails.
 */
package com.q2.pridalia_zelle.webview;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.q2.pridalia_zelle.R;
import com.q2.pridalia_zelle.js_interfaces.ImportContactsJsInterface;
import com.q2.pridalia_zelle.listeners.ImportContactCallbackListener;
import com.q2.pridalia_zelle.web_view_clients.Q2SSOWebChromeClient;
import com.q2.pridalia_zelle.web_view_clients.Q2SSOWebViewClient;
import com.q2.q2_ui_components.theme.AppColors;
import com.q2.q2_ui_components.theme.Theme;
import com.q2.q2_ui_components.utils.ButtonTheme;
import com.q2.q2_ui_components.utils.ColorParser;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONObject;

public class Q2SSOWebViewActivity extends AppCompatActivity implements Q2SSOWebViewContract.View, ImportContactCallbackListener {
    /**
     * Request codes matched in onActivityResult and onRequestPermissionsResult; each comes back
     * through a different callback.
     */
    private static final int PICK_CONTACT = 12345;
    private static final int READ_CONTACTS_PERMISSIONS_REQUEST = 1;
    private static final String TAG = "Q2SSOWebViewActivity";
    /**
     * Intent extra key written by the static getIntent and read by initData; its value is either
     * an http(s) URL or an HTML document.
     */
    private static final String HTML_DATA = "com.q2.sso.overbrowser.html";

    private String htmlData;
    private WebView webView;
    /**
     * Created when the field is initialised, before onCreate runs, with this activity as its view.
     */
    private Q2SSOWebViewContract.Presenter presenter = new Q2SSOWebViewPresenter(this);

    // Saving to user's shared preferences so they don't have to be asked again.
    private static final String PREFS_NAME = "com.q2.pridalia_zelle.webview.q2ssowebviewactivity";
    /**
     * Once set to true, getPermissionToReadUserContacts stops showing the disclosure dialog;
     * nothing in this activity sets it back to false.
     */
    private static final String USER_DENIED_CONTACTS = "com.q2.pridalia_zelle.webview.userdeniedcontacts";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fiser_zelle_webview);
        // initData runs before initViews because initViews reads htmlData to choose between a URL
        // load and an inline HTML load.
        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A static two-argument method, separate from the inherited no-argument getIntent() that
     * initData calls to read the extra.
     */
    public static Intent getIntent(Context context, String htmlData) {
        Intent intent = new Intent(context, Q2SSOWebViewActivity.class);
        intent.putExtra(HTML_DATA, htmlData);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // Back always finishes with RESULT_OK and an empty intent; it does not step back through
        // the page history.
        if (webView != null) {
            webView.removeAllViews();
        }
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            // WebView.resumeTimers and pauseTimers act on every WebView in the process, not only
            // this one.
            webView.resumeTimers();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.pauseTimers();
        }
    }

    private void initViews() {
        webView = findViewById(R.id.webview);

        WebSettings webViewSettings = webView.getSettings();
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebViewClient(new Q2SSOWebViewClient(this));
        webView.setWebChromeClient(new Q2SSOWebChromeClient(this));

        // Setting up the JS interface for the webview so the JS will perform
        // the native actions requested.
        ImportContactsJsInterface jsInterface = new ImportContactsJsInterface(Q2SSOWebViewActivity.this);
        jsInterface.setImportContactCallbackListener(this);
        // Page script reaches the bridge as the global object FTKAndroidInterface, so renaming
        // this string breaks any page that calls it.
        webView.addJavascriptInterface(jsInterface, "FTKAndroidInterface");

        if (htmlData.matches("^(http|https)://.*$")) {
            webView.loadUrl(htmlData);
        } else {
            // With a null base URL, the inline document has no origin for resolving relative
            // links, so it should carry absolute references.
            webView.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
        }
    }

    private void initData() {
        try {
            htmlData = getIntent().getStringExtra(HTML_DATA);

            // A missing or empty extra leaves htmlData null or empty, and the rename is skipped.
            if (htmlData == null || htmlData.isEmpty()) {
                return;
            }

            // Rename the 'webview' JavaScript object to 'webview_android' unless already done
            if (htmlData.contains("webview_android")) {
                // If webview_android appears anywhere, nothing is replaced, even other bare
                // webview occurrences elsewhere in the document.
                return;
            } else if (htmlData.contains("webview")) {
                // Every occurrence is replaced, including ones inside longer words or plain text:
                // window.webview.post becomes window.webview_android.post.
                htmlData = htmlData.replace("webview", "webview_android");
            }
        } catch (Exception ex) {
            // An exception leaves htmlData holding whatever it had when the exception was thrown.
            ex.printStackTrace();
        }
    }

    private boolean hasUserDeniedContacts() {
        // Uses the application context, so the same private preferences file is read whichever
        // activity instance asks.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(USER_DENIED_CONTACTS, false);
    }

    private void setUserDeniedContacts() {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(USER_DENIED_CONTACTS, true);
        // apply writes to disk in the background, but hasUserDeniedContacts sees the new value
        // right away.
        editor.apply();
    }

    private void showDeviceContacts() {
        Intent contactIntent = new Intent(Intent.ACTION_PICK);
        contactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        startActivityForResult(contactIntent, PICK_CONTACT);
    }

    public void getPermissionToReadUserContacts() {
        // There are three outcomes: with the permission granted the picker opens; without it and
        // with no stored denial the disclosure dialog is shown; otherwise nothing happens and the
        // page gets no reply.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            showDeviceContacts();
        } else if (!hasUserDeniedContacts()) {
            // The phone has not granted us the permission to access contacts.
            // Show the dialog asking for permission.
            DialogFragment contactsPermissionsDialog = new ContactsPermissionsDisclosureDialogFragment();
            // The dialog's buttons either store the denial or ask for the system permission.
            contactsPermissionsDialog.show(getSupportFragmentManager(), "Zelle");
        }
    }

    public static class ContactsPermissionsDisclosureDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogRoundedCornersBackground);
            LayoutInflater inflater = requireActivity().getLayoutInflater();

            View view = inflater.inflate(R.layout.dialog_request_contacts_disclosure, null);

            Button negativeButton = view.findViewById(R.id.zelle_permissions_negative_button);
            Button positiveButton = view.findViewById(R.id.zelle_permissions_positive_button);

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Q2SSOWebViewActivity) getActivity()).setUserDeniedContacts();
                    dismiss();
                }
            });

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    // The permission is requested on the activity, so the answer arrives in the
                    // activity's onRequestPermissionsResult, not in the fragment.
                    Objects.requireNonNull(getActivity()).requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, READ_CONTACTS_PERMISSIONS_REQUEST);
                    dismiss();
                }
            });

            AppColors appColors = Theme.getThemeColors(getContext());

            negativeButton.setTextColor(ColorParser.getColorFromColorString(appColors.negativeButtonTextColor));
            // The negative button passes its normal colour as the disabled colour as well; the
            // positive button has a separate disabled colour.
            ButtonTheme.themeButton(
                    getContext(),
                    negativeButton,
                    appColors.negativeButtonColor,
                    appColors.negativeButtonTextColor,
                    appColors.negativeButtonHighlightColor,
                    appColors.negativeButtonColor);

            positiveButton.setTextColor(ColorParser.getColorFromColorString(appColors.submitButtonTextColor));
            ButtonTheme.themeButton(
                    getContext(),
                    positiveButton,
                    appColors.submitButtonColor,
                    appColors.submitButtonTextColor,
                    appColors.submitButtonHighlightColor,
                    appColors.submitButtonDisabledColor);

            builder.setView(view);
            return builder.create();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == READ_CONTACTS_PERMISSIONS_REQUEST) {
            // An interrupted request can return an empty grantResults array; the length check
            // counts that as a denial, which is then stored.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showDeviceContacts();
            } else {
                setUserDeniedContacts();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Other request codes get no handling beyond the super call.
            case (PICK_CONTACT):
                if (resultCode == Activity.RESULT_OK) {
                    // The name and the list of entries are both read from the same picked contact
                    // URI.
                    String contactName = presenter.getSelectedContactDisplayName(data.getData(), getContentResolver());
                    final ArrayList<String> contactInformation =  presenter.getContactInformation(data.getData(), getContentResolver());

                    // When the contact has several entries the user picks one. Dismissing the list
                    // without a choice, or a contact with no entries, sends nothing to the page.
                    if (contactInformation.size()>1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Choose one :");
                        // Example: a contact with two entries shows a two-item list, and tapping
                        // the second item passes index 1 as which.
                        CharSequence[] seq = contactInformation.toArray(new CharSequence[0]);
                        builder.setItems(seq, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                presenter.createContactObject(contactName, contactInformation.get(which));
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } else if (!contactInformation.isEmpty()) {
                        presenter.createContactObject(contactName, contactInformation.get(0));
                    }
                }
                break;
        }
    }

    @Override
    public void onSelectingContactDetails(JSONObject jsonObjectContactDetails) {
        // Example: details {"n":"A"} become handleSelectedContact("{\"n\":\"A\"}"), so the page
        // receives a JSON string that it must parse, not an object.
        String javascript = "handleSelectedContact(" + JSONObject.quote(String.valueOf(jsonObjectContactDetails)) + ")";
        webView.evaluateJavascript(javascript, null);
    }

    @Override
    public void importContactsFromDevice() {
        // Listener callback that starts the permission and picker flow described in
        // getPermissionToReadUserContacts.
        getPermissionToReadUserContacts();
    }
}
