package de.solvaren.tracker.internal.core.state

/** Whether the tracker is recording. */
enum class State { Stopped, Started }
