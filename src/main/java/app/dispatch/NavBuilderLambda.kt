/*
 * Serves many single-argument callbacks from one class: the type code fixed at construction picks
 * a branch, which casts the untyped argument to the type that branch expects and returns either a
 * result or Unit. The branches cover Ktor JSON negotiation setup, kotlinx serializer lookup,
 * JsonElement descriptor building, small string and value mappers, Compose slide-and-fade
 * transitions and Navigation back-stack options. Instances hold no state besides the code, so one
 * instance can be reused for any number of calls.
 */
package app.dispatch

import app.network.NetworkJson
import com.tortara.app.ui.navigation.NavRoutes
import io.ktor.client.plugins.contentnegotiation.ContentNegotiationConfig
import io.ktor.serialization.kotlinx.json.json
import kotlin.reflect.KClass
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.serializerOrNull
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.navigation.NavOptionsBuilder

/**
 * Single-argument callbacks selected by [type]: JSON plugin setup, serializer lookup,
 * JSON element descriptor building, navigation transitions and navigation options.
 */
@OptIn(InternalSerializationApi::class)
@Suppress("UNCHECKED_CAST")
class NavBuilderLambda(val type: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        // Each cast is unchecked against the code, so an argument of another type throws
        // ClassCastException instead of yielding null.
        when (type) {
            // Installs the shared NetworkJson configuration as the JSON converter; codes 0 and 1
            // do the same thing.
            0 -> {
                (p1 as ContentNegotiationConfig).json(NetworkJson.instance)
                return Unit
            }
            1 -> {
                (p1 as ContentNegotiationConfig).json(NetworkJson.instance)
                return Unit
            }
            2 -> {
                // Returns the generated or registered serializer for the class. When none exists,
                // an interface still gets a PolymorphicSerializer that picks the concrete type at
                // runtime, while any other class yields null.
                val kClass = p1 as KClass<Any>
                var serializer: KSerializer<*>? = kClass.serializerOrNull()
                if (serializer == null) {
                    serializer = if (kClass.java.isInterface) PolymorphicSerializer(kClass) else null
                }
                return serializer
            }
            3 -> {
                val kClass = p1 as KClass<Any>
                var serializer: KSerializer<*>? = kClass.serializerOrNull()
                if (serializer == null) {
                    serializer = if (kClass.java.isInterface) PolymorphicSerializer(kClass) else null
                }
                // Same lookup as code 2, but a found serializer is wrapped so it also accepts
                // null. A class with no serializer still returns plain null rather than a nullable
                // wrapper.
                return if (serializer != null) (serializer as KSerializer<Any>).nullable else null
            }
            4 -> {
                p1 as ClassSerialDescriptorBuilder
                return Unit
            }
            5 -> {
                val b = p1 as Byte
                // Formats one byte as two lowercase hex digits with a leading zero, so 10 gives
                // 0a, and -1, being negative, is printed in its unsigned form ff.
                return String.format("%02x", *arrayOf<Any?>(b))
            }
            6 -> {
                // The five elements are added in the order listed here. Element indices 0 to 4
                // pair with them by position, so moving one line means moving its index with it.
                val builder = p1 as ClassSerialDescriptorBuilder
                val noAnnotations = emptyList<Annotation>()
                // Each element descriptor is resolved lazily: they are the deferred element
                // descriptors of the library's own JsonElement descriptor.
                val elements = JsonElement.serializer().descriptor
                builder.element("JsonPrimitive", elements.getElementDescriptor(0), noAnnotations, false)
                builder.element("JsonNull", elements.getElementDescriptor(1), noAnnotations, false)
                builder.element("JsonLiteral", elements.getElementDescriptor(2), noAnnotations, false)
                builder.element("JsonObject", elements.getElementDescriptor(3), noAnnotations, false)
                builder.element("JsonArray", elements.getElementDescriptor(4), noAnnotations, false)
                return Unit
            }
            7 -> {
                // One "key":value entry of a JsonObject's text form; the key is printed quoted.
                val entry = p1 as Map.Entry<*, *>
                // For example, key a with the JsonPrimitive 1 as its value gives "a":1, with the
                // value appended through its own toString.
                return JsonPrimitive(entry.key as String).toString() + ":" + entry.value
            }
            8 -> {
                p1 as String
                return Unit
            }
            // Drops the index and returns only the wrapped element.
            9 -> return (p1 as IndexedValue<*>).value
            10 -> return p1 as Int
            11 -> {
                val scope = p1 as AnimatedContentTransitionScope<*>
                // Slides the new content in from the start edge while fading it in. Both run at
                // once over 300 ms because + combines them into one transition.
                return scope.slideIntoContainer(
                    AnimatedContentTransitionScope.SlideDirection.Start,
                    tween(300)
                ) + fadeIn(tween(300))
            }
            12 -> {
                val scope = p1 as AnimatedContentTransitionScope<*>
                // Exit counterpart of code 11: slides the old content out towards the start edge
                // while fading it out, again over 300 ms each.
                return scope.slideOutOfContainer(
                    AnimatedContentTransitionScope.SlideDirection.Start,
                    tween(300)
                ) + fadeOut(tween(300))
            }
            13 -> {
                val scope = p1 as AnimatedContentTransitionScope<*>
                // Codes 13 and 14 mirror 11 and 12 but slide towards the end edge, giving the
                // reverse motion.
                return scope.slideIntoContainer(
                    AnimatedContentTransitionScope.SlideDirection.End,
                    tween(300)
                ) + fadeIn(tween(300))
            }
            14 -> {
                val scope = p1 as AnimatedContentTransitionScope<*>
                return scope.slideOutOfContainer(
                    AnimatedContentTransitionScope.SlideDirection.End,
                    tween(300)
                ) + fadeOut(tween(300))
            }
            15 -> {
                val builder = p1 as NavOptionsBuilder
                // With inclusive set, the back stack is popped down to and including the named
                // route, so Back cannot return to that screen. The other popUpTo branches below
                // apply the same rule to their own routes.
                builder.popUpTo(NavRoutes.Eula) { inclusive = true }
                return Unit
            }
            16 -> {
                val builder = p1 as NavOptionsBuilder
                builder.popUpTo(NavRoutes.Main) { inclusive = true }
                return Unit
            }
            17 -> {
                val builder = p1 as NavOptionsBuilder
                // Single top keeps a second copy of the destination from being pushed when it is
                // already at the top of the stack.
                builder.launchSingleTop = true
                return Unit
            }
            18 -> {
                val builder = p1 as NavOptionsBuilder
                builder.popUpTo(NavRoutes.BiometricUnlock) { inclusive = true }
                return Unit
            }
            19 -> {
                val builder = p1 as NavOptionsBuilder
                builder.popUpTo(NavRoutes.CreateGroup) { inclusive = true }
                builder.popUpTo(NavRoutes.NewChat) { inclusive = true }
                return Unit
            }
            20 -> {
                val builder = p1 as NavOptionsBuilder
                builder.popUpTo(NavRoutes.Login) { inclusive = true }
                return Unit
            }
            21 -> {
                val builder = p1 as NavOptionsBuilder
                builder.popUpTo(NavRoutes.Login) { inclusive = true }
                return Unit
            }
            22 -> {
                val builder = p1 as NavOptionsBuilder
                builder.popUpTo(NavRoutes.BiometricUnlock) { inclusive = true }
                return Unit
            }
            23 -> {
                val builder = p1 as NavOptionsBuilder
                builder.popUpTo(NavRoutes.Login) { inclusive = true }
                return Unit
            }
            24 -> {
                val builder = p1 as NavOptionsBuilder
                builder.popUpTo(NavRoutes.BiometricSetup) { inclusive = true }
                return Unit
            }
            25 -> {
                val builder = p1 as NavOptionsBuilder
                builder.popUpTo(NavRoutes.BiometricSetup) { inclusive = true }
                return Unit
            }
            26 -> {
                val builder = p1 as NavOptionsBuilder
                builder.popUpTo(NavRoutes.NewChat) { inclusive = true }
                return Unit
            }
            27 -> {
                (p1 as NavOptionsBuilder).launchSingleTop = true
                return Unit
            }
            // From here on only single top is set: codes 27 and 28, and through the else branch
            // any code not listed above, whether negative or over 28.
            28 -> {
                (p1 as NavOptionsBuilder).launchSingleTop = true
                return Unit
            }
            else -> {
                (p1 as NavOptionsBuilder).launchSingleTop = true
                return Unit
            }
        }
    }
}
