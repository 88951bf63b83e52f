/*
 * Receives the scanner's decode result, logs the decoded text and passes it to ScanQRActivity as
 * RESULT_OK, which ends the activity.
 */
package com.pridalia.dps.mobile.sdk.activity

import android.app.Activity
import android.util.Log
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import stringcodec.StringDecoder
import textcodec.TextHelper

class ScanResultCallback(private val activity: ScanQRActivity) : BarcodeCallback {

    override fun barcodeResult(result: BarcodeResult) {
        Log.e(
            TextHelper.decode(if (!(4 != 4)) "^mn~@@Rwa\u007faqmc" else TextHelper.decode("]}\u007fx|fxh", 17), 45),
            TextHelper.decode(if (!(4 != 4)) ")(+*%$'&! #\"=<?>98;:54$" else StringDecoder.decode(66, "$'vs|s}y/q{~\u007f\u007fjce`0o56`l`io;ke!xsq~r##)"), -124) + result.getText()
        )
        // Only reached once per scan, since decodeSingle reports a single result.
        activity.finishWithResult(Activity.RESULT_OK, result.getText())
    }

    /**
     * Result points do not affect the returned text.
     */
    override fun possibleResultPoints(resultPoints: List<ResultPoint>) {
        // Intermediate result points are ignored
    }
}
