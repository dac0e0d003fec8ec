package app.federation

/**
 * A federated contact address: a handle and, if known, the domain of its home server.
 */
data class FederatedAddress(
    val handle: String,
    val homeDomain: String?,
) {
    /**
     * The empty companion object lets extension functions be called on the type itself.
     */
    companion object
}
