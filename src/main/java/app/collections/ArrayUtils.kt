/*
 * Holds shared empty arrays and binary searches over the first size slots of ascending int and
 * long arrays; each search returns the match index or the bitwise complement of the insertion
 * point.
 */
package app.collections

object ArrayUtils {
    val EMPTY_INT_ARRAY: IntArray = IntArray(0)

    val EMPTY_LONG_ARRAY: LongArray = LongArray(0)

    val EMPTY_OBJECT_ARRAY: Array<Any?> = arrayOfNulls(0)

    fun binarySearchInt(array: IntArray, size: Int, value: Int): Int {
        var lo = 0
        var hi = size - 1
        while (lo <= hi) {
            // The unsigned shift halves the sum correctly even when lo + hi overflows Int.
            val mid = (lo + hi) ushr 1
            val midValue = array[mid]
            when {
                midValue < value -> lo = mid + 1
                midValue > value -> hi = mid - 1
                else -> return mid
            }
        }
        // Không tìm thấy: trả về -(vị trí chèn) - 1
        val insertionPoint = lo.inv()
        // Example: searching 5 in [1, 3, 7] with size 3 ends with lo = 2, so this returns -3; a
        // size of 0 returns -1.
        return insertionPoint
    }

    fun binarySearchLong(array: LongArray, size: Int, value: Long): Int {
        var lo = 0
        var hi = size - 1
        while (lo <= hi) {
            val mid = (lo + hi) ushr 1
            val midValue = array[mid]
            when {
                midValue < value -> lo = mid + 1
                midValue > value -> hi = mid - 1
                else -> return mid
            }
        }
        return lo.inv()
    }

    fun throwIllegalArgument(message: String) {
        throw IllegalArgumentException(message)
    }

}
