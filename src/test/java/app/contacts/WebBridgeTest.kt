/*
 * Robolectric tests drive BridgeFragment and the WebBridge object its WebView exposes to page
 * scripts, playing the page by calling bridge methods directly. A typical test grants permissions,
 * calls a method, and answers the activity the bridge started through returnResult. It then lets
 * scripts() run the main looper and collect the JavaScript the bridge evaluated, and asserts on
 * that text. FakeContactsProvider serves three contacts under the contacts authority, while the
 * DecodingMedia and RecordingPrintManager shadows replace image loading and printing. show() is
 * the only place that replaces the fragment, and it resets fragment, webView and bridge together.
 */
package app.contacts

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintJob
import android.print.PrintManager
import android.provider.ContactsContract
import android.provider.MediaStore
import android.util.Base64
import android.webkit.WebView
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.google.zxing.qrcode.QRCodeWriter
import com.journeyapps.barcodescanner.BarcodeResult
import com.pridalia.dps.mobile.sdk.R
import com.pridalia.dps.mobile.sdk.activity.ContactDetailActivity
import com.pridalia.dps.mobile.sdk.activity.ScanQRActivity
import com.pridalia.dps.mobile.sdk.bridge.controller.BridgeFragment
import java.io.ByteArrayOutputStream
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import com.pridalia.dps.mobile.sdk.bridge.controller.PageInfo

@RunWith(RobolectricTestRunner::class)
class WebBridgeTest {
    private lateinit var activity: AppCompatActivity
    /**
     * These lateinit fields are set by show(), so a test that dismisses and re-shows a page gets
     * the new fragment's view and bridge.
     */
    private lateinit var fragment: BridgeFragment
    private lateinit var webView: WebView
    private lateinit var bridge: WebBridge

    @Before
    fun showFragment() {
        // The provider is registered before the activity is built, so every contact query in any
        // test reaches FakeContactsProvider.
        Robolectric.setupContentProvider(FakeContactsProvider::class.java, ContactsContract.AUTHORITY)
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        show(PageInfo(url = PAGE_URL))
    }

    private fun show(page: PageInfo, sheet: Boolean = false) {
        fragment = BridgeFragment(activity, page, sheet)
        fragment.show(activity.supportFragmentManager, "bridge")
        // Idling runs the pending show transaction; without it requireView would fail because the
        // fragment has no view yet.
        shadowOf(Looper.getMainLooper()).idle()
        webView = fragment.requireView().findViewById(R.id.webView)
        // The page reaches WebBridge under the interface name the fragment registers.
        bridge = shadowOf(webView).getJavascriptInterface("") as WebBridge
    }

    private fun grantAll() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("")

    // Runs the main looper task by task and returns every script handed to the web view.
    private fun scripts(count: Int): List<String> {
        val seen = ArrayList<String>()
        // Starting from the script already evaluated keeps an earlier one from being counted.
        var last = shadowOf(webView).lastEvaluatedJavascript
        // There are at most 200 rounds, and with 10 ms sleeps that is about two seconds of
        // waiting. After that, fewer than count scripts come back and the caller's single() or
        // any() fails.
        repeat(200) {
            if (seen.size >= count) return seen
            val looper = shadowOf(Looper.getMainLooper())
            // An idle looper with nothing scheduled sleeps so that work on other threads can post
            // back. Otherwise runOneTask runs the next task, advancing the clock to it if it is
            // delayed.
            if (looper.isIdle && looper.nextScheduledTaskTime == java.time.Duration.ZERO) Thread.sleep(10) else looper.runOneTask()
            val js = shadowOf(webView).lastEvaluatedJavascript
            // Identity comparison counts a new evaluation even when its text equals the previous
            // one.
            if (js != null && js !== last) { seen.add(js); last = js }
        }
        return seen
    }

