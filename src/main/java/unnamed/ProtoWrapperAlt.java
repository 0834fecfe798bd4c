/*
 * Same builder shape as ProtoWrapper: it reports its default instance and clones through
 * copyBuilder.
 */
package unnamed;

public final class ProtoWrapperAlt extends NodeBuilder implements NodeSource {

    public ProtoWrapperAlt(NodeState defaultInstance) {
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
