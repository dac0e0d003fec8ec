/*
 * Writes a QR code bitmap for non-empty content into a Compose state, leaving the state untouched
 * when content is empty.
 */
package app.ui.compose

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState

internal class QrCodeBitmapLoader(
    private val content: String,
    private val size: Float,
    private val foregroundColor: Int,
    private val backgroundColor: Int,
    private val initialState: MutableState<Bitmap?>,
) {

    suspend fun load() {
        if (content.isNotEmpty()) {
            // Twice the size, truncated: size 200.7f gives a 400×400 bitmap.
            val pixels = size.toInt() * 2
            initialState.value = QrCodeGenerator.generateBitmap(content, pixels, foregroundColor, backgroundColor)
        }
    }
}
