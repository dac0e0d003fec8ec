package com.tortara.app.licensing

import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Formats epoch milliseconds as dd.MM.yyyy in the system's default time zone.
 */
fun formatEpochDate(epochMillis: Long): String {
    // The same instant can yield different days in different time zones.
    val dt = Instant.fromEpochMilliseconds(epochMillis)
        .toLocalDateTime(TimeZone.currentSystemDefault())

    // Pads to two digits; day 5 becomes 05.
    val day = if (dt.dayOfMonth < 10) "0${dt.dayOfMonth}" else "${dt.dayOfMonth}"
    val month = if (dt.monthNumber < 10) "0${dt.monthNumber}" else "${dt.monthNumber}"
    return "$day.$month.${dt.year}"
}
