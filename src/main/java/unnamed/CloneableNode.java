package unnamed;

/**
 * NodeSource under the names that ViewWrapper uses: its owner is the default message.
 */
public interface CloneableNode extends NodeSource {
    NodeState getOwner();

    @Override
    default NodeState defaultMessage() {
        return getOwner();
    }
}
