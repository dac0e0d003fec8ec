package app.serialization

import com.tortara.app.R
import com.tortara.app.crypto.BiometricAuthManager
import com.tortara.app.data.ContactRequestManager
import com.tortara.app.data.repository.GroupRepositoryImpl
import com.tortara.app.ui.navigation.NavRoutes
import com.tortara.app.ui.screens.license.LicenseViewModel
import com.tortara.app.ui.viewmodel.AppLockSetupViewModel
import com.tortara.app.ui.viewmodel.AuthViewModel
import com.tortara.app.ui.viewmodel.ChatViewModel
import com.tortara.app.ui.viewmodel.ConferenceCallViewModel
import com.tortara.app.ui.viewmodel.ConferenceGateViewModel
import com.tortara.app.ui.viewmodel.ContactRequestViewModel
import com.tortara.app.ui.viewmodel.NewChatViewModel
import android.app.Activity
import android.content.Context
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController
import app.billing.BillingManager
import C5.g_2
import G5.A_2
import G5.a0_2
import G5.e0_2
import G5.z_2
import H5.d_2
import H5.r_2
import I5.u_2
import io.ktor.utils.io.w_2
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale
import kotlin.jvm.internal.D_2
import kotlinx.serialization.descriptors.SerialDescriptor
import lambdas.BackIcon
import tor.TorStateConnected
import tor.TorStateError
import tor.TorStateStarting
import u4.F_2

