/*
 * Shows a scanner view that decodes only QR codes, reads one code and returns its text to the
 * caller through setResult before closing. onCreate sets up the view from the launching intent,
 * then restricts it to QR and starts one decode whose callback, ScanResultCallback, calls
 * finishWithResult. onPause and onResume pause and resume the scanner with the activity. The flash
 * button flips the torch through toggleTorch, and the cancel button finishes without setting a
 * result.
 */
package com.pridalia.dps.mobile.sdk.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.pridalia.dps.mobile.sdk.R
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.journeyapps.barcodescanner.DefaultDecoderFactory
import stringcodec.StringDecoder
import textcodec.TextHelper

/**
 * Scans one QR code and returns its text to the caller as the activity result.
 */
class ScanQRActivity : AppCompatActivity() {

    /**
     * Created with a reference to this activity and passed to the scanner once in onCreate.
     */
    val barcodeCallback: BarcodeCallback = ScanResultCallback(this) // Callback

    /**
     * Assumes the torch starts off; only toggleTorch changes it after onCreate resets it.
     */
    var torchEnabled = false
    fun onFlashButtonClick(activity: ScanQRActivity, view : View) {
        activity.toggleTorch()
    }

    fun onCancelButtonClick(activity: ScanQRActivity, view : View) {
        activity.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_qr)
        torchEnabled = false


        // Get references to the views
        val decoratedScannerView = findViewById<DecoratedBarcodeView>(R.id.barcode_scanner)


        // Set up the decorated barcode scanner
        decoratedScannerView.initializeFromIntent(intent)

        // Create a DefaultDecoderFactory with the desired code format (after initializeFromIntent, which sets its own)
        val formatList = listOf(BarcodeFormat.QR_CODE)
        // Set after initializeFromIntent so this QR-only list wins; codes of other formats are not
        // reported.
        decoratedScannerView.barcodeView.decoderFactory = DefaultDecoderFactory(formatList)
        decoratedScannerView.setStatusText("")
        // Reports only the first decoded code to the callback, then stops decoding.
        decoratedScannerView.decodeSingle(barcodeCallback)




        // Check for flashlight
        val flashButton = findViewById<Button>(R.id.btn_flash)
        // Hides the flash button when the device lacks the system feature named by the decoded
        // string.
        if (!applicationContext.packageManager.hasSystemFeature(TextHelper.decode(if (!(4 != 4)) "gil{ebh#fnbuerfp8tyt\u007fi}3xsarj" else TextHelper.decode("q#p~\u007f{u/c|cdc~`0onu`bh>p?oe3g0e<2b9=", 102), 6))) {
            flashButton.visibility = View.GONE
        }

        flashButton.setOnClickListener {
            onFlashButtonClick(this, it)
        }

        findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            onCancelButtonClick(this, it)
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops the camera while the activity is not in the foreground; onResume restarts it,
        // including after onCreate.
        findViewById<DecoratedBarcodeView>(R.id.barcode_scanner).pause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<DecoratedBarcodeView>(R.id.barcode_scanner).resume()
    }

    /**
     * An empty text sends an intent with no RESULT_EXTRA, so with RESULT_OK the caller gets a
     * success code but no extra to read.
     */
    fun finishWithResult(resultCode: Int, text: String) {
        val intent = Intent()
        if (text.isNotEmpty()) {
            intent.putExtra(RESULT_EXTRA, text)
        }
        setResult(resultCode, intent)
        finish()
    }

    /**
     * Flips the flag first, then sets the torch to match it.
     */
    fun toggleTorch() {
        if (torchEnabled == true) {
            torchEnabled = false
            findViewById<DecoratedBarcodeView>(R.id.barcode_scanner).setTorchOff()
        } else {
            torchEnabled = true
            findViewById<DecoratedBarcodeView>(R.id.barcode_scanner).setTorchOn()
        }
    }


    /**
     * Key under which finishWithResult stores the scanned text; readers of the result must use the
     * same value.
     */
    companion object {
        // The result extra's key, read by QrScanBridge.
        val RESULT_EXTRA = StringDecoder.decode(3, if (!(4 != 4)) "pgdhXzly~`y" else TextHelper.decode("vxgr{b||x~cb", 103))
    }
}
