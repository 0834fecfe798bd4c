/*
 * Builder for messages made from a given default instance; clone returns a copy from copyBuilder,
 * and VersionedParams hands out this type.
 */
package unnamed;

public final class ProtoWrapper extends NodeBuilder implements NodeSource {

    public ProtoWrapper(NodeState defaultInstance) {
        super(defaultInstance);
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
