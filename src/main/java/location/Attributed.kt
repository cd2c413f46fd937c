package location

/** An event that happened at a place. */
interface Attributed {
    val latitude: Double
    val longitude: Double
}
