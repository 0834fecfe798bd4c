package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of a message. Each message answers the method codes below through dispatch.
 */
public abstract class NodeState {

    public static final int GET_MEMOIZED_IS_INITIALIZED = 0;
    public static final int SET_MEMOIZED_IS_INITIALIZED = 1;
    public static final int BUILD_MESSAGE_INFO = 2;
    public static final int NEW_MUTABLE_INSTANCE = 3;
    public static final int NEW_BUILDER = 4;
    public static final int GET_DEFAULT_INSTANCE = 5;
    public static final int GET_PARSER = 6;

    private static final Map<Class<?>, NodeState> defaults = new ConcurrentHashMap<>();

    public abstract Object dispatch(int methodToInvoke);

    public final NodeBuilder createBuilder() {
        return (NodeBuilder) dispatch(NEW_BUILDER);
    }

    public static void registerDefault(Class<?> type, NodeState defaultInstance) {
        defaults.put(type, defaultInstance);
    }

    /**
     * The registered default instance of a message class, initializing the class if needed.
     */
    public static NodeState defaultFor(Class<?> type) {
        NodeState result = defaults.get(type);
        if (result == null) {
            try {
                Class.forName(type.getName(), true, type.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            result = defaults.get(type);
        }
        return result;
    }

    /**
     * Parses a message of the default instance's type with the parser that its dispatch gives.
     */
    public static NodeState parseMessage(NodeState defaultInstance, ByteData data, ParseRegistry registry) throws
        InvalidDataException {
        MessageParser parser = (MessageParser) defaultInstance.dispatch(GET_PARSER);
        return parser.parse(defaultInstance, data, registry);
    }
}
