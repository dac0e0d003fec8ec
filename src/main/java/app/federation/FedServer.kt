/*
 * Holds one server entry from the verified federation list: its endpoint URLs, mirrors and TURN
 * login.
 */
package app.federation

data class FedServer(
    val domain: String,
    val api: String,
    val ws: String,
    val onion: String,
    val mirrors: List<String>,
    val stun: List<String>,
    val turn: List<String>,
    val turnUsername: String?,
    val turnCredential: String?,
)
