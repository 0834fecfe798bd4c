/*
 * Node wrapper that stores an owner and a fixed kind value; getOwner returns the stored owner and
 * clone delegates to duplicate.
 */
package unnamed;

/**
 * The kind value does not change behaviour here.
 */
public final class ViewWrapper extends AbstractNodeWrapper implements CloneableNode {
    public final int kind;

    public ViewWrapper(NodeState owner, int kind) {
        super(owner);
        this.kind = kind;
    }

    @Override
    public NodeState getOwner() {
        return this.owner;
    }

    @Override
    public Object clone() {
        return this.duplicate();
    }
}
