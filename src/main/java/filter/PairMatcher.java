/*
 * Tests whether a new Entry pairs with a candidate Entry.
 */
package filter;

import db.Entry;

public interface PairMatcher {
    boolean matches(Entry newPair, Entry candidate);
}
