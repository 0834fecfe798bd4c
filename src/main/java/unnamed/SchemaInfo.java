package unnamed;

/**
 * A message's schema: its default instance, its encoded description, and its field names in field
 * number order.
 */
public final class SchemaInfo {

    public final NodeState defaultInstance;
    public final String info;
    public final Object[] objects;

    public SchemaInfo(NodeState defaultInstance, String info, Object[] objects) {
        this.defaultInstance = defaultInstance;
        this.info = info;
        this.objects = objects;
    }
}
