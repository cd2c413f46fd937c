package store

/** Holds the tracker's state in memory; AppModule builds it. */
class StateStore
