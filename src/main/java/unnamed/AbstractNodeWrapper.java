package unnamed;

/**
 * NodeBuilder under the names that ViewWrapper uses: owner is the default instance and duplicate
 * copies the builder.
 */
public abstract class AbstractNodeWrapper extends NodeBuilder implements CloneableNode {

    public final NodeState owner;

    protected AbstractNodeWrapper(NodeState owner) {
        super(owner);
        this.owner = owner;
    }

    public final NodeBuilder duplicate() {
        return copyBuilder();
    }
}