    /**
     * Takes the next activity started for result off the queue and feeds the result back with that
     * same intent, so the request code matches what the bridge asked for.
     */
    private fun returnResult(data: Intent?, code: Int = Activity.RESULT_OK): Intent {
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(request, code, data)
        return request
    }

    // A picked image as the contacts/gallery app hands it over: a content URI to read.
    private fun pickedImage(bitmap: Bitmap): Uri {
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        val uri = Uri.parse("content://photos.test/picked")
        // Opening this URI through the activity's resolver yields the PNG bytes, as a picker
        // result would.
        shadowOf(activity.contentResolver).registerInputStream(uri, java.io.ByteArrayInputStream(out.toByteArray()))
        return uri
    }

    private fun qrCode(text: String): Bitmap {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 120, 120)
        val qr = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)
        // Set modules of the ZXing matrix become black pixels and the rest white, giving a
        // decodable 120 by 120 code.
        for (x in 0 until 120) for (y in 0 until 120) qr.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        return qr
    }

    @Test
    fun fragmentLoadsPageUrlAndShowsProgress() {
        // Advancing 300 ms runs any load posted with a delay up to that time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))
        assertEquals(PAGE_URL, shadowOf(webView).lastLoadedUrl)
        assertEquals(android.view.View.VISIBLE, fragment.requireView().findViewById<android.view.View>(R.id.progress_loading).visibility)
    }

    @Test
    fun loadingCardIsStyledFromPage() {
        fragment.dismiss()
        show(PageInfo(url = PAGE_URL, text = "Loading Zelle", backgroundColor = "#112233"))
        val view = fragment.requireView()
        assertEquals(android.view.View.VISIBLE, view.findViewById<android.view.View>(R.id.loading).visibility)
        assertEquals("Loading Zelle", view.findViewById<android.widget.TextView>(R.id.txt).text.toString())
        // The page gives text and a background colour but no image, so the image view is hidden.
        assertEquals(android.view.View.GONE, view.findViewById<android.view.View>(R.id.img).visibility)
    }

    @Test
    fun sheetSitsAtTheBottom() {
        fragment.dismiss()
        show(PageInfo(url = PAGE_URL), sheet = true)
        assertEquals(android.view.Gravity.BOTTOM, fragment.requireDialog().window!!.attributes.gravity)
    }

    @Test
    fun linksToOtherSitesOpenOutsideTheBridge() {
        val client = shadowOf(webView).webViewClient
        // True means the bridge handled the URL: nothing loads in the web view, and an outside
        // activity gets the link.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://other.test/page"))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(webView).lastLoadedUrl)
        assertEquals("https://other.test/page", shadowOf(activity).nextStartedActivity.dataString)
        // Unlike the other site, a URL on the page's host bridge.test loads in the web view.
        client.shouldOverrideUrlLoading(webView, "https://bridge.test/next")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("https://bridge.test/next", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun offlineShowsAlertInsteadOfLoading() {
        fragment.dismiss()
        // Removing every network before the fragment is shown makes it see the device as offline.
        shadowOf(activity.getSystemService(android.net.ConnectivityManager::class.java)).clearAllNetworks()
        show(PageInfo(url = "https://bridge.test/offline"))
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))
        assertTrue(ShadowDialog.getShownDialogs().any { it is AlertDialog && it.isShowing })
        assertNull(shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun deviceInfoIsDeliveredAsJson() {
        bridge.getDeviceInfo()
        // single() requires exactly one script, and JSONObject requires it to be a bare JSON
        // object.
        val json = JSONObject(scripts(1).single())
        assertTrue(json.length() > 0)
    }

    @Test
    fun checkPermissionsReportsGrantedState() {
        grantAll()
        bridge.checkPermissions()
        // Having granted all permissions, the test expects the reported flag to be true.
        assertEquals(true, JSONObject(scripts(1).single()).get(""))
    }

    @Test
    fun pickedContactNumberIsChosenInDetailScreen() {
        grantAll()
        bridge.getOneContact()
        // Picking contact 2, Bob, makes the bridge open the detail screen for him.
        returnResult(Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "2")))
        val detailIntent = shadowOf(activity).peekNextStartedActivityForResult().intent
        assertEquals(ContactDetailActivity::class.java.name, detailIntent.component!!.className)
        val detail = Robolectric.buildActivity(ContactDetailActivity::class.java, detailIntent).setup().get()
        val list = detail.findViewById<ListView>(R.id.rcv_contact_details)
        // Bob has two numbers and no address, so there are two rows, and clicking row 1 chooses
        // "+1 555 0201".
        assertEquals(2, list.adapter.count)
        list.adapter.getView(1, null, list).performClick()
        assertTrue(detail.isFinishing)
        // The detail screen's result goes back to the bridge, which must pass the chosen number on
        // to the page.
        returnResult(shadowOf(detail).resultIntent, shadowOf(detail).resultCode)
        assertTrue(scripts(1).single().contains("+1 555 0201"))
    }

    @Test
    fun namelessContactOpensInDetailScreen() {
        val intent = Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "3"))
        val detail = Robolectric.buildActivity(ContactDetailActivity::class.java, intent).setup().get()
        // Contact 3 has no display name and one number, so the list has one row.
        assertEquals(1, detail.findViewById<ListView>(R.id.rcv_contact_details).adapter.count)
    }

    @Test
    fun unparsableReminderDateIsAnError() {
        // Text that is not a date makes getDurationParts throw ParseException instead of returning
        // a value.
        assertThrows(java.text.ParseException::class.java) { app.device.DateUtils.getDurationParts("later", "now") }
    }

    @Test
    fun contactsListHoldsEveryContact() {
        grantAll()
        bridge.getContacts()
        val script = scripts(1).single()
        // The script ends with a semicolon, which is removed so the rest parses as a JSON array.
        val list = JSONArray(script.removeSuffix(";"))
        assertEquals(3, list.length())
        // The order follows the provider's rows, so Alice comes first with her one address.
        assertEquals("alice@example.com", list.getJSONObject(0).getJSONArray("email").getString(0))
    }

    @Test
    fun locationFixIsDelivered() {
        grantAll()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = activity.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled("", true)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        bridge.getLocation()
        // Idling lets the bridge register its location request before the fix is simulated; a fix
        // sent earlier would reach no listener.
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.5; longitude = 13.25 })
        assertTrue(scripts(1).single().contains("13.25"))
    }

    @Test
    fun locationPermissionIsAskedForWhenMissing() {
        // Reflection reads the private locationBridge field so that its permission request can be
        // called directly.
        val location = WebBridge::class.java.getDeclaredField("locationBridge").apply { isAccessible = true }.get(bridge) as LocationBridge
        // The request reaches the system, which refuses this commit's empty (hidden) permission names.
        val refused = assertThrows(IllegalArgumentException::class.java) { location.requestLocationPermission() }
        assertTrue(refused.message!!.startsWith("Permission request for permissions"))
    }

    /**
     * Native graphics give bitmaps real pixels, so PNG compression and QR decoding work, and
     * DecodingMedia makes getBitmap return the registered image.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = [DecodingMedia::class])
    fun qrCodeImagePickedFromGalleryIsDecoded() {
        grantAll()
        bridge.selectQRCodeFromPhotos()
        returnResult(Intent().setData(pickedImage(qrCode("qr-text"))))
        // Two scripts are awaited, and at least one must carry the decoded text.
        assertTrue(scripts(2).any { it.contains("qr-text") })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = [DecodingMedia::class])
    fun olderDevicesReadTheCapturedPhotoFile() {
        grantAll()
        val sdk = Build.VERSION.SDK_INT
        // Pretending to run on Android 9 sends the bridge down its older capture path. The finally
        // block restores the real level so later tests are unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.P)
        try {
            // The camera writes its picture to the file named in the request and returns no data.
            fun capture(bitmap: Bitmap) {
                val request = shadowOf(activity).peekNextStartedActivityForResult().intent
                java.io.File(request.getParcelableExtra<Uri>("")!!.path!!).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                returnResult(null)
            }
            bridge.selectQRCodeFromPhotos()
            capture(qrCode("captured-qr"))
            assertTrue(scripts(2).any { it.contains("captured-qr") })

            // On the same path, an 80 by 60 capture is scaled to the requested width of 40.
            bridge.selectFromPhotos(40, 20)
            capture(Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888))
            val bytes = Base64.decode(scripts(1).single(), Base64.DEFAULT)
            assertEquals(40, BitmapFactory.decodeByteArray(bytes, 0, bytes.size).width)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    fun scanResultOfScanActivityIsDelivered() {
        grantAll()
        bridge.scanQRCode()
        val scanIntent = shadowOf(activity).peekNextStartedActivityForResult().intent
        // The scan activity is only created, and its barcode callback is fed a result directly, as
        // a camera scan would feed it.
        val scan = Robolectric.buildActivity(ScanQRActivity::class.java, scanIntent).create().get()
        scan.barcodeCallback.barcodeResult(BarcodeResult(Result("scanned-text", null, null, BarcodeFormat.QR_CODE), null))
        assertTrue(scan.isFinishing)
        returnResult(shadowOf(scan).resultIntent, shadowOf(scan).resultCode)
        assertTrue(scripts(2).any { it.contains("scanned-text") })
    }

    @Test
    fun galleryPhotoIsDeliveredAsScaledBase64() {
        grantAll()
        bridge.selectFromPhotos(40, 20)
        returnResult(Intent().setData(pickedImage(Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888))))
        val bytes = Base64.decode(scripts(1).single(), Base64.DEFAULT)
        val photo = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        // An 80 by 60 picture becomes exactly 40 by 20, so the requested size wins over the 4:3
        // aspect ratio.
        assertEquals(40, photo.width)
        assertEquals(20, photo.height)
    }

    @Test
    fun cameraPhotoIsDeliveredAsBase64() {
        grantAll()
        bridge.takePhoto(10, 10)
        // The camera hands its picture back in the result extras.
        returnResult(Intent().putExtra("", Bitmap.createBitmap(12, 9, Bitmap.Config.ARGB_8888)))
        val bytes = Base64.decode(scripts(1).single(), Base64.DEFAULT)
        // The 12 by 9 picture arrives at its own width, not the requested 10.
        assertEquals(12, BitmapFactory.decodeByteArray(bytes, 0, bytes.size).width)
    }

    @Test
    @Config(shadows = [RecordingPrintManager::class])
    fun photoIsPrinted() {
        val out = ByteArrayOutputStream()
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out)
        // The photo travels as NO_WRAP Base64 of a PNG, as the page would send it.
        bridge.printPhoto(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP), "receipt", "m")
        shadowOf(Looper.getMainLooper()).idle()
        // The shadow records the job name handed to PrintManager.print.
        assertEquals("receipt", RecordingPrintManager.jobName)
    }

    @Test
    fun textAndPhotoAreShared() {
        bridge.shareText("hello", "subject")
        // The started activity is a chooser, and the send intent sits in its EXTRA_INTENT.
        val text = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("hello", text.getStringExtra(Intent.EXTRA_TEXT))

        val out = ByteArrayOutputStream()
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out)
        bridge.sharePhoto(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP), "t", "m")
        val photo = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The photo is shared as a content URI that the activity's resolver can open and decode
        // back to the 8 pixel bitmap.
        val uri = photo.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(8, activity.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }.width)
    }

    @Test
    fun dismissPopupRemovesFragment() {
        bridge.dismissPopup()
        // Idling commits the removal before the fragment lookup.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("bridge"))
    }

    @Test
    fun sessionTimeoutDialogRemovesFragment() {
        bridge.sessionTimeout()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The negative button closes the dialog and removes the fragment.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("bridge"))
    }

    @Test
    fun deniedPermissionsShowTheirDialogs() {
        // No permissions are granted here, so each call must show a dialog.
        val calls = listOf<() -> Unit>(
            { bridge.getContacts() }, { bridge.getOneContact() }, { bridge.scanQRCode() },
            { bridge.selectQRCodeFromPhotos() }, { bridge.takePhoto(10, 10) }, { bridge.selectFromPhotos(10, 10) }
        )
        for (call in calls) {
            val before = ShadowDialog.getLatestDialog()
            call()
            val dialog = ShadowDialog.getLatestDialog()
            // assertNotSame proves each call opened a new dialog, and dismissing it keeps the next
            // check apart.
            assertNotSame(before, dialog)
            assertTrue(dialog.isShowing)
            dialog.dismiss()
        }
    }

    companion object {
        const val PAGE_URL = "https://bridge.test/page"
    }
}

/** MediaStore's getBitmap reading the picked image itself (Robolectric's gives a blank one). */
@Implements(MediaStore.Images.Media::class)
class DecodingMedia {
    /**
     * Decodes the stream the test registered for the URI, so the bridge gets the real picture.
     */
    companion object {
        @JvmStatic
        @Implementation
        fun getBitmap(resolver: ContentResolver, uri: Uri): Bitmap = resolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }
    }
}

