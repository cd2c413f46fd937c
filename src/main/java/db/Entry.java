package db;

/** A stored entry that filter.PairMatcher compares; nothing else is read from it. */
public class Entry {
}
