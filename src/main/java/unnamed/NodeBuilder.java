package unnamed;

/**
 * Base of a message builder: it holds the message's default instance and copies itself.
 */
public abstract class NodeBuilder implements NodeSource, Cloneable {

    public final NodeState defaultInstance;

    protected NodeBuilder(NodeState defaultInstance) {
        this.defaultInstance = defaultInstance;
    }

    /**
     * A new builder of the same class with the same state.
     */
    public final NodeBuilder copyBuilder() {
        try {
            return (NodeBuilder) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
