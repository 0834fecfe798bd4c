package unnamed;

/**
 * How a key's output is prefixed. Printed by name.
 */
public enum KeyVariant {
    TINK,
    CRUNCHY,
    NO_PREFIX
}
