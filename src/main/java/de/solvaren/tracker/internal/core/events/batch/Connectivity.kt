package de.solvaren.tracker.internal.core.events.batch

/** The network the device is on. */
class Connectivity {
    enum class Status { WIFI, CELLULAR, OTHER }
}
