/*
 * Holds one circuit's id and the names of its guard, middle and exit relays.
 */
package app.tor2

data class CircuitInfo(
    val circuitId: String,
    val guard: String,
    val middle: String,
    val exit: String
)
