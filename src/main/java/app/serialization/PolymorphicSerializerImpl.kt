/*
 * Serializes values polymorphically for a given base class. Its open polymorphic descriptor is
 * built only on first access, and DispatchingLambda branch 0 adds a "type" element and a "value"
 * element.
 */
package app.serialization

import kotlin.reflect.KClass
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.internal.AbstractPolymorphicSerializer

@OptIn(InternalSerializationApi::class)
internal class PolymorphicSerializerImpl(
    override val baseClass: KClass<Any>,
) : AbstractPolymorphicSerializer<Any>() {

    /**
     * PUBLICATION mode may let several threads run the builder at once on first access, but every
     * reader then sees the first result stored.
     */
    private val descriptorHolder = lazy(LazyThreadSafetyMode.PUBLICATION) {
        buildSerialDescriptor(
            "kotlinx.serialization.Polymorphic",
            PolymorphicKind.OPEN
        ) {
            DispatchingLambda(this@PolymorphicSerializerImpl, 0).invoke(this)
        }
    }

    override val descriptor: SerialDescriptor by descriptorHolder

    override fun toString(): String = "kotlinx.serialization.PolymorphicSerializer(baseClass: $baseClass)"
}
