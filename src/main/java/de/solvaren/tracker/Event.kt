package de.solvaren.tracker

/** What the tracker reports to its [SolvaRen.Callback]. */
abstract class Event(val timestamp: Long)
