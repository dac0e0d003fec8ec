package app.media

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.UUID

/**
 * Scales pictures down and writes them again as JPEG before they leave the device; the new
 * encoding carries none of the source's metadata.
 */
class ImageDownscaler(private val context: Context) {

    /** A picture to send, at most 1920 px on its longer side, as a JPEG file in the cache. */
    fun compressToTempFile(uri: Uri): File {
        val bitmap = decode(MAX_SIDE) { context.contentResolver.openInputStream(uri) }
            ?: throw IOException("Cannot decode image")
        val file = File(context.cacheDir, "img_${UUID.randomUUID().toString().replace("-", "").take(16)}.jpg")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
        return file
    }

    /** A picked avatar as a JPEG data URI, or null when it can't be read. */
    fun uriToDataUriForEdit(uri: Uri): String? =
        runCatching { decode(AVATAR_SIDE) { context.contentResolver.openInputStream(uri) } }
            .getOrNull()?.let(::toDataUri)

    /** A base64 data URI encoded again as a downscaled JPEG data URI, or null when it isn't one. */
    fun dataUriEncodeCoroutine(dataUri: String): String? {
        if (!dataUri.startsWith("data:") || !dataUri.contains(";base64,")) return null
        val bytes = runCatching { Base64Codec.decode(dataUri.substringAfter(";base64,")) }.getOrNull()
            ?: return null
        return decode(AVATAR_SIDE) { bytes.inputStream() }?.let(::toDataUri)
    }

    private fun toDataUri(bitmap: Bitmap): String {
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out)
        return "data:image/jpeg;base64," + Base64Codec.encode(out.toByteArray())
    }

    /** Decodes at the largest power-of-two reduction that stays above [maxSide], then scales to fit. */
    private fun decode(maxSide: Int, open: () -> InputStream?): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        (open() ?: return null).use { BitmapFactory.decodeStream(it, null, bounds) }
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSide) sample *= 2
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        val bitmap = open()?.use { BitmapFactory.decodeStream(it, null, options) } ?: return null
        val longer = maxOf(bitmap.width, bitmap.height)
        if (longer <= maxSide) return bitmap
        val scale = maxSide.toFloat() / longer
        return Bitmap.createScaledBitmap(bitmap, maxOf(1, (bitmap.width * scale).toInt()),
            maxOf(1, (bitmap.height * scale).toInt()), true)
    }

    private companion object {
        const val MAX_SIDE = 1920
        const val AVATAR_SIDE = 256
        const val QUALITY = 80
    }
}
