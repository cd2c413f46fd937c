package secrets

/** Holds the keys the tracker's stored data is protected with. */
class SecretsManager
