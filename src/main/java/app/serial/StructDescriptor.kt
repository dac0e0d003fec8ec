/*
 * Describes a serializable structure for kotlinx.serialization by fixing the element data of a
 * DescriptorBuilder into arrays indexed by element position. The constructor copies names,
 * descriptors, annotations and optionality once, and builds a name-to-index map so that lookups by
 * name and by index agree. Equality compares the serial name, the type parameters and each element
 * descriptor's serial name and kind, while the hash uses only the serial name and type parameters.
 */
package app.serial

import G5.c0_2
import G5.l_2
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind

class StructDescriptor(
    override val serialName: String,
    override val kind: SerialKind,
    override val elementsCount: Int,
    typeParameters: List<SerialDescriptor>,
    descriptorBuilder: DescriptorBuilder
) : SerialDescriptor, l_2 {

    override val isNullable: Boolean get() = false
    override val annotations: List<Annotation> = descriptorBuilder.annotations

    val elementLabels: Array<String>
    val elementAnnotations: Array<List<Annotation>>
    val elementDescriptors: Array<SerialDescriptor>
    val elementIndices: Map<String, Int>
    val elementOptional: BooleanArray
    val elementNames: HashSet<String>

    init {
        val descLabel = descriptorBuilder.elementNames
        // A name used by two elements appears once in this set.
        elementNames = descLabel.toHashSet()
        elementLabels = descLabel.toTypedArray()
        elementDescriptors = c0_2.c(descriptorBuilder.elementDescriptors)
        elementAnnotations = descriptorBuilder.elementAnnotations.toTypedArray()
        elementOptional = descriptorBuilder.elementOptionality.toBooleanArray()

        val indices = HashMap<String, Int>()
        // If two elements share a label, the later index overwrites the earlier one, so
        // getElementIndex returns the last position.
        for ((index, label) in elementLabels.withIndex()) {
            indices[label] = index
        }
        elementIndices = indices
    }

    override fun b(): Set<String> = elementNames

    override val isInline: Boolean get() = false
    /**
     * An index outside the builder's elements throws ArrayIndexOutOfBoundsException; elementsCount
     * is taken as given, and equals and toString assume it does not exceed that number.
     */
    override fun isElementOptional(index: Int): Boolean = elementOptional[index]
    override fun getElementAnnotations(index: Int): List<Annotation> = elementAnnotations[index]
    override fun getElementDescriptor(index: Int): SerialDescriptor = elementDescriptors[index]
    /**
     * -3 is the value kotlinx.serialization uses for an unknown element name.
     */
    override fun getElementIndex(name: String): Int = elementIndices[name] ?: -3
    override fun getElementName(index: Int): String = elementLabels[index]

    val typeParameterDescriptors: Array<SerialDescriptor> = c0_2.c(typeParameters)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StructDescriptor) return false
        return this.serialName == other.serialName &&
                this.typeParameterDescriptors.contentEquals(other.typeParameterDescriptors) &&
                this.elementsCount == other.elementsCount &&
                (0 until this.elementsCount).all {
                    this.getElementDescriptor(it).serialName == other.getElementDescriptor(it).serialName &&
                    this.getElementDescriptor(it).kind == other.getElementDescriptor(it).kind
                }
    }

    /**
     * Element descriptors are left out of the hash, so descriptors that are equal, which share
     * serialName and type parameters, always hash alike; the value is computed on first use.
     */
    val hashLazy: Lazy<Int> = lazy { 31 * serialName.hashCode() + typeParameterDescriptors.contentHashCode() }
    override fun hashCode(): Int = hashLazy.value

    /**
     * For example, a struct named Point with elements x and y whose descriptors are named
     * kotlin.Int gives "Point(x: kotlin.Int, y: kotlin.Int)".
     */
    override fun toString(): String =
        (0 until elementsCount).joinToString(", ", postfix = ")", prefix = "$serialName(") { i: Int ->
            getElementName(i) + ": " + getElementDescriptor(i).serialName
        }
}
