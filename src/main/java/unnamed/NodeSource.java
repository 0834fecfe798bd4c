package unnamed;

/**
 * What gives a message's default instance.
 */
public interface NodeSource {
    NodeState defaultMessage();
}
