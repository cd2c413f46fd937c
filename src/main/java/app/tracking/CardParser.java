package app.tracking;

/**
 * Placeholder for the facade's CardParser; its members come with the screens that use them.
 */
public class CardParser {
}
