/*
 * Answers ContentResolver queries under the contacts authority once install registers it, choosing
 * rows by the last segment of the URI path. Selection and arguments are ignored, and every row is
 * shaped to the projection the caller asks for.
 */
package com.q2.pridalia_zelle.webview

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import org.robolectric.Robolectric

/** One contact (id 5, "Ann Lee") with two phone numbers and one e-mail address; other ids find nothing. */
class FakeContactsProvider : ContentProvider() {
    companion object {
        /**
         * The URI that a contact picker returns for this contact.
         */
        val CONTACT_URI: Uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "5")

        fun install() {
            // Registers under ContactsContract.AUTHORITY, so queries on contacts URIs reach this
            // provider during the test.
            Robolectric.setupContentProvider(FakeContactsProvider::class.java, ContactsContract.AUTHORITY)
        }
    }

    private val phones = listOf(mapOf("contact_id" to "5", "data1" to "555-0101"), mapOf("contact_id" to "5", "data1" to "555-0202"))
    private val emails = listOf(mapOf("contact_id" to "5", "data1" to "ann@example.com"))
    private val contact = mapOf("_id" to "5", "display_name" to "Ann Lee", "has_phone_number" to "1")

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): MatrixCursor {
        // For example, Contacts.CONTENT_URI plus "5" ends in "5" and gives the contact row, while
        // the phone data URI ends in "phones" and gives both numbers for any contact id.
        val rows = when (uri.pathSegments.last()) {
            "phones" -> phones
            "emails" -> emails
            "5" -> listOf(contact)
            else -> emptyList()
        }
        // Without a projection a fixed column set is used. Columns that a row lacks are filled
        // with null by row[it].
        val columns = projection ?: arrayOf("_id", "contact_id", "display_name", "data1", "data2", "data3", "data4", "data5")
        return MatrixCursor(columns).apply { rows.forEach { row -> addRow(columns.map { row[it] }) } }
    }

    /**
     * onCreate returning true marks the provider as loaded. Writes change nothing: insert returns
     * null, and delete and update report 0 rows.
     */
    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}
