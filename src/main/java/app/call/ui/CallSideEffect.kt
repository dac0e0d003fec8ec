/*
 * Holds one of three effects chosen by kind and runs it on invoke. Kind 0 sets keepScreenOn on a
 * View, and kind 1 may take a proximity screen-off wake lock from a Context; each returns a
 * DisposableCleanup that undoes its work. Any other kind appends one byte to a StringBuilder as a
 * literal character, a plus sign or an escaped token, and returns Unit. target and the invoke
 * argument are cast per kind, so a mismatched pair throws ClassCastException.
 */
package app.call.ui

import android.content.Context
import android.os.PowerManager
import android.view.View
import androidx.compose.runtime.DisposableEffectScope
import app.encoding.AsciiTable
import kotlin.jvm.internal.Ref

internal class CallSideEffect(
    private val kind: Int,
    private val enabled: Boolean,
    private val target: Any?,
) : Function1<Any?, Any?> {

    /**
     * This constructor fixes the kind to the wake lock case, with the Context as target.
     */
    constructor(context: Context, enabled: Boolean) : this(
        kind = KIND_PROXIMITY_WAKE_LOCK,
        enabled = enabled,
        target = context,
    )

    override fun invoke(scope: Any?): Any? {
        return when (kind) {
            KIND_KEEP_SCREEN_ON -> {
                val view = target as View
                view.keepScreenOn = enabled
                DisposableCleanup(resource = view, kind = DisposableCleanup.KIND_KEEP_SCREEN_ON)
            }

            KIND_PROXIMITY_WAKE_LOCK -> {
                // Here the argument must be a DisposableEffectScope, though the cleanup
                // constructor does not keep it.
                val effectScope = scope as DisposableEffectScope
                val context = target as Context
                // The ref is created even when no lock is taken, so cleanup always gets an object;
                // with enabled true it stays null and dispose releases nothing.
                val wakeLockRef = Ref.ObjectRef<PowerManager.WakeLock?>()
                if (!enabled) {
                    val powerManager = context.getSystemService(PowerManager::class.java)
                    // A missing service or an unsupported proximity level leaves the ref empty
                    // instead of failing.
                    if (powerManager?.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK) == true) {
                        wakeLockRef.element = powerManager.newWakeLock(
                            PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                            "typex:call_proximity",
                        )
                        // The timeout of 60*60*1000 ms, one hour, bounds the lock if dispose never
                        // runs; errors from acquire are swallowed.
                        wakeLockRef.element?.let { wakeLock ->
                            runCatching { wakeLock.acquire(60 * 60 * 1000L) }
                        }
                    }
                }
                DisposableCleanup(effectScope, wakeLockRef)
            }

            else -> {
                val byte = scope as Byte
                val value = byte.toInt()
                val builder = target as StringBuilder
                // A byte in either allowed set is copied unchanged as the matching character.
                if (byte in AsciiTable.allowedRead || byte in AsciiTable.allowedWrite) {
                    builder.append(value.toChar())
                } else if (enabled && value == 32) {
                    // space becomes '+'
                    builder.append('+')
                } else {
                    // Every other byte, including a space when enabled is false, goes through
                    // escapedToken.
                    builder.append(AsciiTable.escapedToken(byte))
                }
                Unit
            }
        }
    }

    companion object {
        const val KIND_KEEP_SCREEN_ON: Int = 0
        const val KIND_PROXIMITY_WAKE_LOCK: Int = 1
    }
}
