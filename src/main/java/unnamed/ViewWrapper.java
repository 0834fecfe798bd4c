package unnamed;

/**
 * The kind value does not change behaviour here. Every branch of getOwner returns owner, and every
 * branch of clone returns duplicate().
 */
public final class ViewWrapper extends AbstractNodeWrapper implements CloneableNode {
    public final int kind;

    public ViewWrapper(NodeState owner, int kind) {
        super(owner);
        this.kind = kind;
    }

    @Override
    public NodeState getOwner() {
        NodeState result;
        switch (this.kind) {
            case 0:
                result = this.owner;
                break;
            case 1:
                result = this.owner;
                break;
            case 2:
                result = this.owner;
                break;
            case 3:
                result = this.owner;
                break;
            case 4:
                result = this.owner;
                break;
            default:
                result = this.owner;
        }

        return result;
    }

    @Override
    public Object clone() {
        Object result;
        switch (this.kind) {
            case 0:
                result = this.duplicate();
                break;
            case 1:
                result = this.duplicate();
                break;
            case 2:
                result = this.duplicate();
                break;
            case 3:
                result = this.duplicate();
                break;
            case 4:
                result = this.duplicate();
                break;
            default:
                result = this.duplicate();
        }

        return result;
    }
}
