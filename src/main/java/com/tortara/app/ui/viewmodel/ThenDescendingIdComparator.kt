package com.tortara.app.ui.viewmodel

import com.tortara.app.domain.model.DecryptedMessage

/**
 * Вспомогательный компаратор «затем по id по убыванию».
 *
 * Использует base чтобы сначала сравнить по любому вызвавшему критерию
 * (например, timestamp), а при равенстве — по id по убыванию.
 */
class ThenDescendingIdComparator(
    private val base: Comparator<DecryptedMessage>
) : Comparator<DecryptedMessage> {
    override fun compare(d1: DecryptedMessage, d2: DecryptedMessage): Int {
        val c = base.compare(d1, d2)
        // Ties under base are broken by id, with larger ids first.
        if (c == 0) return compareValues(d2.id, d1.id)
        return c
    }
}
