package provider

/** Thins out sensor events; LocationModule hands it to the sensor source. */
class EventDownsampling
