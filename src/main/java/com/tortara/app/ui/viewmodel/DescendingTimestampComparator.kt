/*
 * Orders messages newest first: with timestamps 5 and 9, the message at 9 sorts before the one at
 * 5.
 */
package com.tortara.app.ui.viewmodel

import com.tortara.app.domain.model.DecryptedMessage

public class DescendingTimestampComparator : Comparator<DecryptedMessage> {
    override fun compare(d1: DecryptedMessage, d2: DecryptedMessage): Int {
        return compareValues(d2.timestamp, d1.timestamp)
    }
}
