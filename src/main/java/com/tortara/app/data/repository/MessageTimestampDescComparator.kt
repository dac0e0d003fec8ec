/*
 * Compares stored message rows by timestamp for sorting.
 */
package com.tortara.app.data.repository

import com.tortara.app.data.local.entity.MessageEntity

// Orders messages newest first.
class MessageTimestampDescComparator<T> : Comparator<MessageEntity> {
    /**
     * Swapping the arguments puts larger timestamps first.
     */
    override fun compare(a: MessageEntity, b: MessageEntity) = compareValues(b.timestamp, a.timestamp)
}
