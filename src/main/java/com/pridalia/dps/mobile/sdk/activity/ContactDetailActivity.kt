/*
 * Shows one contact's details. onCreate queries the content URI from the launching intent, reads
 * an ID from the first row, then uses ContactHelper to fetch the name, emails, phone numbers and
 * photo. The photo, or a circle bitmap drawn from the name's first character, is shown as a
 * rounded avatar. Emails followed by phone numbers fill a ContactDetailAdapter in the list. Both
 * back paths end in finishWithResult with RESULT_CANCELED.
 */
package com.pridalia.dps.mobile.sdk.activity

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.device.AvatarBitmaps
import app.device.ContactHelper
import app.device.StringCipher
import com.pridalia.dps.mobile.sdk.R
import helpers.ContactActionListener
import helpers.StringDecoder
import adapters.ContactDetailAdapter
import java.util.ArrayList

class ContactDetailActivity : AppCompatActivity() {

    lateinit var adapter: ContactDetailAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_detail)

        init()

        // With no data URI, only the layout and back button are set up and adapter stays
        // uninitialized, so reading it would throw UninitializedPropertyAccessException.
        if (intent.data != null) {
            val contentUri = intent.data!!
            // Column names are stored encoded and decoded at runtime
            val projectionSeed = StringCipher.seed()
            // Asks for a single column. query can return null, and the !! below then throws
            // NullPointerException.
            val cur: Cursor? = contentResolver.query(
                contentUri,
                arrayOf(StringCipher.decode(if (projectionSeed * 2 % projectionSeed != 0) StringCipher.decode("", 37) else "", 105)),
                null, null, null
            )
            // Only the first row is used. With an empty cursor nothing beyond the back button is
            // shown, and the cursor is still closed below.
            if (cur!!.moveToFirst()) {
                val columnSeed = StringCipher.seed()
                // This ID, not the URI, keys the email, phone and photo lookups; only the name is
                // looked up by URI.
                val contactId = cur.getString(cur.getColumnIndex(StringCipher.decode(if (columnSeed * 5 % columnSeed != 0) StringCipher.decode("", 76) else "", 1653)))
                val name = ContactHelper.getContactName(applicationContext, contentUri)
                val email = ContactHelper.getEmails(applicationContext, contactId, false)
                val phoneList = ContactHelper.getPhoneNumbers(applicationContext, contactId, false)
                val bitmap = ContactHelper.getContactPhoto(applicationContext, contactId)
                if (bitmap != null) {
                    findViewById<ImageView>(R.id.cv_contact_profile).setImageDrawable(
                        AvatarBitmaps.createRoundedDrawable(
                            resources,
                            bitmap
                        )
                    )
                } else {
                    // Fallback avatar of size 70f with the name's first character, or empty text
                    // when the name is null or empty; the !! requires a non-null bitmap.
                    val initialBitmap = AvatarBitmaps.createCircleBitmap(
                        70f,
                        name.orEmpty().take(1)
                    )
                    findViewById<ImageView>(R.id.cv_contact_profile).setImageDrawable(
                        AvatarBitmaps.createRoundedDrawable(resources, initialBitmap!!)
                    )
                }
                findViewById<TextView>(R.id.tv_contact_name).text = name
                // Emails go in first, then phones, so two emails and one phone give email rows 0
                // and 1 and the phone at row 2.
                val data: MutableList<String?> = mutableListOf<String?>()
                data.addAll(email)
                data.addAll(phoneList)
                // The cast works because mutableListOf builds a java.util.ArrayList; element
                // nullability is not checked at runtime.
                adapter = ContactDetailAdapter(this@ContactDetailActivity, data as ArrayList<String>, ContactActionListener(name, this@ContactDetailActivity))
                findViewById<ListView>(R.id.rcv_contact_details).adapter = adapter
            }

            // Reached whether or not a first row existed.
            cur.close()
        }

    }

    //====================================== Important Methods ===========================================//

    //Sets up the back button
    fun init() {
        // The view argument is ignored; onBackClicked only finishes with RESULT_CANCELED.
        findViewById<TextView>(R.id.back_press).setOnClickListener {
            onBackClicked(this, it)
        }
    }

    //On back press button clicked
    fun onBackClicked(context: ContactDetailActivity, view: View?) {
        context.finishWithResult(Activity.RESULT_CANCELED, "")
    }

    /**
     * Like the back view, this ends with RESULT_CANCELED and an empty data string.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finishWithResult(Activity.RESULT_CANCELED, "")
    }

    //Returns the result to the caller and closes this activity
    fun finishWithResult(resultCode: Int, data: String) {
        val returnIntent = Intent()
        // An extra is added only for non-empty data; both calls in this class pass "", so the
        // returned intent carries no extras.
        if (data.isNotEmpty()) {
            val keySeed = StringCipher.seed()
            returnIntent.putExtra(StringCipher.decode(if (keySeed * 2 % keySeed == 0) "" else StringDecoder.decode(52, ""), 6), data)
        }
        // The result is set before finish so the calling activity receives this code and intent.
        setResult(resultCode, returnIntent)
        finish()
    }
}
