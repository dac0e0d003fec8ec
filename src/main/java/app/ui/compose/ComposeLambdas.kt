/*
 * Supplies small Compose pieces and text-search functions as callable objects. ComposeLambdas
 * picks what to draw from cls. With 0 it shows the ImageVector in value, tinted with the error
 * color when flag is set. With 1 it shows a spinner while flag is set, otherwise a key icon tinted
 * green only for a connected TorStatus. ComposeLambda and ComposeLambda2 take a text and a start
 * index and return the first match as a pair of index and match length, or null.
 */
package app.ui.compose

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VpnKey
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import app.tor.TorStatus

class ComposeLambdas(val cls: Int, val flag: Boolean, val value: Any?) {

    /**
     * Fixes cls to 1, so value must be a TorStatus for the key-icon branch.
     */
    constructor(flag: Boolean, status: TorStatus) : this(1, flag, status)

    @Composable
    operator fun invoke() {
        when (cls) {
            // value must be an ImageVector here; anything else fails the cast during composition.
            0 -> {Icon(
                    value as ImageVector,
                    contentDescription = null,
                    tint = if (flag) MaterialTheme.colorScheme.error else AppColors.default
                )}
            1 -> {
                if (flag) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        color = AppColors.default,
                        strokeWidth = 2.dp
                    )
                } else {
                    Icon(
                        Icons.Default.VpnKey,
                        contentDescription = null,
                        tint = if (value as TorStatus is TorStatus.Connected) Color(0xFF4CAF50) else AppColors.default
                    )
                }
            }
        }
    }

}
    class ComposeLambda(val chars: CharArray, val ignoreCase: Boolean) :( CharSequence, Int) -> Pair<Int, Int>? {

        override fun invoke(cs: CharSequence, i: Int): Pair<Int, Int>? {
            var r :Pair<Int, Int> ?=null
          // Every match is one character, so the length is 1; e.g. chars ['b','c'] on "abc" from 0
          // gives (1, 1).
          r = cs.indexOfAny(chars, i, ignoreCase).let { if (it < 0) null else Pair(it, 1) }
                return r
        }
    }
    class ComposeLambda2(val strings: List<String>, val ignoreCase: Boolean) :( CharSequence, Int) -> Pair<Int, Int>? {
        override fun invoke(cs: CharSequence, start: Int): Pair<Int, Int>? {
            var found: Pair<Int, String>? = null

            // A single case-sensitive delimiter can use plain indexOf instead of the
            // position-by-position scan.
            if (!ignoreCase && strings.size == 1) {
                val s2 = strings.single()
                val index = cs.indexOf(s2, start)
                found = if (index >= 0) Pair(index, s2) else null
            } else {
                val st = if (start < 0) 0 else start
                // The scan runs up to cs.length inclusive, and at each position the first string
                // in list order that matches wins: with ["ab", "abc"] on "xabc" from 0 the result
                // is (1, 2), not (1, 3).
                jvmxt@ for (ix in st..cs.length) {
                    // first delimiter that occurs at this position
                    val match = strings.firstOrNull { s2 ->
                        if (cs is String) {
                            s2.regionMatches(0, cs, ix, s2.length, ignoreCase)
                        } else s2.regionMatches(0, cs, ix, s2.length, ignoreCase)
                    }
                    if (match != null) {
                        found = Pair(ix, match)
                        break@jvmxt
                    }
                }
            }

            // The matched string is replaced by its length.
            return found?.let { Pair(it.first, it.second.length) }
        }

    }
