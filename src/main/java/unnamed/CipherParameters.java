package unnamed;

/**
 * Base of a key type's parameters. Parameters are values: subclasses define equals and hashCode.
 */
public abstract class CipherParameters {
}
