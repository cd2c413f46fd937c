package app.location;

/**
 * Placeholder for the facade's Geolocation; its members come with the screens that use them.
 */
public class Geolocation {
}
