package app.tracking;

/**
 * Placeholder for the facade's EventTracker; its members come with the screens that use them.
 */
public class EventTracker {
}
