package unnamed;

/**
 * The extensions known while parsing. No message here declares any, so it holds none.
 */
public final class ParseRegistry {
}
