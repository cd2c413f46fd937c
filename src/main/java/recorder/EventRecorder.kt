package recorder

/** Records the tracker's own events; AppModule builds the default one. */
interface EventRecorder
