/*
 * Orders decrypted messages newest first by reversing the timestamp comparison.
 */
package com.tortara.app.data.repository

import com.tortara.app.domain.model.DecryptedMessage
import java.util.Comparator

internal class MessageTimestampComparator : Comparator<DecryptedMessage> {
    /**
     * Swapping the arguments gives descending order.
     */
    override fun compare(a: DecryptedMessage, b: DecryptedMessage): Int = compareValues(b.timestamp, a.timestamp)
}
