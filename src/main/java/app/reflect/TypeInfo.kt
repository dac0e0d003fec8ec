/*
 * Pairs a classifier with an optional Java type and defines equality and hashing on that pair.
 */
package app.reflect

import e5.c_2
import kotlin.jvm.internal.L_2

class TypeInfo(val classifier: c_2, val javaType: L_2?) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TypeInfo) return false
        // Classifiers decide only when both Java types are null; otherwise the Java types are
        // compared, so a null on just one side is unequal, and hashCode follows the same split.
        return if (javaType == null && other.javaType == null) classifier == other.classifier
        else javaType == other.javaType
    }
    override fun hashCode(): Int = if (javaType == null) classifier.hashCode() else javaType.hashCode()
    override fun toString(): String = "TypeInfo(${javaType ?: classifier})"
}
