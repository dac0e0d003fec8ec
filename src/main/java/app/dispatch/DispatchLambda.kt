/*
 * Packs many unrelated no-argument actions into one function type. The kind picks the branch, and
 * target is cast to the type that branch needs, so pairing a kind with the wrong target throws
 * ClassCastException. Some branches return a value, such as a fingerprint, descriptor, iterator,
 * database connection or error message. The rest act on an activity or view model and return Unit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.dispatch

import app.tor.ConnectingState
import app.tor.TorStatus




import android.os.Build
import android.view.WindowManager
import androidx.compose.ui.platform.UriHandler
import androidx.sqlite.SQLiteDriver
import coil.compose.AsyncImagePainter
import kotlinx.serialization.PolymorphicSerializer



import com.tortara.app.crypto.HashUtils
import com.tortara.app.crypto.SecureKeyStorage
import com.tortara.app.ui.MainActivity
import com.tortara.app.ui.viewmodel.ConferenceGateViewModel
import com.tortara.app.ui.viewmodel.KeyRestoreViewModel
import com.tortara.app.ui.viewmodel.SettingsViewModel
import com.tortara.app.ui.viewmodel.VerifyIdentityViewModel
import com.tortara.app.ui.viewmodel.VideoChatsViewModel



import java.util.concurrent.Callable

import kotlinx.serialization.descriptors.SerialDescriptor

import coil.decode.BitmapFactoryDecoder
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.internal.format.parser.NumberSpanParserOperation
import kotlinx.datetime.internal.format.parser.PlainStringParserOperation

class DispatchLambda(
    @JvmField val target: Any?,
    @JvmField val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> {
            // SHA-256 digest bound to the device's X25519 private key.
            val key = (target as SecureKeyStorage).x25519PrivateKey
            // A missing or empty key yields an empty string. Otherwise the label bytes are placed
            // before the key bytes, and the joined array goes to the fingerprint helper.
            if (key == null || key.isEmpty()) ""
            else HashUtils.generateFingerprint("messenger-lic-bind-v1".encodeToByteArray() + key)
        }
        1 -> {
            // The polymorphic descriptor, built with the serializer's base class as context.
            (target as PolymorphicSerializer<*>).descriptor
        }
        2 -> (target as SerialDescriptor).hashCode()
        3 -> {
            (target as MainActivity).run {
                // Resets the call state holders to idle values: no call or chat id, not incoming,
                // not video, no caller id and not answered.
                callIdState.value = null
                chatIdState.value = null
                isIncomingCallState.value = false
                isVideoState.value = false
                fromUserIdState.value = ""
                answerCallState.value = false
                // The ended call no longer shows over the lock screen or turns the screen on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) { setShowWhenLocked(false); setTurnScreenOn(false) }
                else @Suppress("DEPRECATION") window.clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
            Unit
        }
        4 -> {
            (target as ConferenceGateViewModel).decline()
            Unit
        }
        5 -> (target as Array<*>).iterator()
        // The SQLite name ":memory:" opens a fresh private database that lasts only as long as
        // this connection.
        6 -> (target as SQLiteDriver).open(":memory:")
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
        // Only a ConnectingState target works here, because any other TorStatus fails the cast.
        // The progress is divided by 100, so progress 45 gives 0.45f.
        10 -> ((target as TorStatus) as ConnectingState).progress / 100f
        11 -> {
            (target as VerifyIdentityViewModel).markAsVerified()
            Unit
        }
        12 -> {
            (target as VideoChatsViewModel).refresh()
            Unit
        }
        13 -> {
            (target as Runnable).run()
            Unit
        }
        // Unlike kind 13, this branch returns the callable's result, and any exception it throws
        // passes straight to the caller.
        14 -> (target as Callable<*>).call()
        15 -> (target as AsyncImagePainter).request
        // runBlocking holds the calling thread until the suspending decode finishes, then returns
        // its result directly.
        16 -> {
            // Coil's bitmap decode: bounds first, EXIF flip and rotation, sample size and density
            // scaling, then the final decode into a BitmapDrawable. BitmapFactoryDecoder.decode()
            // runs exactly this body (under its parallelism lock).
            runBlocking { (target as BitmapFactoryDecoder).decode() }
        }
        18 -> target
        // Kinds 17 and 19 to 21 have no branch of their own. Like any other unlisted kind, they
        // reach the else branch, which needs a PlainStringParserOperation target.
        22 -> "Unexpected end of input: yet to parse ${(target as NumberSpanParserOperation<*>).whatThisExpects}"
        else -> "Unexpected end of input: yet to parse '${(target as PlainStringParserOperation<*>).string}'"
    }
}
