package app.dispatch

import E3.ConnectingState
import E3.TorStatus

import G5.c0_2

import K4.q_2

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable

import androidx.compose.ui.platform.UriHandler
import androidx.fragment.app.x_2

import b1.p_2

import c1.l_2

import com.tortara.app.crypto.HashUtils
import com.tortara.app.crypto.SecureKeyStorage
import com.tortara.app.data.local.dao.ConfigBlock
import com.tortara.app.service.CallSoundManager
import com.tortara.app.ui.MainActivity
import com.tortara.app.ui.viewmodel.ConferenceGateViewModel
import com.tortara.app.ui.viewmodel.KeyRestoreViewModel
import com.tortara.app.ui.viewmodel.SettingsViewModel
import com.tortara.app.ui.viewmodel.VerifyIdentityViewModel
import com.tortara.app.ui.viewmodel.VideoChatsViewModel

import g5.u_2

import j5.j0_2

import java.io.InputStream
import java.util.concurrent.Callable

import kotlinx.serialization.descriptors.SerialDescriptor

import x5.r_2

/**
 * Runs one branch chosen by kind. Target is cast to that branch's type only when invoked, so a
 * mismatched target fails here with ClassCastException.
 */
class DispatchLambda(
    @JvmField val target: Any?,
    @JvmField val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> {
            // SHA-256 digest bound to the device's X25519 private key.
            val key = (target as SecureKeyStorage).x25519PrivateKey
            // A missing or empty key skips the digest entirely.
            if (key == null || key.isEmpty()) ""
            else q_2.q0(HashUtils.sha256(q_2.s0(u_2.a0("messenger-lic-bind-v1"), key)), ConfigBlock(1))
        }
        1 -> {
            val serializer = target as C5.d_2
            val descriptor = R1.a_2.d(
                "kotlinx.serialization.Polymorphic",
                E5.c_2.c,
                arrayOf<SerialDescriptor>(),
                C5.c_2(serializer, 0),
            )
            E5.b_2(descriptor, serializer.a)
        }
        2 -> (target as E5.g_2).let { c0_2.e(it, it.k) }
        3 -> {
            (target as MainActivity).run {
                callIdState.value = null
                chatIdState.value = null
                isIncomingCallState.value = false
                isVideoState.value = false
                fromUserIdState.value = ""
                answerCallState.value = false
            }
            Unit
        }
        4 -> {
            (target as ConferenceGateViewModel).decline()
            Unit
        }
        5 -> (target as Array<*>).iterator()
        6 -> (target as x_2).j(":memory:")
        7 -> {
            (target as KeyRestoreViewModel).dismiss()
            Unit
        }
        8 -> {
            (target as SettingsViewModel).requestNewIdentity()
            Unit
        }
        9 -> {
            (target as UriHandler).openUri("https://privacy.messenger.example/")
            Unit
        }
        // Turns progress into a fraction; progress 45 gives 0.45. This fails unless the status is
        // a ConnectingState.
        10 -> ((target as TorStatus) as ConnectingState).progress / 100f
        11 -> {
            (target as VerifyIdentityViewModel).markAsVerified()
            Unit
        }
        12 -> {
            (target as VideoChatsViewModel).refreshData()
            Unit
        }
        13 -> {
            (target as Runnable).run()
            Unit
        }
        14 -> (target as Callable<*>).call()
        15 -> ((target as p_2).V.value as l1.i)
        16 -> {
            val options = BitmapFactory.Options()
            val decoder = target as c1.e_2
            val imageSource = decoder.a
            val exceptionSource = c1.b_2(imageSource.i())
            val bufferedSource = a6.b_2.c(exceptionSource)
            // Read only the bounds first, from a peeked copy of the source.
            options.inJustDecodeBounds = true
            val boundsSource = a6.b_2.c(a6.A_2(bufferedSource))
            BitmapFactory.decodeStream(H4.b_2(boundsSource, 1), null, options)
            // Rethrows any error exceptionSource recorded while reading, so a read failure is not
            // mistaken for a decode result.
            exceptionSource.x?.let { throw it }
            // Must be cleared, or the final decode would again return bounds only.
            options.inJustDecodeBounds = false
            val outMimeType = options.outMimeType
            val policy = decoder.d.ordinal
            val exifData: c1.h_2 = when (policy) {
                0 -> c1.h_2.c
                // Policy 0 never reads EXIF, policy 2 always does, and policy 1 only for MIME
                // types in l_2.a. A missing MIME type under policy 1 means no EXIF.
                1, 2 -> if (policy == 1 && (outMimeType == null || !l_2.a.contains(outMimeType))) {
                    c1.h_2.c
                } else {
                    val exif = y0.g_2(c1.i(H4.b_2(a6.b_2.c(a6.A_2(bufferedSource)), 1)))
                    val orientation = exif.c(1, "Orientation")
                    // EXIF orientations 2, 4, 5 and 7 are the mirrored ones; 3/4, 5/8 and 6/7 mean
                    // 180, 270 and 90 degrees.
                    val flipped = orientation == 2 || orientation == 7 || orientation == 4 || orientation == 5
                    val rotation = when (exif.c(1, "Orientation")) {
                        3, 4 -> 180
                        5, 8 -> 270
                        6, 7 -> 90
                        else -> 0
                    }
                    c1.h_2(flipped, rotation)
                }
                else -> throw D2.l_2()
            }
            exceptionSource.x?.let { throw it }
            options.inMutable = false
            val requestOptions = decoder.b
            val colorSpace = requestOptions.c
            if (colorSpace != null) {
                options.inPreferredColorSpace = colorSpace
            }
            options.inPremultiplied = requestOptions.h
            val rotationDegrees = exifData.b
            var config = requestOptions.b
            val isFlipped = exifData.a
            // Flip or rotation is drawn through a software Canvas, which cannot draw a HARDWARE
            // bitmap, so ARGB_8888 is forced.
            if ((isFlipped || rotationDegrees > 0) && (config == null || config == Bitmap.Config.HARDWARE)) {
                config = Bitmap.Config.ARGB_8888
            }
            // JPEG has no alpha, so when flag g is set RGB_565 halves memory (2 bytes per pixel
            // instead of 4).
            if (requestOptions.g && config == Bitmap.Config.ARGB_8888 && options.outMimeType == "image/jpeg") {
                config = Bitmap.Config.RGB_565
            }
            // A wide-gamut RGBA_F16 source stays F16 unless HARDWARE was requested.
            options.inPreferredConfig =
                if (options.outConfig == Bitmap.Config.RGBA_F16 && config != Bitmap.Config.HARDWARE) {
                    Bitmap.Config.RGBA_F16
                } else {
                    config
                }
            val metadata = imageSource.h()
            val context = requestOptions.a
            val size = requestOptions.d
            // For the original size with density metadata, BitmapFactory scales from metadata.x to
            // the screen dpi.
            if (metadata is c1.n_2 && size == m1.g_2.c) {
                options.inSampleSize = 1
                options.inScaled = true
                options.inDensity = metadata.x
                options.inTargetDensity = context.resources.displayMetrics.densityDpi
            } else if (options.outWidth > 0 && options.outHeight > 0) {
                val outWidth = options.outWidth
                val outHeight = options.outHeight
                // Bounds are unrotated, so 90/270 swaps them; a 4000x3000 image rotated 90 is
                // compared as 3000x4000.
                val srcWidth = if (rotationDegrees != 90 && rotationDegrees != 270) outWidth else outHeight
                val srcHeight = if (rotationDegrees != 90 && rotationDegrees != 270) outHeight else outWidth
                val scale = requestOptions.e
                val dstWidth = if (size == m1.g_2.c) srcWidth else o1.e_2.d(size.a, scale)
                val dstHeight = if (size == m1.g_2.c) srcHeight else o1.e_2.d(size.b, scale)
                // Sample sizes are powers of two. For source 4000 and target 900, 4000/900 = 4
                // gives 4; for target 1500 it gives 2.
                val widthRatio = Integer.highestOneBit(srcWidth / dstWidth)
                val heightRatio = Integer.highestOneBit(srcHeight / dstHeight)
                var sampleSize = when (scale.ordinal) {
                    // Ordinal 0 keeps both sides at least the target size; ordinal 1 fits inside
                    // it.
                    0 -> Math.min(widthRatio, heightRatio)
                    1 -> Math.max(widthRatio, heightRatio)
                    else -> throw D2.l_2()
                }
                // A source smaller than the target gives a ratio of 0, and highestOneBit(0) is 0,
                // so this is clamped to 1.
                if (sampleSize < 1) {
                    sampleSize = 1
                }
                options.inSampleSize = sampleSize
                val sample = sampleSize.toDouble()
                // Scale still needed after sampling. Source 4000, sample 4, target 900 gives
                // 900/1000 = 0.9.
                val widthScale = dstWidth / (srcWidth / sample)
                val heightScale = dstHeight / (srcHeight / sample)
                var scaleFactor = when (scale.ordinal) {
                    0 -> Math.max(widthScale, heightScale)
                    1 -> Math.min(widthScale, heightScale)
                    else -> throw D2.l_2()
                }
                // Flag f caps the factor so the image is never enlarged.
                if (requestOptions.f && scaleFactor > 1.0) {
                    scaleFactor = 1.0
                }
                val unscaled = scaleFactor == 1.0
                options.inScaled = !unscaled
                if (!unscaled) {
                    if (scaleFactor > 1.0) {
                        // Scaling is expressed as inTargetDensity/inDensity. Anchoring one side at
                        // Int.MAX_VALUE keeps the ratio close to scaleFactor.
                        options.inDensity = a5.a_2.o0(Int.MAX_VALUE / scaleFactor)
                        options.inTargetDensity = Int.MAX_VALUE
                    } else {
                        options.inDensity = Int.MAX_VALUE
                        options.inTargetDensity = a5.a_2.o0(Int.MAX_VALUE * scaleFactor)
                    }
                }
            } else {
                options.inSampleSize = 1
                options.inScaled = false
            }
            // use closes the buffered source once the final decode finishes.
            val decoded = bufferedSource.use {
                BitmapFactory.decodeStream(H4.b_2(it, 1), null, options)
            }
            exceptionSource.x?.let { throw it }
            if (decoded == null) {
                throw IllegalStateException(
                    "BitmapFactory returned a null bitmap. Often this means " +
                        "BitmapFactory could not decode the image data read from " +
                        "the input source (e.g. network, disk, or memory) as it's " +
                        "not encoded as a valid image format."
                )
            }
            var bitmap: Bitmap = decoded
            // Density set to the screen's so the drawable is not rescaled by density again.
            bitmap.density = context.resources.displayMetrics.densityDpi
            // Apply the EXIF flip and rotation to a new bitmap.
            if (isFlipped || rotationDegrees > 0) {
                val matrix = Matrix()
                val centerX = bitmap.width / 2f
                val centerY = bitmap.height / 2f
                if (isFlipped) {
                    matrix.postScale(-1f, 1f, centerX, centerY)
                }
                if (rotationDegrees > 0) {
                    matrix.postRotate(rotationDegrees.toFloat(), centerX, centerY)
                }
                val bounds = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
                matrix.mapRect(bounds)
                // Rotating about the centre can move the bounds off the origin; translating back
                // keeps the result inside the new bitmap.
                if (bounds.left != 0f || bounds.top != 0f) {
                    matrix.postTranslate(-bounds.left, -bounds.top)
                }
                val transformed = if (rotationDegrees != 90 && rotationDegrees != 270) {
                    // 90 and 270 degrees swap width and height. A null config falls back to
                    // ARGB_8888.
                    Bitmap.createBitmap(bitmap.width, bitmap.height, bitmap.config ?: Bitmap.Config.ARGB_8888)
                } else {
                    Bitmap.createBitmap(bitmap.height, bitmap.width, bitmap.config ?: Bitmap.Config.ARGB_8888)
                }
                Canvas(transformed).drawBitmap(bitmap, matrix, c1.k_2.a)
                // Only the transformed copy is kept, so the original is recycled.
                bitmap.recycle()
                bitmap = transformed
            }
            val drawable = BitmapDrawable(context.resources, bitmap)
            // The flag is true whenever the decode sampled or density-scaled the image.
            c1.g_2(drawable, options.inSampleSize > 1 || options.inScaled)
        }
        17 -> CallSoundManager.createLazyValue(target as CallSoundManager)
        18 -> target
        19 -> {
            val content = target as j4.i
            // With a equal to 0, d is returned as it is; otherwise d must be an InputStream and is
            // wrapped.
            when (content.a) {
                0 -> content.d as io.ktor.utils.io.n_2
                else -> {
                    val stream = content.d as InputStream
                    H4.e_2(z5.b_2(stream), q5.d_2.s)
                }
            }
        }
        20 -> {
            (target as j0_2).q0()
            Unit
        }
        21 -> (target as m4.d_2).a()
        22 -> "Unexpected end of input: yet to parse ${(target as x5.i).b()}"
        else -> "Unexpected end of input: yet to parse '${(target as r_2).a}'"
    }
}
