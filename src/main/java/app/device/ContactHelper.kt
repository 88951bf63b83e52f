package app.device

import android.content.ContentUris
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Phone

/**
 * Reads one contact's name, e-mail addresses, phone numbers and photo from the contacts provider.
 */
object ContactHelper {

    fun getContactName(context: Context, contactUri: Uri): String? {
        context.contentResolver.query(contactUri, arrayOf(ContactsContract.Contacts.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) return it.getString(0)
        }
        return null
    }

    /** The contact's e-mail addresses; [distinct] drops repeated ones. */
    fun getEmails(context: Context, contactId: String, distinct: Boolean): List<String> =
        readData(context, Email.CONTENT_URI, Email.ADDRESS, Email.CONTACT_ID, contactId, distinct)

    /** The contact's phone numbers; [distinct] drops repeated ones. */
    fun getPhoneNumbers(context: Context, contactId: String, distinct: Boolean): List<String> =
        readData(context, Phone.CONTENT_URI, Phone.NUMBER, Phone.CONTACT_ID, contactId, distinct)

    fun getContactPhoto(context: Context, contactId: String): Bitmap? {
        val uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId.toLong())
        return ContactsContract.Contacts.openContactPhotoInputStream(context.contentResolver, uri)?.use {
            BitmapFactory.decodeStream(it)
        }
    }

    private fun readData(context: Context, uri: Uri, column: String, idColumn: String, contactId: String, distinct: Boolean): List<String> {
        val values = ArrayList<String>()
        context.contentResolver.query(uri, arrayOf(column), "$idColumn = ?", arrayOf(contactId), null)?.use {
            while (it.moveToNext()) {
                it.getString(0)?.let { value -> values.add(value) }
            }
        }
        return if (distinct) values.distinct() else values
    }
}
