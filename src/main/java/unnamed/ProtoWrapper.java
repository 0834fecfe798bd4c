package unnamed;

public final class ProtoWrapper extends NodeBuilder implements NodeSource {

    public ProtoWrapper(NodeState param) {
        super(param);
    }

    @Override
    public final NodeState defaultMessage() {
        return defaultInstance;
    }

    @Override
    public final Object clone() {
        return copyBuilder();
    }
}
