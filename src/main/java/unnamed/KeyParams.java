package unnamed;

/**
 * The parameters message nested in VersionedParams. It has no fields of its own.
 */
public final class KeyParams extends NodeState {

    private static final KeyParams DEFAULT_INSTANCE;
    private static final MessageParser PARSER = new DefaultParser();

    public static KeyParams defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object dispatch(int methodToInvoke) {
        switch (SharedUtils.ordinalOf(methodToInvoke)) {
            case GET_MEMOIZED_IS_INITIALIZED:
                return Byte.valueOf((byte) 1);
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            case BUILD_MESSAGE_INFO:
                return new SchemaInfo(DEFAULT_INSTANCE, "", new Object[0]);
            case NEW_MUTABLE_INSTANCE:
                return new KeyParams();
            case NEW_BUILDER:
                return new ProtoWrapperAlt(DEFAULT_INSTANCE);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                return PARSER;
            default:
                SimpleAction.unsupported();
                return null;
        }
    }

    static {
        DEFAULT_INSTANCE = new KeyParams();
        NodeState.registerDefault(KeyParams.class, DEFAULT_INSTANCE);
    }
}
