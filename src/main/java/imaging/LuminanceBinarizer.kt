package imaging

import com.google.zxing.Binarizer
import com.google.zxing.LuminanceSource
import com.google.zxing.common.BitArray
import com.google.zxing.common.BitMatrix
import com.google.zxing.common.HybridBinarizer

/**
 * zxing's HybridBinarizer under the name the QR bridge uses (HybridBinarizer is final, so it is wrapped).
 */
class LuminanceBinarizer(source: LuminanceSource) : Binarizer(source) {
    private val binarizer = HybridBinarizer(source)

    override fun getBlackRow(y: Int, row: BitArray?): BitArray = binarizer.getBlackRow(y, row)

    override fun getBlackMatrix(): BitMatrix = binarizer.blackMatrix

    override fun createBinarizer(source: LuminanceSource): Binarizer = LuminanceBinarizer(source)
}
