package app.sleep

/** Location helpers of the sleep detection; LocationModule builds it. */
class LocationHelper
