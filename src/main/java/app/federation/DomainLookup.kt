package app.federation

/** Where a federated address is looked up: the home server's own label and the API URL of another domain. */
interface DomainLookup {
    val homeServerLabel: String?
    val federationClient: FederationClient
    fun resolveDomain(domain: String): String?
}
