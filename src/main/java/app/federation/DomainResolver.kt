package app.federation

class DomainResolver(
    private val homeServer: HomeServer,
    override val federationClient: FederationClient
) : DomainLookup {

    /** The home server's domain: an address on it is resolved locally. */
    override val homeServerLabel: String? get() = homeServer.homeDomain

    override fun resolveDomain(domain: String): String? {
        // Look the domain up in the federated directory; a blank API URL counts as unknown
        val server = homeServer.directory.findServerByDomain(domain)
        // Trailing slashes are dropped so callers can append paths without doubling them.
        return server?.api?.takeIf { it.isNotBlank() }?.trimEnd('/')
    }
}
