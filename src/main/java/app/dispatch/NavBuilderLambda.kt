package app.dispatch

import app.collections.EmptyElementList
import app.descriptors.DescriptorSupplier
import app.di.executors.NullableSerializers
import app.functions.ComposableFunction1
import app.model.ValueHolder
import app.network.NetworkJson
import app.network.plugins.PluginConfig
import app.network.serialization.JsonConverters
import app.reflect.ClassRef
import app.serial.SerialDescriptorBuilder
import app.serial.deferred.DeferredDescriptor
import app.serialization.PolymorphicSerializerImpl
import app.serialization.lookup.SerializationHelper
import app.serialization.types.TypeChecks
import com.tortara.app.ui.navigation.NavRoutes
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonObject
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.navigation.NavOptionsBuilder

/**
 * Single-argument callbacks selected by [type]: JSON plugin setup, serializer lookup,
 * JSON element descriptor building, navigation transitions and navigation options.
 */
class NavBuilderLambda(val type: Int) : ComposableFunction1<Any?, Any?> {
    /**
     * Each branch casts p1 to the type it expects, so a wrong argument throws ClassCastException.
     * Every type from 28 upward only sets launchSingleTop.
     */
    override fun invoke(p1: Any?): Any? {
        when (type) {
            0 -> {
                JsonConverters.register(p1 as PluginConfig, NetworkJson.instance)
                return Unit
            }
            1 -> {
                JsonConverters.register(p1 as PluginConfig, NetworkJson.instance)
                return Unit
            }
            2 -> {
                val kClass = p1 as ClassRef
                var serializer: KSerializer<*>? = SerializationHelper.serializerOrNull(kClass)
                // The polymorphic fallback applies only to interfaces. A class with no serializer
                // returns null.
                if (serializer == null) {
                    serializer = if (TypeChecks.isInterface(kClass)) PolymorphicSerializerImpl(kClass) else null
                }
                return serializer
            }
            3 -> {
                val kClass = p1 as ClassRef
                var serializer: KSerializer<*>? = SerializationHelper.serializerOrNull(kClass)
                if (serializer == null) {
                    serializer = if (TypeChecks.isInterface(kClass)) PolymorphicSerializerImpl(kClass) else null
                }
                // Only a serializer that was found gets wrapped to accept null values. A lookup
                // that finds nothing stays null.
                return if (serializer != null) NullableSerializers.nullable(serializer) else null
            }
            4 -> {
                p1 as SerialDescriptorBuilder
                return Unit
            }
            5 -> {
                val b = p1 as Byte
                // The result is two lowercase hex digits per byte, so 10 gives "0a". A negative
                // Byte is formatted unsigned, so -1 gives "ff".
                return String.format("%02x", *arrayOf<Any?>(b))
            }
            6 -> {
                // The five elements are added in the order listed here. DescriptorSupplier codes 2
                // to 6 pair with them by position, so moving one line means moving its code with
                // it.
                val builder = p1 as SerialDescriptorBuilder
                val noAnnotations = EmptyElementList.INSTANCE
                // Each element descriptor is resolved lazily
                builder.element("JsonPrimitive", DeferredDescriptor(DescriptorSupplier(2)), noAnnotations, false)
                builder.element("JsonNull", DeferredDescriptor(DescriptorSupplier(3)), noAnnotations, false)
                builder.element("JsonLiteral", DeferredDescriptor(DescriptorSupplier(4)), noAnnotations, false)
                builder.element("JsonObject", DeferredDescriptor(DescriptorSupplier(5)), noAnnotations, false)
                builder.element("JsonArray", DeferredDescriptor(DescriptorSupplier(6)), noAnnotations, false)
                return Unit
            }
            7 -> return JsonObject.g(p1 as Map.Entry<*, *>)
            8 -> {
                p1 as String
                return Unit
            }
            9 -> return (p1 as ValueHolder).value
            10 -> return p1 as Int
            11 -> {
                val scope = p1 as AnimatedContentTransitionScope<*>
                // The slide and the fade both use the same 300 ms tween, so they start and end
                // together. Types 13 and 14 mirror 11 and 12 with the End direction.
                return scope.slideIntoContainer(
                    AnimatedContentTransitionScope.SlideDirection.Start,
                    tween(300)
                ) + fadeIn(tween(300))
            }
            12 -> {
                val scope = p1 as AnimatedContentTransitionScope<*>
                return scope.slideOutOfContainer(
                    AnimatedContentTransitionScope.SlideDirection.Start,
                    tween(300)
                ) + fadeOut(tween(300))
            }
            13 -> {
                val scope = p1 as AnimatedContentTransitionScope<*>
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
                // Because inclusive is true, the Eula entry itself is removed from the back stack,
                // along with everything above it.
                builder.popUpTo(NavRoutes.Eula) { inclusive = true }
                return Unit
            }
            16 -> {
                val builder = p1 as NavOptionsBuilder
                // Setting inclusive to true also drops the Main entry itself, not just the entries
                // stacked on top of it.
                builder.popUpTo(NavRoutes.Main) { inclusive = true }
                return Unit
            }
            17 -> {
                val builder = p1 as NavOptionsBuilder
                // launchSingleTop reuses the destination when it is already on top of the stack
                // instead of pushing a second copy.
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
