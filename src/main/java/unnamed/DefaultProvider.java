package unnamed;

/**
 * The default provider that MediaDefaults hands out.
 */
public final class DefaultProvider {

    public static final DefaultProvider INSTANCE = new DefaultProvider();

    private DefaultProvider() {
    }
}
