/*
 * Packs many unrelated zero-argument callbacks into one callable type. Each instance keeps a kind
 * code and two untyped slots, and invoke casts the slots to what that kind needs before running
 * its body. UI kinds call a view model, navigation controller, view or state holder, sometimes
 * followed by a caller callback, and return Unit. The other kinds return a serial descriptor, a
 * name-to-index map, a byte channel, a URL path or a message. A slot holding the wrong type fails
 * with ClassCastException only when the thunk is invoked. The name-map kind shares putOrThrow for
 * duplicate checks.
 */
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
import app.dispatch.NavBuilderLambda
import app.tor.TorStatus
import io.ktor.http.Url
import io.ktor.http.content.OutgoingContent
import io.ktor.utils.io.writer
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNames

/**
 * Several small callback bodies in one class; [kind] selects the one that runs. Kinds 0, 2, 3, 5,
 * 21, 22 and the else branch are library lambdas (kotlinx-serialization, ktor, kotlinx-datetime)
 * that the build had merged in; they are written against the libraries' public API.
 */
@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class, DelicateCoroutinesApi::class)
class ActionThunk(
    val kind: Int,
    val first: Any?,
    val second: Any?,
) : () -> Any? {

    /**
     * Fixes kind 2 and swaps the argument order: the serial name goes into first and the enum
     * serializer into second, which is the slot kind 2 reads.
     */
    constructor(enumSerializer: KSerializer<*>, serialName: String) : this(2, serialName, enumSerializer)

    /**
     * Casts to generic types such as callbacks or MutableState<Boolean> cannot check the type
     * argument at runtime, so a mismatched state type fails only when its value is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? = when (kind) {

        // The sealed serializer's descriptor (named [first], kind SEALED, elements "type" and
        // "value"); the library builds it from members it keeps private, so it is read back
        // through the serializer.
        0 -> (second as SealedClassSerializer<*>).descriptor


        // Answers the pending request, found by its requestId, with a false flag.
        1 -> {
            (first as ContactRequestViewModel).respond(
                (second as ContactRequestManager.Pending).requestId,
                false,
            )
            Unit
        }


        2 -> {
            // The enum serializer's values are private to the library; its public descriptor is
            // the one built from them: one non-optional element per enum value, under its name.
            val enumSerializer = second as KSerializer<*>
            enumSerializer.descriptor
        }


        // Builds an object descriptor named by first, with no elements, that carries over the
        // annotations of second's descriptor.
        3 ->
            buildSerialDescriptor(
                first as String,
                StructureKind.OBJECT,
                *emptyArray<SerialDescriptor>(),
            ) { annotations = (second as KSerializer<*>).descriptor.annotations }


        // The lock is disabled before the caller's callback runs, so the callback already sees it
        // off.
        4 -> {
            (first as AppLockSetupViewModel).disableLock()
            (second as () -> Any?).invoke()
            Unit
        }


        // Maps alternative names to element indexes. For an enum with elements RED and GREEN and
        // case-insensitive enum decoding on, flat is true and the result is {red=0, green=1}, plus
        // any lowercased JsonNames aliases. In every other case only the aliases are added,
        // unchanged.
        5 -> {
            val out = LinkedHashMap<String, Int>()
            val format = second as Json
            val naming = format.configuration
            // names are matched case-insensitively only for enums when the configuration asks for it
            val flat =
                naming.decodeEnumsCaseInsensitive && (first as SerialDescriptor).kind == SerialKind.ENUM
            val base = first as SerialDescriptor
            val n = base.elementsCount
            for (index in 0 until n) {
                base.getElementAnnotations(index)
                    .filterIsInstance<JsonNames>()
                    .firstOrNull()
                    ?.names?.forEach { alias ->
                        val key = if (flat) alias.lowercase(Locale.ROOT) else alias
                        putOrThrow(out, base, key, index)
                    }
                // Element names enter the map only in the flat case; otherwise nameKey stays null
                // and the names are skipped.
                val nameKey = if (flat) base.getElementName(index).lowercase(Locale.ROOT) else null
                if (nameKey != null) {
                    putOrThrow(out, base, nameKey, index)
                }
            }
            // An empty result is returned as the shared empty map rather than the unused
            // LinkedHashMap.
            if (out.isEmpty()) emptyMap<String, Int>() else out
        }


        6 -> {
            (first as ConferenceGateViewModel)
                .accept((second as GroupRepositoryImpl.IncomingConference))
            Unit
        }


        // Pops back to the chat of the same group and removes that chat entry as well, because
        // inclusive is true. The Boolean result of popBackStack is ignored.
        7 -> {
            val gid = (second as NavRoutes.GroupSettings).gid
            (first as NavController).popBackStack(NavRoutes.GroupChat(gid = gid), inclusive = true)
            Unit
        }


        // Carries the group id from the current chat route over to its settings route.
        8 -> {
            val gid = (second as NavRoutes.GroupChat).gid
            (first as NavController).navigate(NavRoutes.GroupSettings(gid = gid))
            Unit
        }


        // Opens identity verification for the same user as the current chat route.
        9 -> {
            val uid = (second as NavRoutes.Chat).userId
            (first as NavController).navigate(NavRoutes.VerifyIdentity(userId = uid))
            Unit
        }


        10 -> {
            // Biometric availability picks the next screen: the biometric setup screen if
            // available, otherwise the main screen. Each navigation applies its own numbered
            // NavBuilderLambda to the options.
            val canSetUp = (first as BiometricAuthManager).isBiometricAvailable
            val nav = second as NavController
            if (canSetUp) nav.navigate(NavRoutes.BiometricSetup) { NavBuilderLambda(20)(this) }
            else nav.navigate(NavRoutes.Main) { NavBuilderLambda(21)(this) }
            Unit
        }


        11 -> {
            (first as ConferenceCallViewModel).leave()
            (second as () -> Any?).invoke()
            Unit
        }


        // The haptic pulse and the state change happen together, so the flag set to true follows
        // the same long-press event.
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


        // Cancels the pending action and clears the text held in the string state.
        14 -> {
            (first as ChatViewModel).onCancelAction()
            (second as MutableState<String>).value = ""
            Unit
        }


        15 -> {
            // Without an Activity the purchase flow is not started and nothing is reported.
            val activity = (first as Activity?)
            if (activity != null) (second as BillingManager).launchPurchaseFlow(activity)
            Unit
        }


        16 -> {
            val activity = (first as Activity?)
            // Same as kind 15, but the billing manager is reached through the license view model.
            if (activity != null) (second as LicenseViewModel).billing.launchPurchaseFlow(activity)
            Unit
        }


        17 -> {
            (first as AuthViewModel).logout()
            (second as () -> Any?).invoke()
            Unit
        }


        // Picks a toast text from the current Tor status: Connected shows the oversized message,
        // Starting the unavailable one, Error its own message, and any other state the generic
        // one.
        18 -> {
            val torState = second as State<*>
            val state = torState.value
            val ctx = first as Context

            val msg = when (state) {
                is TorStatus.Connected -> ctx.getString(R.string.chat_audio_fail_oversized)
                is TorStatus.Starting -> ctx.getString(R.string.chat_audio_fail_unavailable)
                is TorStatus.Error -> (torState.value as TorStatus.Error).message
                else -> ctx.getString(R.string.chat_audio_fail_generic)
            }
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
            Unit
        }


        19 -> {
            val show = second as MutableState<Boolean>
            // Toggles the visibility flag, then clears the add-by-address error.
            show.value = !show.value
            (first as NewChatViewModel).clearAddByAddressError()
            Unit
        }


        // Enrollment success: biometrics are switched on before the caller's callback runs.
        20 -> {
            (first as BiometricAuthManager).enableBiometric()
            (second as () -> Any?).invoke()
            Unit
        }


        // Streams a write-channel request body: the content writes into the channel returned.
        21 -> GlobalScope.writer(
            (first as CoroutineContext),
        ) { (second as OutgoingContent.WriteChannelContent).writeTo(channel) }.channel


        22 -> {
            // path part of the URL: from the first '/' after the scheme up to '?' or '#'
            var path = ""
            if (!(first as ArrayList<*>).isEmpty()) {
                val url = second as Url
                // The + 3 skips "://" after the scheme name, so the slashes in it are not taken as
                // the start of the path.
                val start = url.toString().indexOf('/', url.protocol.name.length + 3)
                if (start != -1) {
                    val text = url.toString()
                    val end = text.indexOfAny(charArrayOf('?', '#'), start)
                    path = if (end == -1) text.substring(start) else text.substring(start, end)
                }
            }
            path
        }


        // The number parser's toString is the description of what it expects.
        else -> "Only found " +
                (first as Ref.IntRef).element +
                " digits in a row, but need to parse " +
                second.toString()
    }

    // A name may map to one element only; a second element claiming it is a format error.
    private fun putOrThrow(out: MutableMap<String, Int>, base: SerialDescriptor, name: String, index: Int) {
        // This word is used only in the error message, to tell enum values from properties.
        val entity = if (base.kind == SerialKind.ENUM) "enum value" else "property"
        // A name already in the map, whether it came from an alias or a lowercased element name,
        // makes the whole map build fail with both element names in the message.
        if (name in out) {
            throw SerializationException(
                "The suggested name '$name' for $entity ${base.getElementName(index)} is already one of the names for $entity " +
                    "${base.getElementName(out.getValue(name))} in $base"
            )
        }
        out[name] = index
    }


}
