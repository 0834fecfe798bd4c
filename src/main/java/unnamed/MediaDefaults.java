/*
 * Exposes the shared DefaultProvider instance as a constant to implementers.
 */
package unnamed;

public interface MediaDefaults {
    public static final DefaultProvider defaultProvider = DefaultProvider.INSTANCE;
}
