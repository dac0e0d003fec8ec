/*
 * Holds a saved contact with favourite and blocked flags, an optional note and linked user.
 */
package com.tortara.app.domain.model

import kotlinx.datetime.Instant

data class Contact(
    val userId: String,
    val displayName: String,
    val addedAt: Instant,
    val isFavorite: Boolean = false,
    val isBlocked: Boolean = false,
    val note: String? = null,
    val user: User? = null,
) {
    /**
     * Splitting on spaces and dropping blanks, "ana  de souza" gives "AD"; a blank name gives "?".
     */
    val initials: String
        get() = displayName.split(' ').filter { it.isNotBlank() }.take(2)
            .joinToString("") { it.take(1) }.uppercase().ifEmpty { "?" }
}
