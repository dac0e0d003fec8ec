package app.federation

class DomainResolver(
    private val homeServer: HomeServer,
    private val federationClient: FederationClient
) : DomainLookup {

    fun resolveDomain(domain: String): String? {
        // Look the domain up in the federated directory; a blank API URL counts as unknown
        val server = homeServer.directory.findServerByDomain(domain)
        // Trailing slashes are dropped so callers can append paths without doubling them.
        return server?.api?.takeIf { it.isNotBlank() }?.trimEnd('/')
    }
}
