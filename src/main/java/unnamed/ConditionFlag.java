package unnamed;

/**
 * A condition that threads wait on while it is closed; the opener notifies them.
 */
public final class ConditionFlag {
    public boolean isOpen;
}
