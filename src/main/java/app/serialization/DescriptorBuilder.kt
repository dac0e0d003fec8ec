/*
 * Fills in elements for a sealed-class serializer's descriptor in two nested passes. Mode 0 adds a
 * "type" element, then a "value" element. The descriptor of "value" is built by a new
 * DescriptorBuilder on the same owner in mode 1. That inner pass adds one element for each entry
 * of owner.d, named by its key.
 */
package app.serialization

import C5.g_2
import G5.q0_2
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor

/** Fills the descriptor of a sealed-class serializer; [mode] 0 builds the outer one, other values the inner one. */
class DescriptorBuilder(val owner: g_2, val mode: Int) :
    (E5.a_2) -> Unit {

    override fun invoke(p1: E5.a_2) {
        val deferred = p1
        when (mode) {


            0 -> {

                val descriptorBuilder = deferred
                val sealedSerializer = owner


                descriptorBuilder.a("type", q0_2.b, emptyList(), false)


                val kind =
                    R1.a_2.d(
                        "kotlinx.serialization.Sealed<" + sealedSerializer.a.g() + ">",
                        E5.j_2.c,
                        emptyArray<SerialDescriptor>(),
                        DescriptorBuilder(sealedSerializer, 1),
                    )

                descriptorBuilder.a("value", kind, emptyList(), false)
                descriptorBuilder.b = emptyList()
            }


            else -> for ((key, value) in owner.d) {
                // Each map key must be a String and each value a KSerializer; any other entry
                // throws ClassCastException while the descriptor is being built.
                deferred.a(key as String, (value as KSerializer<*>).descriptor, emptyList(), false)
            }
        }
    }
}
