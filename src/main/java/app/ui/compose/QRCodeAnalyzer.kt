package app.ui.compose

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.compose.runtime.MutableState
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.Reader
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

/**
 * Decodes QR codes from the luminance plane of each camera frame. A text is handed to
 * [onQRCodeScanned] once: it is kept in [scanState] and the same text again is skipped.
 */
class QRCodeAnalyzer(
    private val onQRCodeScanned: (String) -> Unit,
    private val analyzerFactory: Factory,
    private val scanState: MutableState<String?>,
) : ImageAnalysis.Analyzer {

    /** Makes the reader the analyzer decodes with. */
    class Factory {
        fun create(): Reader = QRCodeReader()
    }

    private val reader = analyzerFactory.create()

    override fun analyze(image: ImageProxy) {
        try {
            val plane = image.planes[0]
            val buffer = plane.buffer
            val bytes = ByteArray(buffer.remaining()).also { buffer.get(it) }
            val source = PlanarYUVLuminanceSource(bytes, plane.rowStride, image.height, 0, 0, image.width, image.height, false)
            val text = runCatching { reader.decode(BinaryBitmap(HybridBinarizer(source))).text }.getOrNull()
            reader.reset()
            if (text != null && text != scanState.value) {
                scanState.value = text
                onQRCodeScanned(text)
            }
        } finally {
            image.close()
        }
    }
}
