package unnamed;

/**
 * Marks a list that stores primitive values.
 */
public interface PrimitiveCollection {
}
