package m2;

/** Room's implementation of {@link BatchDao}, written by hand (see Database_Impl). */
public final class BatchDao_Impl implements BatchDao {
}
