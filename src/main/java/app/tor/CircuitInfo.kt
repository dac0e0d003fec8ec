/*
 * Holds one tor circuit's id, its guard, middle and exit relays, and an optional exit country.
 */
package app.tor

data class CircuitInfo(
    val circuitId: String,
    val guardNode: String,
    val middleNode: String,
    val exitNode: String,
    val exitCountry: String? = null
)
