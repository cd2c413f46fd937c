package keys

/** Gives out the tracker's keys by [KeyProviderConfig]; AppModule builds it. */
class KeyProvider(private val config: KeyProviderConfig)