/** Records the print job that the system print framework (no shadow in Robolectric) is handed. */
@Implements(PrintManager::class)
class RecordingPrintManager {
    @Implementation
    fun print(printJobName: String, documentAdapter: PrintDocumentAdapter, attributes: PrintAttributes?): PrintJob? {
        // jobName is static and keeps the last name until the next print call.
        jobName = printJobName
        return null
    }

    companion object {
        var jobName: String? = null
    }
}

/** Three contacts for the contacts provider: Alice (one number, one address), Bob (two numbers), one with no name (one number). */
class FakeContactsProvider : ContentProvider() {
    /**
     * Ids are strings, and the phones and emails lists drive the data queries.
     */
    private val contacts = listOf(
        mapOf("_id" to "1", "display_name" to "Alice", "phones" to listOf("+1 555 0100"), "emails" to listOf("alice@example.com")),
        mapOf("_id" to "2", "display_name" to "Bob", "phones" to listOf("+1 555 0200", "+1 555 0201"), "emails" to emptyList<String>()),
        mapOf("_id" to "3", "display_name" to "", "phones" to listOf("+1 555 0300"), "emails" to emptyList<String>())
    )

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        // Without a projection, rows carry only the id and the display name.
        val columns = projection ?: arrayOf("_id", "display_name")
        val cursor = MatrixCursor(columns)
        val path = uri.pathSegments
        // Each requested column takes the value under its own name, or the id when that is absent,
        // so an unknown column such as lookup gives "1" for Alice.
        fun row(values: Map<String, Any?>) = cursor.addRow(columns.map { values[it] ?: values["_id"] }.toTypedArray())
        when {
            // /contacts lists all three contacts and /contacts/2 only Bob. /data/phones or
            // /data/emails gives one row per entry of the contact whose id is the first selection
            // argument, with each column holding that entry.
            path == listOf("contacts") -> contacts.forEach { row(it) }
            path.size == 2 && path[0] == "contacts" -> contacts.filter { it["_id"] == path[1] }.forEach { row(it) }
            path.size == 2 && path[0] == "data" -> {
                // A missing selection argument or an unknown id throws here.
                val contact = contacts.first { it["_id"] == args!![0] }
                @Suppress("UNCHECKED_CAST")
                (contact[path[1]] as List<String>).forEach { cursor.addRow(columns.map { _ -> it }.toTypedArray()) }
            }
        }
        return cursor
    }

    /**
     * Writes are ignored: nothing is inserted and no row changes.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}
