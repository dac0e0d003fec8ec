/*
 * Groups ICE server URLs with an optional username and credential.
 */
package app.federation

data class IceEntry(val urls: List<String>, val username: String?, val credential: String?)