/** Several small callback bodies in one class; [kind] selects the one that runs. */
class ActionThunk(
    val kind: Int,
    val first: Any?,
    val second: Any?,
) : () -> Any? {

    /**
     * Argument order is swapped: the serial name goes in first and the serializer in second, which
     * is what kind 2 expects.
     */
    constructor(enumSerializer: A_2, serialName: String) : this(2, serialName, enumSerializer)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? = when (kind) {

        0 ->
            R1.a_2.d(
                first as String,
                E5.c_2.d,
                emptyArray<SerialDescriptor>(),
                DescriptorBuilder(second as g_2, 0),
            )


        1 -> {
            (first as ContactRequestViewModel).respond(
                (second as ContactRequestManager.Pending).requestId,
                false,
            )
            Unit
        }


        2 -> {
            val enumSerializer = second as A_2
            val values = enumSerializer.a
            // Sized to the number of enum values, so each value gets exactly one element.
            val descriptor: e0_2 = z_2(first as String, values.size)
            for (value in values) {
                // Each enum value is added under its own name as a non-optional element.
                descriptor.k(value.name, false)
            }
            descriptor
        }


        3 ->
            R1.a_2.d(
                first as String,
                E5.l_2.f,
                emptyArray<SerialDescriptor>(),
                SerializerLambda(second as a0_2, 3),
            )


        4 -> {
            (first as AppLockSetupViewModel).disableLock()
            (second as () -> Any?).invoke()
            Unit
        }


        // Builds a map from the names a property can be found by to its element index.
        5 -> {
            val out = LinkedHashMap<String, Int>()
            val format = second as d_2
            val naming = format.a
            // names are matched case-insensitively only for enums when the configuration asks for it
            val flat =
                naming.m && (first as SerialDescriptor).kind == E5.k_2.c
            val base = first as SerialDescriptor
            u_2.p(format, base)
            val n = base.elementsCount
            // For each element, its alias names are added first and then its own name.
            for (index in 0 until n) {
                base.getElementAnnotations(index)
                    .filterIsInstance<r_2>()
                    .firstOrNull()
                    ?.names?.forEach { alias ->
                        val key = if (flat) alias.lowercase(Locale.ROOT) else alias
                        u_2.g(out, base, key, index)
                    }
                // The element's own name is added only in the case-insensitive case, lowercased;
                // otherwise only aliases go into the map.
                val nameKey = if (flat) base.getElementName(index).lowercase(Locale.ROOT) else null
                if (nameKey != null) {
                    u_2.g(out, base, nameKey, index)
                }
            }
            // When nothing was added, an empty map is returned instead of the allocated one.
            if (out.isEmpty()) emptyMap<String, Int>() else out
        }


        6 -> {
            (first as ConferenceGateViewModel)
                .accept((second as GroupRepositoryImpl.IncomingConference))
            Unit
        }


        7 -> {
            val gid = (second as NavRoutes.GroupSettings).gid
            (first as NavController).popBackStack(NavRoutes.GroupChat(gid = gid), inclusive = true)
            Unit
        }


        8 -> {
            val gid = (second as NavRoutes.GroupChat).gid
            (first as NavController).navigate(NavRoutes.GroupSettings(gid = gid))
            Unit
        }


        9 -> {
            val uid = (second as NavRoutes.Chat).userId
            (first as NavController).navigate(NavRoutes.VerifyIdentity(userId = uid))
            Unit
        }


        // Goes to biometric setup only when the device reports biometrics available; otherwise it
        // goes straight to the main screen.
        10 -> {
            val canSetUp = (first as BiometricAuthManager).isBiometricAvailable()
            val nav = second as NavController
            if (canSetUp) nav.navigate(NavRoutes.BiometricSetup, BackIcon(20))
            else nav.navigate(NavRoutes.Main, BackIcon(21))
            Unit
        }


        11 -> {
            (first as ConferenceCallViewModel).leave()
            (second as () -> Any?).invoke()
            Unit
        }


        // The long-press haptic fires before the flag is set to true.
        12 -> {

            (first as View).performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            (second as MutableState<Boolean>).value = true
            Unit
        }


        13 -> {
            (first as ChatViewModel).dismissPeerKeyWarning()
            (second as () -> Any?).invoke()
            Unit
        }


        14 -> {
            (first as ChatViewModel).onCancelAction()
            (second as MutableState<String>).value = ""
            Unit
        }


        15 -> {
            // With no activity (null), no purchase flow is started.
            val activity = (first as Activity?)
            if (activity != null) (second as BillingManager).launchPurchaseFlow(activity)
            Unit
        }


        16 -> {
            val activity = (first as Activity?)
            if (activity != null) (second as LicenseViewModel).billing.launchPurchaseFlow(activity)
            Unit
        }


        17 -> {
            (first as AuthViewModel).logout()
            (second as () -> Any?).invoke()
            Unit
        }


        18 -> {
            val torState = second as State<*>
            val state = torState.value
            val ctx = first as Context

            // The toast text depends on the current Tor state. An error state shows its own
            // message, and any other state shows the generic text.
            val msg = when (state) {
                is TorStateConnected -> ctx.getString(R.string.chat_audio_fail_oversized)
                is TorStateStarting -> ctx.getString(R.string.chat_audio_fail_unavailable)
                is TorStateError -> (torState.value as TorStateError).message
                else -> ctx.getString(R.string.chat_audio_fail_generic)
            }
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
            Unit
        }


        19 -> {
            val show = second as MutableState<Boolean>
            // Flips the flag, then clears any earlier add-by-address error.
            show.value = !show.value
            (first as NewChatViewModel).clearAddByAddressError()
            Unit
        }


        20 -> {
            BiometricAuthManager.handleCallback(
                (first as BiometricAuthManager),
                (second as () -> Any?),
            )
        }


        21 -> w_2.l(
            j5.a0_2.s,
            (first as N4.h_2),
            h4.g_2((second as v4.e_2), null),
            2,
        ).x as io.ktor.utils.io.k_2


        22 -> {
            // path part of the URL: from the first '/' after the scheme up to '?' or '#'
            var path = ""
            // An empty list gives an empty path.
            if (!(first as ArrayList<*>).isEmpty()) {
                val url = second as F_2
                val start = url.e.indexOf('/', url.g.a.length + 3)
                // A URL with no '/' after the host gives an empty path.
                if (start != -1) {
                    val text = url.e
                    val end = text.indexOfAny(charArrayOf('?', '#'), start)
                    // Without '?' or '#' the path runs to the end of the string.
                    path = if (end == -1) text.substring(start) else text.substring(start, end)
                }
            }
            path
        }


        else -> "Only found " +
                (first as D_2).s +
                " digits in a row, but need to parse " +
                (second as x5.i).b()
    }


}
