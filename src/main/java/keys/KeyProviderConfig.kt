package keys

/** The key names and sizes [KeyProvider] uses. */
object KeyProviderConfig
