/*
 * Shows a QR code for a string inside a white, rounded, accent-bordered box, with a spinner until
 * the bitmap exists. QrCodeImage remembers one bitmap state and a loader keyed on its four inputs.
 * A LaunchedEffect runs the loader, which calls generateBitmap and writes the result into that
 * state, recomposing the box with the image.
 */
package app.ui.compose

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ui.theme.AppColors
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.tortara.app.R

@Composable
internal fun QrCodeImage(
    content: String,
    modifier: Modifier = Modifier,
    size: Float,
    foregroundColor: Int = 0xFF000000.toInt(),
    backgroundColor: Int = 0xFFFFFFFF.toInt(),
) {
    // Kept across input changes, so the previous code stays shown until a new bitmap replaces it;
    // with empty content it stays null and the spinner never leaves.
    val bitmapState = remember { mutableStateOf<Bitmap?>(null) }
    val loader = remember(content, size, foregroundColor, backgroundColor) {
        QrCodeBitmapLoader(
            content = content,
            size = size,
            foregroundColor = foregroundColor,
            backgroundColor = backgroundColor,
            initialState = bitmapState,
        )
    }
    // Restarts whenever any of the four inputs changes, so each new loader runs.
    LaunchedEffect(content, size, foregroundColor, backgroundColor) { loader.load() }
    Box(
        modifier = modifier
            .size(size.dp)
            .background(Color.White, RoundedCornerShape(16.dp))
            .border(2.dp, AppColors.accent, RoundedCornerShape(16.dp))
            .padding(12.dp),
        contentAlignment = Alignment.Center,
    ) {
        val qrBitmap = bitmapState.value
        if (qrBitmap != null) {
            // The 12dp padding on each side leaves size - 24 for the image: size 200 gives a 176dp
            // image drawn from a 400-pixel bitmap.
            Image(
                bitmap = qrBitmap.asImageBitmap(),
                contentDescription = stringResource(R.string.qr_code),
                modifier = Modifier.size((size - 24).dp),
            )
        } else {
            CircularProgressIndicator(modifier = Modifier.size(32.dp), color = AppColors.accent)
        }
    }
}

internal object QrCodeGenerator {
    /** A [size]×[size] bitmap of the QR code for [content], modules in [foregroundColor] on [backgroundColor]. */
    fun generateBitmap(content: String, size: Int, foregroundColor: Int, backgroundColor: Int): Bitmap {
        // MARGIN 1 keeps a one-module quiet zone. QRCodeWriter fills the requested width and
        // height and throws on empty content, which the loader never passes.
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.MARGIN to 1))
        // Row-major fill: index i is column i % size and row i / size, so with size 400, index 401
        // reads matrix cell (1, 1), matching the pixel order createBitmap expects.
        val pixels = IntArray(size * size) { i -> if (matrix[i % size, i / size]) foregroundColor else backgroundColor }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
    }
}
