package unnamed;

/**
 * Runs its initializer once, on the first getValue, and keeps the result.
 */
public final class LazyValue {

    private static final Object UNSET = new Object();

    private NoArgCallable initializer;
    private volatile Object value = UNSET;

    public LazyValue(NoArgCallable initializer) {
        this.initializer = initializer;
    }

    public final Object getValue() {
        Object result = value;
        if (result == UNSET) {
            synchronized (this) {
                result = value;
                if (result == UNSET) {
                    result = initializer.invoke();
                    value = result;
                    initializer = null;
                }
            }
        }
        return result;
    }
}
