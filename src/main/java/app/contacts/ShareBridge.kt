package app.contacts

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.graphics.RectF
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintManager
import android.print.pdf.PrintedPdfDocument
import android.util.Base64
import android.webkit.JavascriptInterface
import androidx.core.content.FileProvider
import com.pridalia.dps.mobile.sdk.bridge.controller.BridgeFragment
import java.io.File
import java.io.FileOutputStream

/**
 * Shares a text or a photo (base64 JPEG/PNG) through the system share sheet, and prints a photo
 * through the print framework.
 */
class ShareBridge(private val fragment: BridgeFragment) : ShareApi {

    @JavascriptInterface
    override fun printPhoto(photo: String, title: String?, message: String?) {
        val bitmap = decodePhoto(photo) ?: return
        fragment.requireActivity().runOnUiThread {
            val context = fragment.requireActivity()
            val jobName = if (title.isNullOrEmpty()) "photo" else title
            val printManager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
            printManager.print(jobName, PhotoPrintAdapter(context, jobName, bitmap, message), null)
        }
    }

    @JavascriptInterface
    override fun sharePhoto(photo: String, title: String?, message: String?) {
        val bitmap = decodePhoto(photo) ?: return
        val context = fragment.requireContext()
        val dir = File(context.cacheDir, SHARED_DIR).apply { mkdirs() }
        val file = File(dir, "photo.jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        val uri = FileProvider.getUriForFile(context, context.packageName + AUTHORITY_SUFFIX, file)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "image/jpeg"
            putExtra(Intent.EXTRA_STREAM, uri)
            if (!title.isNullOrEmpty()) putExtra(Intent.EXTRA_SUBJECT, title)
            if (!message.isNullOrEmpty()) putExtra(Intent.EXTRA_TEXT, message)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startChooser(intent, title)
    }

    @JavascriptInterface
    override fun shareText(text: String, title: String?) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
            if (!title.isNullOrEmpty()) putExtra(Intent.EXTRA_SUBJECT, title)
        }
        startChooser(intent, title)
    }

    private fun startChooser(intent: Intent, title: String?) {
        fragment.requireActivity().runOnUiThread {
            fragment.startActivity(Intent.createChooser(intent, title))
        }
    }

    private fun decodePhoto(photo: String): Bitmap? {
        val bytes = Base64.decode(photo.substringAfter("base64,"), Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    /** One page: the photo fitted into the printable area, the message (if any) under it. */
    private class PhotoPrintAdapter(
        private val context: Context,
        private val jobName: String,
        private val bitmap: Bitmap,
        private val message: String?
    ) : PrintDocumentAdapter() {
        private var attributes: PrintAttributes? = null

        override fun onLayout(
            oldAttributes: PrintAttributes?, newAttributes: PrintAttributes,
            cancellationSignal: CancellationSignal?, callback: LayoutResultCallback, extras: Bundle?
        ) {
            attributes = newAttributes
            if (cancellationSignal?.isCanceled == true) {
                callback.onLayoutCancelled()
                return
            }
            val info = PrintDocumentInfo.Builder("$jobName.pdf")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_PHOTO)
                .setPageCount(1)
                .build()
            callback.onLayoutFinished(info, oldAttributes != newAttributes)
        }

        override fun onWrite(
            pages: Array<out PageRange>?, destination: ParcelFileDescriptor,
            cancellationSignal: CancellationSignal?, callback: WriteResultCallback
        ) {
            val document = PrintedPdfDocument(context, attributes!!)
            try {
                val page = document.startPage(0)
                val canvas = page.canvas
                val textHeight = if (message.isNullOrEmpty()) 0f else 40f
                val box = RectF(0f, 0f, canvas.width.toFloat(), canvas.height - textHeight)
                val scale = minOf(box.width() / bitmap.width, box.height() / bitmap.height)
                val w = bitmap.width * scale
                val h = bitmap.height * scale
                val left = (box.width() - w) / 2
                canvas.drawBitmap(bitmap, null, RectF(left, 0f, left + w, h), null)
                if (!message.isNullOrEmpty()) {
                    canvas.drawText(message, left, h + 24f, Paint().apply { textSize = 14f })
                }
                document.finishPage(page)
                FileOutputStream(destination.fileDescriptor).use { document.writeTo(it) }
                callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
            } catch (e: Exception) {
                callback.onWriteFailed(e.message)
            } finally {
                document.close()
            }
        }
    }

    companion object {
        private const val SHARED_DIR = "shared"
        private const val AUTHORITY_SUFFIX = ".bridge.fileprovider"
    }
}
